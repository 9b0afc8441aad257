/*
 * Runs a one-shot CPU cooling screen. On creation it lists the running apps, shows the current
 * temperature and prepares an optional ad container; while resumed it listens for temperature
 * updates. The first button press moves the state from INIT to DONE, starts the cleanup coroutine
 * and a 7.5-second spin. The spin's start and end callbacks scale the center view, fade the list
 * and replace its contents with a single result item. Once DONE, temperature updates stop changing
 * the label, and a second press leaves the screen.
 */
package com.caldazo.avengers.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.R
import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.avengers.helper.NotifyHelper
import com.caldazo.avengers.view.MovingDotView
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.TempUnitManager
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.theme.ThemeTabToolbar
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.util.cleanRunningProcess
import mvp.AdLoader
import recycler.GarbageAdapterHelper
import entity.AppItem
import kotlinx.coroutines.launch
import model.ItemModel
import app.floating.FloatingSettings

class CpuCoolActivity : BaseThemeActivity() {

    companion object

    private lateinit var adapter : GarbageAdapterHelper
    private lateinit var recyclerView : com.caldazo.walkr.view.WRecyclerView
    private var adContainer : ViewGroup? = null
    private lateinit var dotView : MovingDotView
    private lateinit var tempView : ThemeTextView
    private lateinit var unitView : ThemeIcon
    private lateinit var buttonCool: View
    /**
     * Only ever moves from INIT to DONE; it decides both whether temperature updates reach the
     * label and what the button does.
     */
    private var state : State = State.INIT

    private enum class State {
        INIT, DONE
    }

    override fun getThemeId() = ThemeManager.getInstance().getCurrentThemeId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cpu_cool)

        findViewById<ThemeTabToolbar>(R.id.toolbar).bindViewPager(null, ThemeTabToolbar.DefaultTabProvider(getString(R.string.cpu_cooler)))

        adapter = GarbageAdapterHelper()
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Footer item whose data is 64 dp converted to pixels for this screen; it is added before
        // any app rows arrive from loadApp.
        val blankModel = ItemModel(666006).apply {
            data = UiUtils.dpToPx(64f, this@CpuCoolActivity)
            param = 4
        }
        adapter.addFooter(blankModel)

        dotView = findViewById(R.id.dot_view)
        tempView = findViewById(R.id.temperature)
        // The first reading is fetched in a lifecycle-bound coroutine; listener updates received
        // after onResume may overwrite it.
        lifecycleScope.launch {
            tempView.text = FormatHelper.formatTemperatureValue(CpuInfoManager.getTemperature().toLong())
        }
        unitView = findViewById(R.id.unit)
        // The unit icon is chosen once at creation, so a unit change made elsewhere shows only the
        // next time the screen opens.
        unitView.setImageResId(if (TempUnitManager.isCelsius) R.drawable.point_celsius else R.drawable.point_farenheit)

        buttonCool = findViewById(R.id.button_cool)
        buttonCool.setOnClickListener(::onButtonClick)

        loadAd()

        loadApp()
    }

    /**
     * Paired with onResume so the temperature listener is attached only while the activity is in
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        CpuInfoManager.removeListener(cpuInfoListener)
    }

    override fun onResume() {
        super.onResume()
        CpuInfoManager.addListener(cpuInfoListener)
    }

    /**
     * Attached only to the center rotation, which shares the set's 7500 ms duration, so its start
     * and end callbacks mark the whole spin.
     */
    private var animatorListener: Animator.AnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            animateResultOf(true)
            findViewById<View>(R.id.root_view).visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            dotView.stopMove()
            animateResultOf(false)

            findViewById<View>(R.id.root_view).visibility = View.INVISIBLE
            findViewById<ThemeIcon>(R.id.center_image).setImageResId(R.drawable.ic_cpu_cool)

            tempView.setText(R.string.cpu_low)

            unitView.visibility = View.GONE

            val dataList = ArrayList<ItemModel>()
            // Result card; it carries the ad container once the ad has been shown
            val resultModel = ItemModel(1004).apply {
                // The ad view must be present and visible at the moment the spin ends; otherwise
                // the result item gets no extra.
                val adView = adContainer?.findViewById<View>(R.id.adview)
                if (adView != null && adView.visibility == View.VISIBLE){
                    extra = adContainer
                }
            }
            dataList.add(resultModel)
            // Uses setData with the one-item result list, unlike the addData call that loadApp
            // makes.
            adapter.setData(dataList)

            // Re-enabled because onButtonClick disabled it; with state already DONE, the next
            // press calls onBackPressed.
            buttonCool.isEnabled = true

            NotifyHelper.updateWidgetIfNeed(application)
        }
    }

    private val cpuInfoListener = object : CpuInfoManager.CpuListener {
        override fun onFreqsUpdated(freqCurs: List<Int>) {
        }

        override fun onTempUpdated(temp: Int) {
            // Skipped once DONE, so the label stops at the last reading before the press and later
            // shows the cpu_low text set when the spin ends.
            if (state != State.DONE) {
                tempView.text = FormatHelper.formatTemperatureValue(temp.toLong())
            }
        }
    }

    /**
     * Runs the process cleanup, marks the CPU as cooled and records the cool time, in that order,
     * inside the lifecycle scope.
     */
    private fun coolCpu() {
        lifecycleScope.launch {
            AppHelper.cleanRunningProcess(MarvelApp.instance.applicationContext)
            CpuInfoManager.setCooled(true)
            FloatingSettings.recordCoolTime()
            state = State.DONE
        }
    }

    /**
     * Copies only package name and label for each running app; an empty result adds nothing, so
     * only the footer remains.
     */
    private fun loadApp() {
        lifecycleScope.launch {
            val appList = AppHelper.getRunningApps()
            val dataList = ArrayList<ItemModel>()

            for (appInfo in appList) {
                val appItem = AppItem()
                appItem.packageName = appInfo.packageName
                appItem.label = appInfo.label
                dataList.add(ItemModel(1036, appItem))
            }
            if (dataList.isNotEmpty()) {
                adapter.addData(dataList)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onButtonClick(view: View) {
        when (state) {
            State.INIT -> {
                // State flips to DONE and the button is disabled before the work starts, so a
                // second tap during the spin cannot run it again.
                state = State.DONE
                buttonCool.isEnabled = false

                coolCpu()
                startRotation()
            }
            State.DONE -> {
                onBackPressed()
            }
        }
    }

    private fun startRotation() {
        val rootView = findViewById<View>(R.id.root_view)
        val centerImage = findViewById<View>(R.id.center_image)

        // The root makes 20 full turns and the center 10 over the same duration, so the center
        // turns at half the root's rate; under the accelerate-decelerate curve both peak midway
        // and stop together.
        val rootRotation = ObjectAnimator.ofFloat(rootView, "rotation", 0f, 360f * 20)
        val centerRotation = ObjectAnimator.ofFloat(centerImage, "rotation", 0f, 360f * 10)
        centerRotation.addListener(animatorListener)

        val animatorSet = AnimatorSet()
        animatorSet.duration = 7500
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.play(centerRotation).with(rootRotation)
        animatorSet.start()
    }

    /**
     * With isIn true the center container scales from 1 to 1.5 and the list fades from alpha 1 to
     * 0; with false the same 500 ms animation runs in reverse and the dots stop.
     */
    private fun animateResultOf(isIn: Boolean) {
        val centerContainer = findViewById<View>(R.id.center_container)
        val animScaleX = ObjectAnimator.ofFloat(centerContainer, "scaleX",
            if (isIn) 1f else 1.5f,
            if (isIn) 1.5f else 1f)
        val animScaleY = ObjectAnimator.ofFloat(centerContainer, "scaleY",
            if (isIn) 1f else 1.5f,
            if (isIn) 1.5f else 1f)
        val animAlpha = ObjectAnimator.ofFloat(recyclerView, "alpha",
            if (isIn) 1f else 0f,
            if (isIn) 0f else 1f)
        AnimatorSet().run {
            duration = 500
            interpolator = DecelerateInterpolator()
            play(animScaleX).with(animScaleY).with(animAlpha)
            start()
        }

        if (isIn) {
            dotView.visibility = View.VISIBLE
            dotView.startMove()
        } else {
            dotView.visibility = View.INVISIBLE
            dotView.stopMove()
        }
    }

    private fun loadAd() {
        // Picks an ad unit by this app's package name; for any other package the function returns
        // before a container is created, so adContainer stays null and the result item never
        // carries an ad.
        val adId = when (packageName) {
            "com.example.captain" -> "AD_UNIT_ID_CAPTAIN"
            "com.example.game.booster.lite" -> "AD_UNIT_ID_GAME_BOOSTER_LITE"
            "com.example.hulk" -> "AD_UNIT_ID_HULK"
            "com.example.stark" -> "AD_UNIT_ID_STARK"
            "com.example.vision" -> "AD_UNIT_ID_VISION"
            else -> return
        }
        val adView: ViewGroup = FrameLayout(this)
        // Kept in a field so the spin's end callback can look for a visible ad view inside it.
        adContainer = adView
        val model = ItemModel(2001)
        model.data = adId
        val adLoader = AdLoader(adView)
        adLoader.attach(MarvelApp.instance.getAdContext()).bind(model)
    }
}
