/*
 * Looks up an application's icon by package name through the PackageManager of ThemeManager's
 * context, returning null instead of throwing when the package is missing or the lookup fails.
 */
package com.caldazo.walkr.util

import android.graphics.drawable.Drawable
import com.caldazo.walkr.theme.ThemeManager

fun AppHelper.appIcon(pkgName: String): Drawable? {
    return try {
        val context = ThemeManager.getInstance().context
        context.packageManager.getApplicationIcon(pkgName)
    } catch (ignore: Exception) {
        null
    }
}
