/*
 * Shows a swipeable list of every launcher app, each marked with whether DBManager reports it as
 * boosted. setupViews first shows two fixed leading items, then a main-thread coroutine replaces
 * them with the full list built on the IO dispatcher.
 */
package com.caldazo.avengers.activity

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.caldazo.avengers.R
import com.caldazo.avengers.manager.DBManager
import com.caldazo.walkr.theme.ThemeManager
import recycler.GarbageAdapterHelper
import entity.AppItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ItemModel

class GameAddActivity: com.caldazo.walkr.base.SwipeActivity() {

    private lateinit var adapter : GarbageAdapterHelper
    private lateinit var recyclerView : com.caldazo.walkr.view.WRecyclerView

    override fun getLayoutResId() = R.layout.include_recyclerview

    override fun getThemeColor() = ThemeManager.getInstance().getTextColor()

    override fun setupViews() {
        adapter = GarbageAdapterHelper()
        recyclerView = rootView.findViewById(R.id.bottom_dialog_content)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The same two items also lead the list built in loadData, so they stay visible while the
        // package query runs.
        val dataList = ArrayList<ItemModel>()
        dataList.add(ItemModel(666005))
        dataList.add(ItemModel(2002))
        adapter.setData(dataList)

        lifecycleScope.launch(Dispatchers.Main) {
            val data = loadData()
            adapter.setData(data)
        }
    }

    private suspend fun loadData(): List<ItemModel> {
        // Package queries and DBManager lookups run off the main thread; only the Main-dispatched
        // caller touches the adapter.
        return withContext(Dispatchers.IO) {
            val dataList = ArrayList<ItemModel>()
            dataList.add(ItemModel(666005))
            dataList.add(ItemModel(2002))
            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // One row per launcher activity, so a package with several launcher activities appears
            // more than once.
            for (info in packageManager.queryIntentActivities(launcherIntent, 0)) {
                val appItem = AppItem()
                appItem.packageName = info.activityInfo.packageName
                appItem.label = info.loadLabel(packageManager).toString()
                appItem.boosted = DBManager.isBoostApp(appItem.packageName)
                dataList.add(ItemModel(1036, appItem))
            }
            dataList
        }
    }

}
