/*
 * Passes cacheAppInfos a fresh copy, so later edits to the caller's list do not reach the cache.
 */
package com.caldazo.walkr.util

fun AppHelper.updateAppCache(appInfos: List<AppHelper.AppInfo>) {
    cacheAppInfos(ArrayList(appInfos))
}
