/*
 * Shows free memory, computed as total minus used, as a percentage on a progress bar and a label,
 * along with its size and the total size. onBind sets the three caption labels, registers a clean
 * listener and reads memory in a coroutine on the host's scope. Each clean result repeats the read
 * and rewrites the percent, the progress and the free size. The listener is removed in onUnbind.
 */
package com.caldazo.avengers.presenter

import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.avengers.manager.CleanManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.theme.ThemeProgressbar
import base.BasePresenter
import kotlinx.coroutines.launch
import res.IdRes
import res.StringIds
import model.ItemModel

class MemCleanSummaryPresenter : BasePresenter() {

    private val cleanListener = object : CleanManager.CleanListener {
        // Memory is read afresh rather than derived from the cleaned size, and the total label
        // keeps its bind-time text.
        override fun onCleaned(size: Long) {
            host.scope().launch {
                val total = MemInfoManager.getTotalMemory()
                val used = MemInfoManager.getUsedMemory()
                val mem = total - used
                // Worked example: total 8000 and used 6000 give free 2000, and 2000f / 8000 * 100
                // = 25.0, truncated to 25.
                val memScale = (mem.toFloat() / total * 100).toInt()
                rootView.findViewById<ThemeProgressbar>(IdRes.memProgress).setProgress(memScale)
                binder.id(IdRes.memPercent).text(memScale.toString())
                binder.id(IdRes.memValue).text(FormatHelper.formatSize(mem))
            }
        }
    }

    override fun onBind(model: ItemModel) {
        binder.id(IdRes.memPercentLabel)
                .setTextRes(StringIds.memPercentTitle)
        binder.id(IdRes.memTotalLabel)
                .setTextRes(StringIds.memTotalTitle)
        binder.id(IdRes.memValueLabel)
                .setTextRes(StringIds.memValueTitle)

        CleanManager.addListener(cleanListener)

        host.scope().launch {
            val total = MemInfoManager.getTotalMemory()
            val used = MemInfoManager.getUsedMemory()
            val mem = (total - used)
            val memScale = (mem.toFloat() / total * 100).toInt()
            rootView.findViewById<ThemeProgressbar>(IdRes.memProgress).setProgress(memScale)
            binder.id(IdRes.memPercent).text(memScale.toString())
            binder.id(IdRes.memTotal).text(FormatHelper.formatSize(total))
            binder.id(IdRes.memValue).text(FormatHelper.formatSize(mem))

        }
    }

    override fun onUnbind() {
        CleanManager.removeListener(cleanListener)
    }
}
