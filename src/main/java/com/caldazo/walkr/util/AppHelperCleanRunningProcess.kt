/*
 * Asks ActivityManager to kill background processes for every package in each entry from
 * runningProcesses. When an entry has no package list, it falls back to packageNameOf applied to
 * the process name.
 */
package com.caldazo.walkr.util

import android.app.ActivityManager
import android.content.Context

fun AppHelper.cleanRunningProcess(context: Context) {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (processInfo in runningProcesses(context)) {
        if (processInfo.pkgList != null) {
            for (pkg in processInfo.pkgList) {
                activityManager.killBackgroundProcesses(pkg)
            }
        } else {
            activityManager.killBackgroundProcesses(packageNameOf(processInfo.processName))
        }
    }
}
