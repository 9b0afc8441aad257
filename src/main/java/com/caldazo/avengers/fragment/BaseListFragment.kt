/*
 * Base fragment for a RecyclerView list screen. onViewCreated builds a GarbageAdapterHelper with
 * an optional title header and a bottom-spacing footer, attaches it to the recycler, then calls
 * refreshData. refreshData runs the subclass hooks in a fixed order: prepareData, then
 * buildModels, then submitModels. Subclasses fill the list by overriding buildModels. A scroll
 * listener turns accumulated vertical scroll into show and hide events posted on the default
 * EventBus.
 */
package com.caldazo.avengers.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.view.WRecyclerView
import recycler.GarbageAdapterHelper
import u1.DimenIds
import u1.IdRes
import u1.LayoutRes
import model.AnalyticsEvent
import model.ItemModel
import de.greenrobot.event.EventBus

abstract class BaseListFragment : Fragment() {

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    open fun clearViewCache() {
        viewCache.clear()
    }

    protected lateinit var recyclerView: WRecyclerView

    protected lateinit var adapter: GarbageAdapterHelper

    val itemPaddingPx = 0

    /**
     * Zero means no header. It is read only in onViewCreated, so set it before the view is
     * created.
     */
    private var titleResId: Int = 0

    fun setTitleResId(resId: Int) {
        titleResId = resId
    }

    // 可选钩子：刷新数据前调用
    protected open fun prepareData() {}

    /**
     * Subclasses append rows to the supplied empty list; with the default, the adapter gets an
     * empty list.
     */
    protected open fun buildModels(models: MutableList<ItemModel>, context: Context) {}

    protected open fun submitModels(models: MutableList<ItemModel>) {
        adapter.setData(models)
    }

    // 可选钩子：视图初始化完成后调用
    protected open fun onViewReady(view: View) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return UiUtils.inflateInGroup(container, LayoutRes.fragment_list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GarbageAdapterHelper()

        // 不为0时在列表头部添加一项
        if (titleResId != 0) {
            val coverItem = ItemModel(666006)
            coverItem.data = titleResId
            coverItem.extra = 4
            adapter.addHeader(coverItem)
        }
        // 如果 Dp 不为 0，则使用自定义值，否则使用默认尺寸
        val lineItem = if (itemPaddingPx != 0) {
            ItemModel(666006, itemPaddingPx, null, 4)
        } else {
            ItemModel(
                666006,
                resources.getDimensionPixelOffset(DimenIds.list_bottom_space),
                null,
                4
            )
        }
        adapter.addFooter(lineItem)

        // 初始化 RecyclerView
        recyclerView = view.findViewById(IdRes.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)

        // 允许子类在完成基础初始化后进行其他配置
        onViewReady(view)

        // 统一的刷新入口
        refreshData()
    }

    /**
     * Call this only after onViewCreated, because submitModels uses the lateinit adapter and
     * requireContext throws when the fragment is detached. Each call builds a new list.
     */
    fun refreshData() {
        prepareData()
        val list = mutableListOf<ItemModel>()
        buildModels(list, requireContext())
        submitModels(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        var visible = true
        var scrollDistance = 0
        val threshold = 20

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Once hidden, downward scrolls are ignored; once shown, upward ones are ignored, so
            // each event fires once per direction change.
            if (dy > 0 && !visible) return
            if (dy < 0 && visible) return
            // A direction change discards distance gathered the other way. Example while visible:
            // dy values of 8, 8 and 8 sum to 8, 16 and 24; 24 reaches 20, so it hides, resets to 0
            // and posts float_button_hide.
            if (dy > 0 && scrollDistance < 0 || dy < 0 && scrollDistance > 0) {
                scrollDistance = 0
            }
            scrollDistance += dy
            if (scrollDistance >= threshold) {
                visible = false
                scrollDistance = 0
                EventBus.getDefault().post(AnalyticsEvent("float_button_hide", this@BaseListFragment))
            } else if (scrollDistance <= -threshold) {
                visible = true
                scrollDistance = 0
                EventBus.getDefault().post(AnalyticsEvent("float_button_show", this@BaseListFragment))
            }
        }
    }
}
