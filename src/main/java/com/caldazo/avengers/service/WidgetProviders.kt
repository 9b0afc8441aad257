/*
 * Ten home-screen widget receivers share one base that records in PreferenceStore whether any
 * widget of that kind is placed. The system calls onEnabled when the first instance of a provider
 * is added and onDisabled when the last one is removed, so the flag belongs to the provider, not
 * to each instance. onUpdate builds nothing itself and passes every update to
 * NotifyHelper.updateWidgetIfNeed.
 */
package com.caldazo.avengers.service

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.caldazo.avengers.helper.NotifyHelper
import com.caldazo.walkr.util.PreferenceStore

/**
 * Home-screen widgets. Each one keeps its KEY_WIDGET_* flag set while placed; NotifyHelper
 * builds the views of every flagged widget.
 */
abstract class WidgetProvider(private val key: String) : AppWidgetProvider() {
    override fun onEnabled(context: Context) {
        PreferenceStore.putBoolean(key, true)
    }

    override fun onDisabled(context: Context) {
        PreferenceStore.putBoolean(key, false)
    }

    /**
     * appWidgetIds is not used; the update does not depend on which instances asked for it.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        NotifyHelper.updateWidgetIfNeed(context)
    }
}

/**
 * The subclasses differ only in their key, and each key must stay unique so that removing one kind
 * of widget cannot clear another kind's flag.
 */
class WidgetMarvel : WidgetProvider("KEY_WIDGET_MARVEL")
class WidgetCpu : WidgetProvider("KEY_WIDGET_CPU")
class WidgetRam : WidgetProvider("KEY_WIDGET_RAM")
class WidgetBat : WidgetProvider("KEY_WIDGET_BAT")
class WidgetCpuSmall : WidgetProvider("KEY_WIDGET_CPU_SMALL")
class WidgetRamSmall : WidgetProvider("KEY_WIDGET_RAM_SMALL")
class WidgetBatSmall : WidgetProvider("KEY_WIDGET_BAT_SMALL")
class WidgetCpuMini : WidgetProvider("KEY_WIDGET_CPU_MINI")
class WidgetRamMini : WidgetProvider("KEY_WIDGET_RAM_MINI")
class WidgetBatMini : WidgetProvider("KEY_WIDGET_BAT_MINI")
