/*
 * Returns the launcher-visible apps, served from the app cache when it holds anything and
 * otherwise built from a PackageManager query and stored back through updateAppCache.
 */
package com.caldazo.walkr.util

import android.content.Intent
import com.caldazo.walkr.theme.ThemeManager

suspend fun AppHelper.appInfo(): ArrayList<AppHelper.AppInfo> {
    val appInfoList = findAppCache()
    // An empty cache counts as missing, so a device with no matching apps repeats the query on
    // every call.
    if (appInfoList.isNotEmpty()) {
        return appInfoList
    }
    try {
        val context = ThemeManager.getInstance().context
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // ACTION_MAIN with CATEGORY_LAUNCHER matches only activities that appear in the launcher.
        val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
        // an app may expose several launcher activities; keep one entry per package
        val pkgNames = HashSet<String>()
        for (resolveInfo in resolveInfoList) {
            val pkgName = resolveInfo.activityInfo.applicationInfo.packageName
            if (pkgNames.contains(pkgName)) continue
            pkgNames.add(pkgName)
            appInfoList.add(AppHelper.AppInfo(
                resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager),
                resolveInfo.loadLabel(packageManager).toString(),
                pkgName,
                packageManager.getPackageInfo(pkgName, 0).versionName,
                resolveInfo.activityInfo.applicationInfo.flags
            ))
        }
        updateAppCache(appInfoList)
    } catch (ignore: Exception) { }
    return appInfoList
}
