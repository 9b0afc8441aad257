/*
 * Offers a single-choice popup of fourteen shortcut actions, running from none and lock through
 * the volume controls to phone. Each item is keyed by a string id and has its own icon and title.
 * The MenuListener comes from the caller, so what a selection does is decided outside this class.
 * Items are collected in display order and handed over in one callback call.
 */
package com.caldazo.avengers.popup

import android.content.Context
import com.caldazo.avengers.R
import com.caldazo.walkr.popup.MenuItem
import com.caldazo.walkr.popup.MenuListener
import com.caldazo.walkr.popup.PopMenu

class PopEntry(
        context: Context,
        override val listener: MenuListener
) : PopMenu(context) {

    override fun menuAction() = MenuAction.SELECT_SINGLE

    /**
     * Titles are read from the context each time the list is filled, not cached in the class.
     */
    override fun fillItems(callback: (List<MenuItem>) -> Unit) {
        val menuList = mutableListOf<MenuItem>()
        // For every line, the key, the drawable and the string resource share the same suffix,
        // such as entry_none. Renaming one of them without the other two breaks that pairing.
        menuList += MenuItem("entry_none", icon = R.drawable.ic_entry_none, title = context.getString(R.string.entry_none))
        menuList += MenuItem("entry_lock", icon = R.drawable.ic_entry_lock, title = context.getString(R.string.entry_lock))
        menuList += MenuItem("entry_home", icon = R.drawable.ic_entry_home, title = context.getString(R.string.entry_home))
        menuList += MenuItem("entry_back", icon = R.drawable.ic_entry_back, title = context.getString(R.string.entry_back))
        menuList += MenuItem("entry_recent", icon = R.drawable.ic_entry_recent, title = context.getString(R.string.entry_recent))
        menuList += MenuItem("entry_screenshot", icon = R.drawable.ic_entry_screenshot, title = context.getString(R.string.entry_screenshot))
        menuList += MenuItem("entry_flashlight", icon = R.drawable.ic_entry_flashlight, title = context.getString(R.string.entry_flashlight))
        menuList += MenuItem("entry_power_menu", icon = R.drawable.ic_entry_power_menu, title = context.getString(R.string.entry_power_menu))
        menuList += MenuItem("entry_auto_brightness", icon = R.drawable.ic_entry_auto_brightness, title = context.getString(R.string.entry_auto_brightness))
        menuList += MenuItem("entry_auto_rotate", icon = R.drawable.ic_entry_auto_rotate, title = context.getString(R.string.entry_auto_rotate))
        menuList += MenuItem("entry_volume_add", icon = R.drawable.ic_entry_volume_add, title = context.getString(R.string.entry_volume_add))
        menuList += MenuItem("entry_volume_sub", icon = R.drawable.ic_entry_volume_sub, title = context.getString(R.string.entry_volume_sub))
        menuList += MenuItem("entry_volume_mute", icon = R.drawable.ic_entry_volume_mute, title = context.getString(R.string.entry_volume_mute))
        menuList += MenuItem("entry_phone", icon = R.drawable.ic_entry_phone, title = context.getString(R.string.entry_phone))
        // The callback gets the whole list synchronously, only after all fourteen items have been
        // added.
        callback.invoke(menuList)
    }
}
