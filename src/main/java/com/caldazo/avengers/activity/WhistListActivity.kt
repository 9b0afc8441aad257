/*
 * Fills a list with one row per app returned by AppHelper.appInfo, each row's AppItem flagged
 * whitelisted when its package name is in the stored KEY_CLEAN_WHITELIST set. The work runs in the
 * activity's lifecycleScope, so it is cancelled if the screen is destroyed first, and a
 * WhitelistPresenter binds each row.
 */
package com.caldazo.avengers.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.caldazo.avengers.R
import com.caldazo.avengers.presenter.WhitelistPresenter
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.theme.ThemeTabToolbar
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.util.PreferenceStore
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.util.appInfo
import com.caldazo.walkr.view.WRecyclerView
import entity.AppItem
import kotlinx.coroutines.launch
import model.ItemModel
import mvp.AdLoader

/**
 * Whitelist screen: the launcher apps, each with a box that keeps it in KEY_CLEAN_WHITELIST.
 */
class WhistListActivity : BaseThemeActivity() {

    override fun getThemeId() = ThemeManager.getInstance().getCurrentThemeId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whitelist)

        findViewById<ThemeTabToolbar>(R.id.toolbar).bindViewPager(null, ThemeTabToolbar.DefaultTabProvider(getString(R.string.whitelist_title)))

        val adapter = AppAdapter()
        val recyclerView = findViewById<WRecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // lifecycleScope dispatches on the main thread, where setData runs.
        lifecycleScope.launch {
            // Read once, so every membership test below is made against this single snapshot.
            val whitelist = PreferenceStore.getStringSet("KEY_CLEAN_WHITELIST")
            adapter.setData(AppHelper.appInfo().map { appInfo ->
                val appItem = AppItem()
                appItem.packageName = appInfo.packageName
                appItem.label = appInfo.label
                appItem.icon = appInfo.icon
                // An exact package-name match; an app absent from the set starts unchecked.
                appItem.whitelisted = whitelist.contains(appInfo.packageName)
                ItemModel(0, appItem)
            })
        }
    }

    /**
     * Ignores viewType, since every row is built with type 0 and uses item_whitelist_app.
     */
    private class AppAdapter : WRecyclerView.HeaderFooterAdapter() {
        override fun createPresenter(parent: ViewGroup, viewType: Int): AdLoader =
            AdLoader(UiUtils.inflateInGroup(parent, R.layout.item_whitelist_app)).addPresenter(WhitelistPresenter())
    }
}
