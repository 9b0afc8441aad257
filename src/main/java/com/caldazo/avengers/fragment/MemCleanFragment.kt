/*
 * Lists storage-clean items in a two-column recycler and keeps them in step with CleanManager.
 * onViewReady sets a layout manager that treats every model except type 1080 as full span. It also
 * binds the float button to FloatButtonPresenter and RomCleanPresenter and registers
 * cleanListener, which onDestroyView removes. buildModels adds header models, then either a
 * permission item or content based on CleanManager state, and app rows are built on the IO
 * dispatcher and appended later.
 */
package com.caldazo.avengers.fragment

import mvp.AdLoader
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import entity.AppItem
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.manager.CleanManager
import com.caldazo.avengers.presenter.FloatButtonPresenter
import com.caldazo.avengers.presenter.RomCleanPresenter
import com.caldazo.walkr.presenter.MixedLayoutManager
import com.caldazo.walkr.util.UiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ItemModel
import resources.R
import app.system.AppUtils

/** 空间清理界面
 *
 *  presenter: 空间清理
 *  contains: 功能项
 *
 **/
open class MemCleanFragment : BaseListFragment() {

    override fun onViewReady(view: View) {
        recyclerView.layoutManager = object : MixedLayoutManager(requireContext(), 2, adapter) {
            override fun isFullSpan(pos: Int): Boolean {
                return adapter.getModel(pos).type != 1080
            }
        }

        val cleanButton = view.findViewById<View>(R.id.float_button)
        AdLoader(cleanButton)
            .addPresenter(FloatButtonPresenter())
            .addPresenter(RomCleanPresenter())
            .bind(ItemModel(1000, this))

        // Registered on each onViewReady and removed in onDestroyView. The two calls must stay
        // paired so the listener is not left registered after the view is gone.
        CleanManager.addListener(cleanListener)

        if (itemPaddingPx == 0) {
            val params = cleanButton.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = UiUtils.dpToPx(22f, view.context)
            cleanButton.layoutParams = params
        }
    }

    override fun buildModels(models: MutableList<ItemModel>, context: Context) {
        if (context.packageName == "com.caldazo.vision") {
            val adModel = ItemModel(2000)
            adModel.data = "ca-app-pub-0000000000000000/0000000000"
            models.add(adModel)
        }
        models.add(ItemModel(1050))
        models.add(ItemModel(1052))
        // When usage stats permission is still needed, type 1054 is added and the method returns,
        // so no scan result is shown.
        if (AppUtils.needsUsageStatsPermission(context)) {
            models.add(ItemModel(1054))
            return
        }
        // SCANNED with no items gives 1053 with 0L, CLEANED gives 1053 with the cleaned size, and
        // any other state adds nothing more.
        if (CleanManager.getState() == CleanManager.State.SCANNED) {
            CleanManager.getCleanItems().let {
                if (it.isEmpty()) {
                    models.add(ItemModel(1053, 0L))
                } else {
                    // 异步构建列表项
                    lifecycleScope.launch {
                        val items = buildItems(it)
                        models.addAll(items)
                        adapter.setData(models)
                    }
                }
            }
        } else if (CleanManager.getState() == CleanManager.State.CLEANED) {
            models.add(ItemModel(1053, CleanManager.getCleanedSize()))
        }
    }

    /**
     * Runs on Dispatchers.IO, and any exception for an item skips that item. pos only advances on
     * success, so with three items where the second fails, the rows get positions 0 and 1.
     */
    private suspend fun buildItems(list: List<CleanManager.CleanItem>) = withContext(Dispatchers.IO) {
        val pm: PackageManager = MarvelApp.instance.packageManager
        val items = mutableListOf<ItemModel>()
        var pos = 0
        list.forEach {
            try {
                val app = pm.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA)
                val appItem = AppItem()
                appItem.icon = app.loadIcon(pm)
                // loadLabel returns a CharSequence; if it is not a String the cast throws, and the
                // catch below skips that app.
                appItem.label = app.loadLabel(pm) as String
                appItem.packageName = it.packageName
                appItem.size = it.size
                items.add(ItemModel(1080, appItem, pos++))
            } catch (e: Exception) {
                // 跳过无法读取信息的应用
            }
        }
        return@withContext items
    }

    /** 扫描监听回调
     *
     */
    private val cleanListener = object : CleanManager.CleanListener {
        // Both callbacks ignore the size and call refreshData.
        override fun onScanned(size: Long) {
            refreshData()
        }

        override fun onCleaned(size: Long) {
            refreshData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return UiUtils.inflateInGroup(container, R.layout.recycler_view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        CleanManager.removeListener(cleanListener)
    }
}
