package com.caldazo.avengers.fragment

import android.content.Context
import com.caldazo.avengers.MarvelApp
import model.ItemModel
import resources.R

/** 系统检测页面
 *
 **/
class ToolsFragment : BaseListFragment() {

    /**
     * Reads the package name from MarvelApp.instance, not from the context argument. The five
     * listed packages start with a type-2000 model, others start with 1070. Each later entry
     * passes a title string, a description string and a drawable.
     */
    override fun buildModels(models: MutableList<ItemModel>, context: Context) {
        when (MarvelApp.instance.packageName) {
            "com.caldazo.stark" -> {
                models.add(ItemModel(2000, "ca-app-pub-0000000000000000/0000000000"))
            }
            "com.caldazo.hulk" -> {
                models.add(ItemModel(2000, "ca-app-pub-0000000000000000/0000000000"))
            }
            "com.caldazo.captain" -> {
                models.add(ItemModel(2000, "ca-app-pub-0000000000000000/0000000000"))
            }
            "com.caldazo.game.booster.lite" ->{
                models.add(ItemModel(2000, "ca-app-pub-0000000000000000/0000000000"))
            }
            "com.caldazo.vision" -> {
                models.add(ItemModel(2000, "ca-app-pub-0000000000000000/0000000000"))
            }
        }
        models.add(ItemModel(1070))
        models.add(ItemModel(1072, R.string.thunder_system_temp, R.string.system_temp_desc, R.drawable.temperature_on))
        models.add(ItemModel(1071, R.string.thunder_webcam, R.string.webcam_desc, R.drawable.cameras_on))
        models.add(ItemModel(1073, R.string.thunder_audio, R.string.audio_desc, R.drawable.volume_on))
        models.add(ItemModel(1074, R.string.thunder_big_number, R.string.big_number_desc, R.drawable.screen_on))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
