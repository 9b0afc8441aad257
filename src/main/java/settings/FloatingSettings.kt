/*
 * ViewModel holding one LiveData trio per floating row, made up of a dock flag, an on/off flag and
 * a colour. Each value is seeded from the stored floating settings when the ViewModel is created.
 * Later changes to the stored values do not reach these fields unless something sets them. The
 * stored settings are imported as Prefs because this class has the same simple name.
 */
package settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.floating.FloatingSettings as Prefs

/**
 * Live values of the floating-window rows, read once from the stored settings. The ...Enabled and
 * ...FloatingEnabled fields hold the dock flag and the ...Switch fields the on/off flag, as
 * FloatingItemPresenter uses them.
 */
class FloatingSettings : ViewModel() {
    /**
     * Each LiveData starts out holding its value, so observers get it at once without waiting for
     * a post.
     */
    val monitorEnabled = MutableLiveData(Prefs.isMonitorDocked())
    val monitorSwitch = MutableLiveData(Prefs.isMonitorEnabled())
    val monitorColor = MutableLiveData(Prefs.getMonitorColor())

    val ramUsageEnabled = MutableLiveData(Prefs.isRamUsageDocked())
    val ramUsageSwitch = MutableLiveData(Prefs.isRamUsageEnabled())
    val ramUsageColor = MutableLiveData(Prefs.getRamUsageColor())

    val ramBoostEnabled = MutableLiveData(Prefs.isRamBoostDocked())
    val ramBoostSwitch = MutableLiveData(Prefs.isRamBoostEnabled())
    val ramBoostColor = MutableLiveData(Prefs.getRamBoostColor())

    val cpuUsageEnabled = MutableLiveData(Prefs.isCpuUsageDocked())
    val cpuUsageSwitch = MutableLiveData(Prefs.isCpuUsageEnabled())
    val cpuUsageColor = MutableLiveData(Prefs.getCpuUsageColor())

    val cpuTempFloatingEnabled = MutableLiveData(Prefs.isCpuTempDocked())
    val cpuTempSwitch = MutableLiveData(Prefs.isCpuTempEnabled())
    val cpuTempColor = MutableLiveData(Prefs.getCpuTempColor())

    val batTempFloatingEnabled = MutableLiveData(Prefs.isBatTempDocked())
    val batTempSwitch = MutableLiveData(Prefs.isBatTempEnabled())
    val batTempColor = MutableLiveData(Prefs.getBatTempColor())

    val batLevelFloatingEnabled = MutableLiveData(Prefs.isBatLevelDocked())
    val batLevelSwitch = MutableLiveData(Prefs.isBatLevelEnabled())
    val batLevelColor = MutableLiveData(Prefs.getBatLevelColor())
}
