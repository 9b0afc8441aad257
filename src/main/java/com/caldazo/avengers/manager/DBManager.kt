/*
 * Keeps the boosted games in two places: a PreferenceStore string set, which isBoostApp and
 * removeBoostApp use, and a row in the game_boost table, with its time, for each add. Removing a
 * game only edits the set. The database opens on first use.
 */
package com.caldazo.avengers.manager

import android.content.ContentValues
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.helper.MetricsDatabase
import com.caldazo.walkr.util.PreferenceStore

/**
 * Owns the one metrics database and the set of boosted games.
 */
object DBManager {
    private const val KEY_BOOST_GAMES = "KEY_BOOST_GAMES"

    val instance get() = this

    private val database by lazy { MetricsDatabase(MarvelApp.instance.applicationContext) }

    fun getHelper(): MetricsDatabase = database

    fun addBoostApp(pkg: String) {
        // Adding a package that is already in the set leaves the set as it is but still inserts
        // another row.
        PreferenceStore.putStringSet(KEY_BOOST_GAMES, PreferenceStore.getStringSet(KEY_BOOST_GAMES) + pkg)
        val values = ContentValues().apply {
            put("time", System.currentTimeMillis())
            put("package", pkg)
        }
        database.writableDatabase.insert("game_boost", null, values)
    }

    fun isBoostApp(pkg: String) = pkg in PreferenceStore.getStringSet(KEY_BOOST_GAMES)

    fun removeBoostApp(pkg: String) {
        PreferenceStore.putStringSet(KEY_BOOST_GAMES, PreferenceStore.getStringSet(KEY_BOOST_GAMES) - pkg)
    }
}
