/*
 * Builds home-screen widget content for battery, RAM and CPU as RemoteViews. Every visible value,
 * title, card and avatar circle is painted onto a Bitmap with the custom font and theme colors,
 * then set with setImageViewBitmap. The public suspend builders switch to Dispatchers.IO, read
 * current values and history from BatInfoManager and DBManager, and hand them to one of three
 * private layout builders (chart, mini, small). buildRemoteMarvel instead puts all three stats
 * into one layout. Each builder attaches click PendingIntents whose request codes come from the
 * shared requestCode counter.
 */
package com.caldazo.avengers.helper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.widget.RemoteViews
import com.caldazo.avengers.R
import com.caldazo.avengers.activity.BatSaveActivity
import com.caldazo.avengers.activity.CpuCoolActivity
import com.caldazo.avengers.manager.DBManager
import com.caldazo.boat.activity.RamBoostActivity
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.walkr.math.MathTrendView
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.AppLauncher
import com.caldazo.walkr.util.ColorUtil
import com.caldazo.walkr.util.UiUtils
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A singleton, so requestCode is one counter for the whole process and keeps counting across every
 * widget build.
 */
object RemoteViewHelper {
    /**
     * Each PendingIntent takes the next value from this counter, shared with getActionPendingIntent, so
     * intents aimed at the same activity keep distinct request codes. The system would otherwise
     * match them and reuse one PendingIntent for several buttons. Int overflow wraps to negative
     * values, which still count as distinct codes.
     */
    private var requestCode = 0

    /**
     * Paints five bitmaps in a fixed order: a square rounded card, the title strip, the value with
     * its unit icon, a shadowed avatar circle, and a trend chart. The chart comes from an
     * off-screen MathTrendView that is sized by hand and drawn into a bitmap. The card is h by h,
     * and its corner radius is the app_div_12 dimension. The whole item is wired to pi, so a tap
     * anywhere on it opens the target activity.
     */
    private fun buildRemoteChart(
        context: Context,
        title: String,
        value: String,
        unitIcon: Int,
        small: Boolean,
        avatarIcon: Int,
        pi: PendingIntent,
        points: List<BigDecimal>,
        max: BigDecimal
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.app_avengers_item_remote_chart)

        // h serves as both the width and the height, which makes the card background square.
        val h = context.resources.getDimensionPixelOffset(R.dimen.app_remote_chart_max_h)
        val v = context.resources.getDimensionPixelOffset(R.dimen.app_div_12)

        var bm = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888)
        var paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(0)
        var canvas = Canvas(bm)
        val rect = RectF(0f, 0f, h.toFloat(), h.toFloat())
        canvas.drawRoundRect(rect, v.toFloat(), v.toFloat(), paint)
        views.setImageViewBitmap(R.id.remote_chart_holder, bm)

        // Text size is txtH plus 4dp, which is larger than the 20dp strip. The baseline sits 16dp
        // down, so most of each glyph lies above it within the strip.
        val txtH = UiUtils.dpToPx(20f, context)
        val pd = UiUtils.dpToPx(16f, context)
        bm = Bitmap.createBitmap(h, txtH, Bitmap.Config.ARGB_8888)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(5)
        paint.textSize = (txtH + UiUtils.dpToPx(4f, context)).toFloat()
        paint.typeface = ColorUtil.getTypeface(context, "fonts/marvel.ttf")
        canvas = Canvas(bm)
        canvas.drawText(title, 0f, pd.toFloat(), paint)
        views.setImageViewBitmap(R.id.remote_chart_val, bm)
        // The container is tinted with theme color 2, while the card uses color 0 and the title
        // uses color 5.
        views.setInt(R.id.remote_chart_ctn, "setBackgroundColor", ColorUtil.getThemeColor(2))

        // The value bitmap has a fixed width of 128dp. The unit icon is placed 25dp per character
        // of value, so "85" puts the icon at 50dp and "100" puts it at 75dp.
        val h2 = UiUtils.dpToPx(40f, context)
        val dh = UiUtils.dpToPx(34f, context)
        val dw = UiUtils.dpToPx(128f, context)
        val dp = UiUtils.dpToPx(25f, context)
        bm = Bitmap.createBitmap(dw, h2, Bitmap.Config.ARGB_8888)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(2)
        paint.textSize = h2.toFloat()
        paint.typeface = ColorUtil.getTypeface(context, "fonts/marvel.ttf")
        canvas = Canvas(bm)
        canvas.drawText(value, 0f, dh.toFloat(), paint)
        paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        // LightingColorFilter multiplies each channel by the theme color and adds 0. White pixels
        // in the icon therefore take on theme color 2, and darker pixels are scaled down in
        // proportion.
        paint.colorFilter = LightingColorFilter(ColorUtil.getThemeColor(2), 0)
        canvas.drawBitmap(
            BitmapFactory.decodeResource(context.resources, unitIcon),
            (dp * value.length).toFloat(),
            UiUtils.dpToPx(if (small) 6f else 12f, context).toFloat(),
            paint
        )
        views.setImageViewBitmap(R.id.remote_value, bm)

        val h3 = UiUtils.dpToPx(60f, context)
        val n = context.resources.getDimensionPixelOffset(R.dimen.app_div_8)
        bm = Bitmap.createBitmap(h3, h3, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bm)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(2)
        // The shadow has blur radius n, and the circle radius is reduced by the same n. With a
        // 60dp bitmap the radius is 30dp minus n, so the glow stays inside the bitmap edges.
        paint.setShadowLayer(n.toFloat(), 0f, 0f, context.resources.getColor(R.color.imr_color_primary))
        canvas.drawCircle((h3 / 2).toFloat(), (h3 / 2).toFloat(), (h3 / 2 - n).toFloat(), paint)
        views.setImageViewBitmap(R.id.circle_bg, bm)
        views.setImageViewBitmap(R.id.icon, BitmapFactory.decodeResource(context.resources, avatarIcon))

        val w = UiUtils.dpToPx(92f, context)
        val ph = UiUtils.dpToPx(47f, context)
        // The view is never attached to a window, so measure and layout are called by hand to give
        // it w by ph bounds before draw paints it.
        val mathChart = MathTrendView(context)
        // Adds 5 units of headroom above max, so the highest point is not drawn at the very top
        // edge. For battery, max 100 becomes a chart top of 105.
        mathChart.setMaxPoint(max.add(BigDecimal.valueOf(5)))
        // The number of points supplied, at least 2: MathTrendView divides by maxCounts - 1.
        mathChart.setMaxCounts(maxOf(points.size, 2))
        mathChart.setPrimaryPoints(points)
        mathChart.measure(w, ph)
        mathChart.layout(0, 0, w, ph)
        bm = Bitmap.createBitmap(w, ph, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bm)
        mathChart.draw(canvas)
        views.setImageViewBitmap(R.id.remote_chart, bm)
        views.setOnClickPendingIntent(R.id.item_remote, pi)
        return views
    }

    /**
     * Builds a compact card with no title and no chart: a rounded background, the value with its
     * unit icon, and the avatar on a plain circle. The value bitmap grows with the text, at 14dp
     * per character plus 12dp of room for the icon. For "42" the bitmap is 40dp wide and the icon
     * starts at 28dp. An empty value still yields a valid 12dp-wide bitmap.
     */
    private fun buildRemoteMini(
        context: Context,
        value: String,
        unitIcon: Int,
        small: Boolean,
        avatarIcon: Int,
        pi: PendingIntent
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.app_avengers_item_remote_mini)
        val w = context.resources.getDimensionPixelOffset(R.dimen.app_remote_mini_max_w)
        val h = context.resources.getDimensionPixelOffset(R.dimen.app_remote_mini_max_h)
        val v = context.resources.getDimensionPixelOffset(R.dimen.app_div_12)
        var bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        var paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(0)
        var canvas = Canvas(bm)
        val rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
        canvas.drawRoundRect(rect, v.toFloat(), v.toFloat(), paint)
        views.setImageViewBitmap(R.id.remote_chart_holder, bm)

        val txtH = UiUtils.dpToPx(14f, context)
        val n = UiUtils.dpToPx(40f, context)
        bm = Bitmap.createBitmap(
            (txtH * value.length) + UiUtils.dpToPx(12f, context),
            n,
            Bitmap.Config.ARGB_8888
        )
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(2)
        paint.textSize = UiUtils.dpToPx(24f, context).toFloat()
        paint.typeface = ColorUtil.getTypeface(context, "fonts/marvel.ttf")
        canvas = Canvas(bm)
        canvas.drawText(value, 0f, UiUtils.dpToPx(28f, context).toFloat(), paint)
        paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.colorFilter = LightingColorFilter(ColorUtil.getThemeColor(2), 0)
        canvas.drawBitmap(
            BitmapFactory.decodeResource(context.resources, unitIcon),
            (txtH * value.length).toFloat(),
            UiUtils.dpToPx(if (small) 10f else 17f, context).toFloat(),
            paint
        )
        views.setImageViewBitmap(R.id.remote_value, bm)

        val h2 = UiUtils.dpToPx(48f, context)
        val n2 = UiUtils.dpToPx(4f, context)
        // shr 1 halves the size to get the centre and the radius. Taking n2 off the radius leaves
        // a 4dp margin around the circle.
        val rs = h2 shr 1
        bm = Bitmap.createBitmap(h2, h2, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bm)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(2)
        canvas.drawCircle(rs.toFloat(), rs.toFloat(), (rs - n2).toFloat(), paint)
        views.setImageViewBitmap(R.id.circle_bg, bm)
        views.setImageViewBitmap(R.id.icon, BitmapFactory.decodeResource(context.resources, avatarIcon))
        views.setOnClickPendingIntent(R.id.item_remote, pi)
        return views
    }

    /**
     * Follows the same steps as buildRemoteMini. It differs in its layout, its card dimensions,
     * and a 27dp text baseline instead of 28dp.
     */
    private fun buildRemoteSmall(
        context: Context,
        value: String,
        unitIcon: Int,
        small: Boolean,
        avatarIcon: Int,
        pi: PendingIntent
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.app_avengers_item_remote_small)
        val w = context.resources.getDimensionPixelOffset(R.dimen.app_remote_small_max_w)
        val h = context.resources.getDimensionPixelOffset(R.dimen.app_remote_small_max_h)
        val v = context.resources.getDimensionPixelOffset(R.dimen.app_div_12)
        var bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        var paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(0)
        var canvas = Canvas(bm)
        val rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
        canvas.drawRoundRect(rect, v.toFloat(), v.toFloat(), paint)
        views.setImageViewBitmap(R.id.remote_chart_holder, bm)

        val txtH = UiUtils.dpToPx(14f, context)
        val n = UiUtils.dpToPx(40f, context)
        bm = Bitmap.createBitmap(
            (txtH * value.length) + UiUtils.dpToPx(12f, context),
            n,
            Bitmap.Config.ARGB_8888
        )
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(2)
        paint.textSize = UiUtils.dpToPx(24f, context).toFloat()
        paint.typeface = ColorUtil.getTypeface(context, "fonts/marvel.ttf")
        canvas = Canvas(bm)
        canvas.drawText(value, 0f, UiUtils.dpToPx(27f, context).toFloat(), paint)
        paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.colorFilter = LightingColorFilter(ColorUtil.getThemeColor(2), 0)
        canvas.drawBitmap(
            BitmapFactory.decodeResource(context.resources, unitIcon),
            (txtH * value.length).toFloat(),
            UiUtils.dpToPx(if (small) 10f else 17f, context).toFloat(),
            paint
        )
        views.setImageViewBitmap(R.id.remote_value, bm)

        val h2 = UiUtils.dpToPx(48f, context)
        val n2 = UiUtils.dpToPx(4f, context)
        val rs = h2 shr 1
        bm = Bitmap.createBitmap(h2, h2, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bm)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(2)
        canvas.drawCircle(rs.toFloat(), rs.toFloat(), (rs - n2).toFloat(), paint)
        views.setImageViewBitmap(R.id.circle_bg, bm)
        views.setImageViewBitmap(R.id.icon, BitmapFactory.decodeResource(context.resources, avatarIcon))
        views.setOnClickPendingIntent(R.id.item_remote, pi)
        return views
    }

    /**
     * NEW_TASK lets the activity start from a widget, which has no activity context. CLEAR_TASK
     * replaces any existing task for that activity. The post-increment gives each call a fresh
     * request code.
     */
    private fun getPendingIntent(context: Context, clazz: Class<*>): PendingIntent {
        val intent = Intent(context, clazz)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return AppLauncher.getActivityPendingIntent(context, intent, requestCode++)
    }

    /**
     * Shows the battery level scaled by 100 and truncated, so 0.857 becomes "85". The chart,
     * however, plots battery temperature history, with a fixed ceiling of 100.
     */
    suspend fun buildRemoteBat(context: Context): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteChart(
            context,
            context.resources.getString(R.string.widget_title_bat),
            (BatInfoManager.getBatInfo().level * 100).toInt().toString(),
            R.drawable.app_avengers_percent,
            false,
            R.drawable.app_avengers_angry,
            getPendingIntent(context, BatSaveActivity::class.java),
            ArrayList<BigDecimal>().apply {
                // Walks the stored history from last to first, so the chart runs in the reverse of
                // stored order. The live temperature is then appended as the final, rightmost
                // point.
                val historyList = DBManager.getHelper().batteryHistory
                for (i in historyList.indices.reversed()) {
                    add(BigDecimal(historyList[i].temp))
                }
                add(BigDecimal(BatInfoManager.getBatInfo().temperature))
            },
            BigDecimal(100)
        )
    }

    /**
     * Mini battery card: the same scaled level as buildRemoteBat, but with the small percent icon
     * and no chart.
     */
    suspend fun buildRemoteBatMini(context: Context): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteMini(
            context,
            (BatInfoManager.getBatInfo().level * 100).toInt().toString(),
            R.drawable.app_avengers_percent_small,
            false,
            R.drawable.app_avengers_angry,
            getPendingIntent(context, BatSaveActivity::class.java)
        )
    }

    /**
     * Small battery card, built from the same inputs as buildRemoteBatMini through
     * buildRemoteSmall.
     */
    suspend fun buildRemoteBatSmall(context: Context): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteSmall(
            context,
            (BatInfoManager.getBatInfo().level * 100).toInt().toString(),
            R.drawable.app_avengers_percent_small,
            false,
            R.drawable.app_avengers_angry,
            getPendingIntent(context, BatSaveActivity::class.java)
        )
    }

    /**
     * Plots used memory in the same units as totalRam, while the text shows usedRamRate as a
     * percentage. The chart ceiling is totalRam, plus the 5-unit headroom added in
     * buildRemoteChart.
     */
    suspend fun buildRemoteRam(context: Context, usedRamRate: Int, totalRam: Long): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteChart(
            context,
            context.resources.getString(R.string.widget_title_ram),
            usedRamRate.toString(),
            R.drawable.app_avengers_percent,
            false,
            R.drawable.app_avengers_ironman,
            getPendingIntent(context, RamBoostActivity::class.java),
            ArrayList<BigDecimal>().apply {
                // Each history point is used memory, found by subtracting the stored available
                // amount from today's totalRam, oldest point first after the reversal.
                val historyList = DBManager.getHelper().memoryHistory
                for (i in historyList.indices.reversed()) {
                    add(BigDecimal(totalRam - historyList[i].avail))
                }
                // usedRamRate is widened to Long by multiplying with totalRam, and the division
                // truncates. For example, 60 times 8,000,000,000 divided by 100 gives
                // 4,800,000,000.
                add(BigDecimal(usedRamRate * totalRam / 100))
            },
            BigDecimal(totalRam)
        )
    }

    /**
     * Mini RAM card showing usedRamRate with the small percent icon.
     */
    suspend fun buildRemoteRamMini(context: Context, usedRamRate: Int): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteMini(
            context,
            usedRamRate.toString(),
            R.drawable.app_avengers_percent_small,
            false,
            R.drawable.app_avengers_ironman,
            getPendingIntent(context, RamBoostActivity::class.java)
        )
    }

    /**
     * Small RAM card showing usedRamRate through buildRemoteSmall.
     */
    suspend fun buildRemoteRamSmall(context: Context, usedRamRate: Int): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteSmall(
            context,
            usedRamRate.toString(),
            R.drawable.app_avengers_percent_small,
            false,
            R.drawable.app_avengers_ironman,
            getPendingIntent(context, RamBoostActivity::class.java)
        )
    }

    /**
     * Gathers the recent CPU temperatures (the query is passed 50) plus the current reading, and
     * tracks the highest value while collecting. The chart ceiling is that peak plus 10, and
     * buildRemoteChart adds 5 more, so a peak of 62 gives a chart top of 77. The true small flag
     * raises the temperature icon.
     */
    suspend fun buildRemoteCpu(context: Context, cpuTemp: Int): RemoteViews = withContext(Dispatchers.IO) {
        val title = context.resources.getString(R.string.widget_title_cpu)
        // highest temperature among the history and the current value
        var maxTemp = cpuTemp
        val points = ArrayList<BigDecimal>().apply {
            val recentCpuTemps = DBManager.getHelper().getRecentCpuTemps(50)
            // Iterates in reverse so the chart reads in the opposite order to the query result,
            // matching the battery and RAM charts.
            for (i in recentCpuTemps.indices.reversed()) {
                val point = recentCpuTemps[i]
                add(BigDecimal(point))
                if (maxTemp < point) {
                    maxTemp = point
                }
            }
            // cpuTemp already seeded maxTemp, so the current reading counts toward the peak even
            // though it is appended last.
            add(BigDecimal(cpuTemp))
        }
        buildRemoteChart(
            context,
            title,
            cpuTemp.toString(),
            R.drawable.app_avengers_temp,
            true,
            R.drawable.app_avengers_hulk,
            getPendingIntent(context, CpuCoolActivity::class.java),
            points,
            BigDecimal(maxTemp + 10)
        )
    }

    /**
     * Mini CPU card: the small temperature icon, with the small flag set.
     */
    suspend fun buildRemoteCpuMini(context: Context, cpuTemp: Int): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteMini(
            context,
            cpuTemp.toString(),
            R.drawable.app_avengers_temp_small,
            true,
            R.drawable.app_avengers_hulk,
            getPendingIntent(context, CpuCoolActivity::class.java)
        )
    }

    /**
     * Small CPU card: the same inputs as buildRemoteCpuMini, drawn through buildRemoteSmall.
     */
    suspend fun buildRemoteCpuSmall(context: Context, cpuTemp: Int): RemoteViews = withContext(Dispatchers.IO) {
        buildRemoteSmall(
            context,
            cpuTemp.toString(),
            R.drawable.app_avengers_temp_small,
            true,
            R.drawable.app_avengers_hulk,
            getPendingIntent(context, CpuCoolActivity::class.java)
        )
    }

    /**
     * Combines CPU, RAM and battery values into one layout whose background depends on dark mode.
     * One text paint and one tinted icon paint, both in theme color 5, are shared by all three
     * value bitmaps. Each avatar gets its own click intent, so one call uses three request codes.
     */
    suspend fun buildRemoteMarvel(context: Context, cpuTemp: Int, ramUsage: Int, energy: Float): RemoteViews = withContext(Dispatchers.IO) {
        val views = RemoteViews(context.packageName, R.layout.app_avengers_item_remote_marvel)
        val res = if (ThemeManager.getInstance().isDarkMode) {
            R.drawable.app_marvel_dark_bg
        } else {
            R.drawable.app_marvel_light_bg
        }
        views.setInt(R.id.item_remote, "setBackgroundResource", res)

        val txtH = UiUtils.dpToPx(24f, context)
        // The baseline sits 2dp above the bottom of the 24dp strip, which leaves room for
        // descenders.
        val baselineY = (txtH - UiUtils.dpToPx(2f, context)).toFloat()
        val width = UiUtils.dpToPx(40f, context)
        val textSize = UiUtils.dpToPx(24f, context).toFloat()
        // The icon x position is fixed at two characters of 14dp each. CPU and RAM values are
        // therefore laid out for two digits inside their fixed 40dp bitmaps.
        val drawableW = (UiUtils.dpToPx(14f, context) * 2).toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ColorUtil.getThemeColor(5)
        paint.textSize = textSize
        paint.typeface = ColorUtil.getTypeface(context, "fonts/marvel.ttf")
        val iconPaint = Paint()
        iconPaint.isAntiAlias = true
        iconPaint.isFilterBitmap = true
        iconPaint.isDither = true
        iconPaint.colorFilter = LightingColorFilter(ColorUtil.getThemeColor(5), 0)

        // circle background shared by all three items
        val circleSize = UiUtils.dpToPx(48f, context)
        val circlePadding = UiUtils.dpToPx(4f, context)
        // This single circle bitmap is passed to all three circle views rather than being drawn
        // three times.
        val r = circleSize shr 1
        val circleBm = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888)
        var c = Canvas(circleBm)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = ColorUtil.getThemeColor(2)
        c.drawCircle(r.toFloat(), r.toFloat(), (r - circlePadding).toFloat(), p)

        // CPU
        var bm = Bitmap.createBitmap(width, txtH, Bitmap.Config.ARGB_8888)
        c = Canvas(bm)
        c.drawText(cpuTemp.toString(), 0f, baselineY, paint)
        c.drawBitmap(
            BitmapFactory.decodeResource(context.resources, R.drawable.app_avengers_temp_small),
            drawableW,
            UiUtils.dpToPx(1f, context).toFloat(),
            iconPaint
        )
        views.setImageViewBitmap(R.id.remote_cpu_value, bm)
        views.setImageViewBitmap(R.id.circle_cpu_bg, circleBm)

        // RAM
        bm = Bitmap.createBitmap(width, txtH, Bitmap.Config.ARGB_8888)
        c = Canvas(bm)
        c.drawText(ramUsage.toString(), 0f, baselineY, paint)
        c.drawBitmap(
            BitmapFactory.decodeResource(context.resources, R.drawable.app_avengers_percent_small),
            drawableW,
            UiUtils.dpToPx(9f, context).toFloat(),
            iconPaint
        )
        views.setImageViewBitmap(R.id.remote_ram_value, bm)
        views.setImageViewBitmap(R.id.circle_ram_bg, circleBm)

        // BAT
        val batteryText = (energy * 100).toInt().toString()
        val w = batteryText.length * UiUtils.dpToPx(14f, context) + UiUtils.dpToPx(12f, context)
        bm = Bitmap.createBitmap(w, txtH, Bitmap.Config.ARGB_8888)
        c = Canvas(bm)
        c.drawText(batteryText, 0f, baselineY, paint)
        c.drawBitmap(
            BitmapFactory.decodeResource(context.resources, R.drawable.app_avengers_percent_small),
            (UiUtils.dpToPx(14f, context) * batteryText.length).toFloat(),
            UiUtils.dpToPx(9f, context).toFloat(),
            iconPaint
        )
        views.setImageViewBitmap(R.id.remote_battery_value, bm)
        views.setImageViewBitmap(R.id.circle_battery_bg, circleBm)
        // Created in this order, the three intents take consecutive request codes, so the system
        // keeps them distinct.
        views.setOnClickPendingIntent(R.id.avatar_cpu, getPendingIntent(context, CpuCoolActivity::class.java))
        views.setOnClickPendingIntent(R.id.avatar_ram, getPendingIntent(context, RamBoostActivity::class.java))
        views.setOnClickPendingIntent(R.id.avatar_battery, getPendingIntent(context, BatSaveActivity::class.java))
        views
    }

    /**
     * Builds an intent from an action string alone, with no component. It draws from the same
     * requestCode counter as the widget intents, so its codes never collide with theirs.
     */
    fun getActionPendingIntent(context: Context, type: String): PendingIntent {
        val intent = Intent(type)
        return AppLauncher.getActivityPendingIntent(context, intent, requestCode++)
    }
}
