/*
 * Wraps cachedAppInfos in a new ArrayList, so callers can add to it without changing the returned
 * collection.
 */
package com.caldazo.walkr.util

fun AppHelper.findAppCache(): ArrayList<AppHelper.AppInfo> = ArrayList(cachedAppInfos())
