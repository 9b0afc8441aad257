/*
 * Wraps one private SharedPreferences file behind typed getters and setters. init must run before
 * any other call, because reading the lateinit field earlier throws
 * UninitializedPropertyAccessException. Writes use apply, which updates memory at once and saves
 * to disk asynchronously.
 */
package com.caldazo.walkr.util

import android.content.Context
import android.content.SharedPreferences

object PreferenceStore {
    @JvmField
    val instance = this

    private lateinit var sp: SharedPreferences

    fun init(name: String, context: Context) {
        // Calling init again switches every later read and write to the newly named file.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)
    fun getLong(key: String, def: Long): Long = sp.getLong(key, def)
    fun getString(key: String, def: String): String = sp.getString(key, def) ?: ""
    /**
     * A missing key yields a new empty set.
     */
    fun getStringSet(key: String): Set<String> = sp.getStringSet(key, HashSet())!!
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    /**
     * Each put opens its own editor, so several puts in a row are saved as separate edits.
     */
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun putStringSet(key: String, value: Set<String>) = sp.edit().putStringSet(key, value).apply()
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}
