/*
 * Shared screen logic for one floating item. A subclass supplies the layout, the key and the
 * overlay class. onCreate inflates the layout and binds its five rows, and completeSetup fills the
 * detail text with the reading TemperatureReader gives for getKey(). The layout must hold
 * floating_row_0 to floating_row_4 and floating_detail_content. floatingItem is chosen from the
 * intent, while the shown reading follows getKey().
 */
package com.caldazo.avengers.floating.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.floatingview.FloatingMonitorWindow
import app.floatingview.FloatingRamBoostWindow
import app.floatingview.FloatingRamUsageWindow
import com.caldazo.avengers.R
import com.caldazo.walkr.base.ThemeActivity
import floating.FloatingBatLevelView
import floating.FloatingBatTempView
import floating.FloatingCpuTempView
import floating.FloatingCpuUsageView

/**
 * Base of the floating item screens. The item comes from the intent extra "key"; without one it is
 * the CPU temperature item.
 */
abstract class FloatingBaseActivity : ThemeActivity() {

    /**
     * Holds the resource ids for one item's icon, title and description, plus the overlay class
     * that shows the item.
     */
    class FloatingItemInfo(val key: String, val floatingClass: Class<*>, val icon: Int, val title: Int, val content: Int)

    class Row(val value: View)

    private val items = listOf(
        FloatingItemInfo("key_floating_cpu_temp", FloatingCpuTempView::class.java, R.drawable.ic_cpu,
            R.string.floating_cpu_temp_title, R.string.floating_cpu_temp_content),
        FloatingItemInfo("key_floating_battery_temp", FloatingBatTempView::class.java, R.drawable.ic_battery,
            R.string.floating_bat_temp_title, R.string.floating_bat_temp_content),
        FloatingItemInfo("key_floating_bat_level", FloatingBatLevelView::class.java, R.drawable.ic_battery,
            R.string.floating_bat_level_title, R.string.floating_bat_level_content),
        FloatingItemInfo("key_floating_cpu_usage", FloatingCpuUsageView::class.java, R.drawable.ic_cpu,
            R.string.floating_cpu_title, R.string.floating_cpu_summary),
        FloatingItemInfo("key_floating_monitor", FloatingMonitorWindow::class.java, R.drawable.ic_monitor,
            R.string.floating_monitor_title, R.string.floating_monitor_desc),
        FloatingItemInfo("key_floating_ram_usage", FloatingRamUsageWindow::class.java, R.drawable.ic_ram,
            R.string.floating_ram_usage_title, R.string.floating_ram_usage_desc),
        FloatingItemInfo("key_floating_ram_boost", FloatingRamBoostWindow::class.java, R.drawable.ic_ram,
            R.string.floating_ram_boost_title, R.string.floating_ram_boost_desc)
    )

    val floatingItem: FloatingItemInfo by lazy {
        // An unknown key also falls back to items[0]. The intent is read only once, on first
        // access, so this must not be touched before the activity has its intent.
        items.firstOrNull { it.key == intent.getStringExtra("key") } ?: items[0]
    }

    /**
     * These are set in initBaseViews; reading a row before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var row0: Row
    lateinit var row1: Row
    lateinit var row2: Row
    lateinit var row3: Row
    lateinit var row4: Row

    abstract fun getKey(): String

    abstract fun getFloatingClass(): Class<*>

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first; otherwise the findViewById calls in initBaseViews find
        // nothing and building a Row fails with an exception.
        setContentView(getLayoutId())
        initBaseViews()
    }

    /**
     * Finds the rows; calling it again finds the same views.
     */
    fun initBaseViews() {
        row0 = Row(findViewById(R.id.floating_row_0))
        row1 = Row(findViewById(R.id.floating_row_1))
        row2 = Row(findViewById(R.id.floating_row_2))
        row3 = Row(findViewById(R.id.floating_row_3))
        row4 = Row(findViewById(R.id.floating_row_4))
    }

    /**
     * Shows the current reading of the item.
     */
    fun completeSetup() {
        // Calls readValue on the calling thread, which for the CPU temperature item blocks until
        // the reading is done.
        setContent(TemperatureReader.readValue(getKey()))
    }

    /**
     * For example, a null from readValue (CPU usage or RAM boost) shows "-", and 42 shows "42".
     */
    fun setContent(value: Any?) {
        // -1000 marks a reading that could not be taken.
        findViewById<TextView>(R.id.floating_detail_content).text = if (value == null || value == -1000) "-" else value.toString()
    }
}
