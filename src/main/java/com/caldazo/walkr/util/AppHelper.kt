package com.caldazo.walkr.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import app.system.AppUtils
import com.caldazo.walkr.theme.ThemeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * App and process lookups. The launcher-app list is cached in memory (see AppHelperAppInfo.kt).
 */
object AppHelper {

    class AppInfo(
        val icon: Drawable?,
        val label: String,
        val packageName: String,
        val versionName: String?,
        val flags: Int
    )

    private var appInfos: List<AppInfo> = emptyList()

    fun cachedAppInfos(): List<AppInfo> = appInfos

    fun cacheAppInfos(list: ArrayList<AppInfo>) {
        appInfos = list
    }

    /**
     * ActivityManager returns null when no process is found; that gives an empty list here.
     */
    fun runningProcesses(context: Context): List<ActivityManager.RunningAppProcessInfo> {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.runningAppProcesses ?: emptyList()
    }

    /**
     * "com.example.app:remote" gives "com.example.app".
     */
    fun packageNameOf(processName: String): String = processName.substringBefore(':')

    /**
     * The recently used apps of AppUtils.getRecentAppPackages. Packages that can no longer be
     * looked up are left out.
     */
    suspend fun getRunningApps(): List<AppInfo> = withContext(Dispatchers.IO) {
        val context = ThemeManager.getInstance().context
        val packageManager = context.packageManager
        AppUtils.getRecentAppPackages(context).mapNotNull { pkgName ->
            try {
                val applicationInfo = packageManager.getApplicationInfo(pkgName, 0)
                AppInfo(
                    applicationInfo.loadIcon(packageManager),
                    applicationInfo.loadLabel(packageManager).toString(),
                    pkgName,
                    packageManager.getPackageInfo(pkgName, 0).versionName,
                    applicationInfo.flags
                )
            } catch (ignore: PackageManager.NameNotFoundException) {
                null
            }
        }
    }
}
