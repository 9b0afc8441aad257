/*
 * Shows a recycler list of memory boost items with a floating button beside it. onCreateView
 * inflates the recycler_view layout. onViewReady wires the float_button view to a
 * FloatButtonPresenter and a RamBoostPresenter through AdLoader, and buildModels appends models
 * picked by package name. buildDemo separately returns a fixed series of sample memory entries
 * scaled to the device's total memory, and onDestroyView only calls the parent.
 */
package com.caldazo.avengers.fragment

import mvp.AdLoader
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.caldazo.avengers.helper.MetricsDatabase
import com.caldazo.avengers.presenter.FloatButtonPresenter
import com.caldazo.boat.presenter.RamBoostPresenter
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.util.UiUtils
import model.ItemModel
import resources.R

/** 内存加速页面
 *
 *  presenter: 内存加速
 *
 **/
open class MemBoostFragment : BaseListFragment() {

    override fun onViewReady(view: View) {
        // The button is looked up in the view passed in, so it must exist in the inflated layout.
        // Both presenters are added before bind, which hands them an ItemModel of type 1000
        // carrying this fragment.
        val cleanButton = view.findViewById<View>(R.id.float_button)
        AdLoader(cleanButton)
            .addPresenter(FloatButtonPresenter())
            .addPresenter(RamBoostPresenter())
            .bind(ItemModel(1000, this))

        // itemPaddingPx comes from BaseListFragment, and the button gets a 22 dp bottom margin,
        // converted to pixels by UiUtils, only when it is zero. The cast needs the button's layout
        // params to be MarginLayoutParams, otherwise it throws ClassCastException.
        if (itemPaddingPx == 0) {
            val params = cleanButton.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = UiUtils.dpToPx(22f, view.context)
            // Setting the params back on the view makes it apply the new margin; changing the
            // object alone does not request a new layout.
            cleanButton.layoutParams = params
        }
    }

    /**
     * The package name decides both the contents and the order. For com.caldazo.captain a
     * type-2000 model comes first and 1050 is added. Other packages get four items starting with
     * 1030. Everything is appended after what the caller already put in models.
     */
    override fun buildModels(models: MutableList<ItemModel>, context: Context) {
        if (context.packageName == "com.caldazo.captain") {
            models.add(ItemModel(2000, "ca-app-pub-0000000000000000/0000000000"))
            models.add(ItemModel(1032))
            models.add(ItemModel(1050))
            models.add(ItemModel(1030))
            models.add(ItemModel(1031))
            models.add(ItemModel(1039))
        } else {
            models.add(ItemModel(1030))
            models.add(ItemModel(1032))
            models.add(ItemModel(1031))
            models.add(ItemModel(1039))
        }
    }

    /**
     * Builds 42 entries in a fixed order, each with 0 as the first argument and a fraction of
     * total memory as the second; the fractions range from about 0.23 to 0.45. toLong truncates
     * toward zero, so with a total of 8,000,000,000 the 0.25 entries become 2,000,000,000. Several
     * fractions have long decimal tails, so a product that lands just under a whole number loses
     * that last unit after truncation.
     */
    protected suspend fun buildDemo(): List<MetricsDatabase.MemoryEntry> {
        val list = mutableListOf<MetricsDatabase.MemoryEntry>()
        // The total is read once and turned into a Double, so each fraction is multiplied in
        // floating point before the result is converted back to Long.
        val total = MemInfoManager.getTotalMemory().toDouble()

        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.35).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.4).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.38).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.37).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.44999999999999996).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.4).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.32999999999999996).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.28).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.25).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.30000000000000004).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.31999999999999995).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.35).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.31000000000000005).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.4).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.37).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.32999999999999996).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.25).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.29000000000000004).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.22999999999999998).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.35).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.31000000000000005).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.4).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.44999999999999996).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.37).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.31999999999999995).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.35).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.32999999999999996).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.28).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.25).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.30000000000000004).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.31999999999999995).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.35).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.31000000000000005).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.4).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.37).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.32999999999999996).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.25).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.29000000000000004).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.22999999999999998).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.35).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.4).toLong()))
        list.add(MetricsDatabase.MemoryEntry(0, (total * 0.44999999999999996).toLong()))
        return list
    }

    /**
     * Inflates recycler_view into the container through UiUtils, not through the supplied
     * inflater.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return UiUtils.inflateInGroup(container, R.layout.recycler_view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
