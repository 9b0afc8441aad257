/*
 * Makes the bound item open RamBoostActivity on click, with flags that start it in a new task and
 * clear any task it already belongs to.
 */
package com.caldazo.boat.presenter

import android.content.Intent
import base.BasePresenter
import com.caldazo.boat.activity.RamBoostActivity
import model.ItemModel

class RamBoostPresenter : BasePresenter() {
    override fun onBind(model: ItemModel) {
        view.setOnClickListener {
            val intent = Intent(host.context, RamBoostActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            host.context.startActivity(intent)
        }
    }
}
