/*
 * Fills the list with seven item models whose order depends on the app's package name. buildModels
 * holds all the logic, and onDestroyView only calls the parent.
 */
package com.caldazo.avengers.fragment

import android.content.Context
import model.ItemModel

/** 超能力项界面
 *
 *
 **/
open class HeroToolsFragment : BaseListFragment() {

    override fun buildModels(models: MutableList<ItemModel>, context: Context) {
        // The if is used as an expression. Each branch appends six models and yields a seventh as
        // its value, so hulk and thor end on 1203 while every other package ends on 1206.
        val titleModel = if (context.packageName == "com.caldazo.hulk" || context.packageName =="com.caldazo.thor") {
             models.add(ItemModel(1206))
             models.add(ItemModel(1204))
             models.add(ItemModel(1205))
             models.add(ItemModel(1200))
             models.add(ItemModel(1201))
             models.add(ItemModel(1202))
             ItemModel(1203)
        } else if (context.packageName == "com.caldazo.captain" || context.packageName == "com.caldazo.vision" || context.packageName == "com.caldazo.hawkeye") {
            models.add(ItemModel(1202))
            models.add(ItemModel(1203))
            models.add(ItemModel(1205))
            models.add(ItemModel(1200))
            models.add(ItemModel(1201))
            models.add(ItemModel(1204))
            ItemModel(1206)
        } else{
            models.add(ItemModel(1205))
	     models.add(ItemModel(1200))
             models.add(ItemModel(1201))
             models.add(ItemModel(1202))
             models.add(ItemModel(1203))
             models.add(ItemModel(1204))
             ItemModel(1206)
        }
        // Appending the yielded model here keeps it last in every branch.
        models.add(titleModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
