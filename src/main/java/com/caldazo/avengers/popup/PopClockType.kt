/*
 * Builds a single-choice popup with a 24-hour and a 12-hour clock entry, and passes selection
 * handling to a ClockTypeListener built from the valueUp flag and the caller's SelectCallback.
 */
package com.caldazo.avengers.popup

import android.content.Context
import callback.SelectCallback
import com.caldazo.avengers.R
import com.caldazo.walkr.popup.MenuItem
import com.caldazo.walkr.popup.MenuListener
import com.caldazo.walkr.popup.PopMenu

class PopClockType(
    context: Context,
    valueUp: Boolean,
    listener: SelectCallback
) : PopMenu(context) {

    override val listener: MenuListener = ClockTypeListener(valueUp, listener, 0)

    override fun menuAction() = MenuAction.SELECT_SINGLE

    override fun fillItems(callback: (List<MenuItem>) -> Unit) {
        val menuList = mutableListOf<MenuItem>()
        // Items are keyed by a Boolean rather than a string: true marks the 24-hour entry and
        // false marks the 12-hour entry below.
        menuList += MenuItem(
            true,
            title = context.getString(R.string.clock_24)
        )
        menuList += MenuItem(
            false,
            title = context.getString(R.string.clock_12)
        )
        callback.invoke(menuList)
    }
}
