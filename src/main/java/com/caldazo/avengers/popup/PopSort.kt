/*
 * Builds a single-choice sort menu with five options, keyed from sort_by_default to
 * sort_by_install and titled from string resources in the same order. Selections go to a
 * MenuDispatchListener created with this popup and the code 17.
 */
package com.caldazo.avengers.popup

import android.annotation.SuppressLint
import com.caldazo.avengers.R
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.popup.MenuItem
import com.caldazo.walkr.popup.MenuListener
import com.caldazo.walkr.popup.PopMenu
import menu.MenuDispatchListener

/**
 * The lint warning is silenced because this view has only a constructor taking a ThemeActivity,
 * not the standard view constructors.
 */
@SuppressLint("ViewConstructor")
class PopSort(val activity: ThemeActivity) : PopMenu(activity) {

    override val listener: MenuListener = MenuDispatchListener(this, 17)

    override fun menuAction() = MenuAction.SELECT_SINGLE

    override fun fillItems(callback: (List<MenuItem>) -> Unit) {
        val menuList = mutableListOf<MenuItem>()
        menuList += MenuItem("sort_by_default", title = context.getString(R.string.sort_by_default))
        menuList += MenuItem("sort_by_name", title = context.getString(R.string.sort_by_name))
        menuList += MenuItem("sort_by_size", title = context.getString(R.string.sort_by_size))
        menuList += MenuItem("sort_by_update", title = context.getString(R.string.sort_by_update))
        menuList += MenuItem("sort_by_install", title = context.getString(R.string.sort_by_install))
        callback.invoke(menuList)
    }
}
