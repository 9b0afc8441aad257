/*
 * Keeps floating-window settings in PreferenceStore: per-widget enable, dock and color flags,
 * clock options, and the wall-clock times of the last boost, clean and cool. It also holds one
 * shared presenter and a default position computed once. The due checks and getCoolFactor subtract
 * a stored time from System.currentTimeMillis; a time never recorded reads as 0, so the action
 * counts as due and the factor is 1.
 */
package app.floating

import android.annotation.SuppressLint
import android.os.Build
import base.BasePresenter
import app.settings.theme.EmptyBinder
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.PreferenceStore
import com.caldazo.walkr.util.UiUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The object lives for the whole process, so anything stored in its fields, such as the binder,
 * stays referenced until replaced.
 */
@SuppressLint("StaticFieldLeak")
object FloatingSettings {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and
     * Dispatchers.Main runs them on the UI thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // floating monitor view
    fun isMonitorEnabled(): Boolean =
            PreferenceStore.getBoolean("key_floating_monitor_enable", false)

    /**
     * FloatingItem maps docked to DIRECTION_DEFAULT and undocked to DIRECTION_NONE.
     */
    fun isMonitorDocked(): Boolean =
            PreferenceStore.getBoolean("key_floating_monitor_dock", false)

    fun getMonitorColor(): String =
            PreferenceStore.getString("key_floating_monitor_color", "color_black")

    fun isRamUsageEnabled(): Boolean =
            PreferenceStore.getBoolean("key_floating_ram_usage_enable", false)

    fun isRamUsageDocked(): Boolean =
            PreferenceStore.getBoolean("key_floating_ram_usage_dock", false)

    fun getRamUsageColor(): String =
            PreferenceStore.getString("key_floating_ram_usage_color", "color_black")

    fun isCpuUsageEnabled(): Boolean =
            PreferenceStore.getBoolean("key_floating_cpu_usage_enable", false)

    fun isCpuUsageDocked(): Boolean =
            PreferenceStore.getBoolean("key_floating_cpu_usage_dock", false)

    fun getCpuUsageColor(): String =
            PreferenceStore.getString("key_floating_cpu_usage_color", "color_black")

    fun isBatLevelEnabled(): Boolean =
            PreferenceStore.getBoolean("key_floating_bat_level_enable", false)

    fun isBatLevelDocked(): Boolean =
            PreferenceStore.getBoolean("key_floating_bat_level_dock", false)

    fun getBatLevelColor(): String =
            PreferenceStore.getString("key_floating_bat_level_color", "color_black")

    fun isBatTempEnabled(): Boolean =
            PreferenceStore.getBoolean("key_floating_bat_temp_enable", false)

    fun isBatTempDocked(): Boolean =
            PreferenceStore.getBoolean("key_floating_bat_temp_dock", false)

    fun getBatTempColor(): String =
            PreferenceStore.getString("key_floating_bat_temp_color", "color_black")

    fun isRamBoostEnabled(): Boolean =
            PreferenceStore.getBoolean("key_floating_ram_boost_enable", false)

    fun isRamBoostDocked(): Boolean =
            PreferenceStore.getBoolean("key_floating_ram_boost_dock", false)

    fun getRamBoostColor(): String =
            PreferenceStore.getString("key_floating_ram_boost_color", "color_black")

    fun isCpuTempEnabled(): Boolean =
            PreferenceStore.getBoolean("key_floating_cpu_temp_enable", false)

    fun isCpuTempDocked(): Boolean =
            PreferenceStore.getBoolean("key_floating_cpu_temp_dock", false)

    fun getCpuTempColor(): String =
            PreferenceStore.getString("key_floating_cpu_temp_color", "color_black")

    /**
     * Defaults to true, so temperatures read as Celsius until the key is set to false.
     */
    fun isCelsius(): Boolean =
            PreferenceStore.getBoolean("key_temp_celsius", true)

    // floating clock
    fun isSecondShown(): Boolean =
            PreferenceStore.getBoolean("clock_second", false)

    fun setSecondShown(shown: Boolean) = PreferenceStore.putBoolean("clock_second", shown)

    fun isDateShown(): Boolean =
            PreferenceStore.getBoolean("clock_date", false)

    fun setDateShown(shown: Boolean) = PreferenceStore.putBoolean("clock_date", shown)

    /**
     * Starts as an EmptyBinder, so getBinder never returns null; setBinder replaces it for every
     * caller of this object.
     */
    private var binder: BasePresenter = EmptyBinder()
    fun getBinder(): BasePresenter {
        return binder
    }

    fun setBinder(binder: BasePresenter) {
        this.binder = binder
    }

    /**
     * Converted once, on first access to the object, with ThemeManager's context, which must be
     * ready by then; neither value is reassigned.
     */
    private var defaultX = UiUtils.dpToPx(54F, ThemeManager.getInstance().context)
    fun getDefaultX(): Int {
        return defaultX
    }

    private var defaultY = UiUtils.dpToPx(34F, ThemeManager.getInstance().context)
    fun getDefaultY(): Int {
        return defaultY
    }

    fun setLastCleanSize(size: Long) = PreferenceStore.putLong("KEY_LAST_CLEAN_SIZE", size)
    fun recordBoostTime() = PreferenceStore.putLong("KEY_LAST_BOOST_TIME", System.currentTimeMillis())
    fun recordCleanTime() = PreferenceStore.putLong("KEY_LAST_CLEAN_TIME", System.currentTimeMillis())
    fun recordCoolTime() = PreferenceStore.putLong("KEY_LAST_COOL_TIME", System.currentTimeMillis())
    fun getLastCleanSize() = PreferenceStore.getLong("KEY_LAST_CLEAN_SIZE", 0L)
    /**
     * Strictly greater than: with the last boost exactly 5 minutes ago this is still false.
     */
    fun isBoostDue() = System.currentTimeMillis() - PreferenceStore.getLong(
        "KEY_LAST_BOOST_TIME", 0) > TimeUnit.MINUTES.toMillis(5)
    /**
     * On API level 29 (Q) and below cleaning is always due; above it the same 5-minute rule as
     * boosting applies.
     */
    fun isCleanDue() = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || System.currentTimeMillis() - PreferenceStore.getLong(
        "KEY_LAST_CLEAN_TIME", 0) > TimeUnit.MINUTES.toMillis(5)
    fun isCoolDue() = System.currentTimeMillis() - PreferenceStore.getLong(
        "KEY_LAST_COOL_TIME", 0) > TimeUnit.MINUTES.toMillis(10)

    /**
     * The factor falls linearly from 1.0 to 0.8 over the first 5 minutes after cooling, climbs
     * back to 1.0 by 10 minutes and stays there. For example, 2.5 or 7.5 minutes after cooling
     * both give 0.9.
     */
    fun getCoolFactor(): Float {
        val offset = System.currentTimeMillis() - PreferenceStore.getLong(
            "KEY_LAST_COOL_TIME", 0
        )
        return when {
            // A negative offset, with the stored time later than now, lands here and yields more
            // than 1.0; -5 minutes gives 1.2.
            offset < TimeUnit.MINUTES.toMillis(5) -> {
                (1.0f - 0.2f * (offset.toFloat() / TimeUnit.MINUTES.toMillis(5)))
            }
            offset < TimeUnit.MINUTES.toMillis(10) -> {
                (0.8f + 0.2f * ((offset - TimeUnit.MINUTES.toMillis(5)).toFloat() / TimeUnit.MINUTES.toMillis(5)))
            }
            else -> {
                1.0f
            }
        }
    }
}
