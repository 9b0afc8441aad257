package com.caldazo.avengers.floating.activity

import android.content.Context
import android.content.SharedPreferences
import com.caldazo.avengers.MarvelApp

/**
 * The app's preferences file (the one PreferenceStore uses); null before the app exists.
 */
object PreferenceHolder {
    val preferences: SharedPreferences?
        get() = MarvelApp.instance?.getSharedPreferences("com.example.marvel", Context.MODE_PRIVATE)
}
