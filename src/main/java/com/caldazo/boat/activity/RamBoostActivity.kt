/*
 * Shows how much memory is in use and a list of apps, then on a button tap clears running
 * processes while an animation counts the figure down to zero. onCreate builds the toolbar, the
 * list with its header row, reads or measures the memory size, and starts the ad and app loading.
 * The first tap moves the state from INIT to DONE, starts the clean-up coroutine and a five-second
 * rotation whose listeners scale the icon, redraw the size text each frame and, at the end,
 * replace the app rows with one result row. A tap after that leaves the screen.
 */
package com.caldazo.boat.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.floating.FloatingSettings
import boat.R
import com.caldazo.avengers.helper.FormatHelper
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.theme.ThemeTabToolbar
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.util.appInfo
import com.caldazo.walkr.util.cleanRunningProcess
import com.caldazo.walkr.view.WRecyclerView
import config.BoatConfig
import de.greenrobot.event.EventBus
import kotlinx.coroutines.launch
import model.AnalyticsEvent
import model.ItemModel
import base.BasePresenter
import mvp.AdLoader
import kotlin.math.max

/**
 * The view-type constants below are matched by RamBoostAdapter.createPresenter to choose each
 * row's layout and presenter.
 */
@SuppressLint("CI_StaticFieldLeak", "StaticFieldLeak")
class RamBoostActivity : ThemeActivity() {

    companion object {
        const val TYPE_HEADER = 666006
        const val TYPE_ITEM = 1020
        const val TYPE_TEXT = 1021
        const val TYPE_RESULT = 1022
        const val TYPE_AD = 2000
    }

    private val adapter = RamBoostAdapter()
    /**
     * Bytes shown on screen; it comes from the launching intent or from MemInfoManager, and the
     * countdown and result row both read it.
     */
    private var ramSize: Long = 0
    /**
     * Guards the clean button so the clean-up runs at most once per screen; DONE turns the button
     * into a back action.
     */
    private var state = State.INIT
    private lateinit var ramSizeView: ThemeTextView
    private lateinit var ramSizeUnit: ThemeTextView
    private lateinit var buttonClean: View
    /**
     * Stays null when loadAd finds no key for this package, so the result row then shows its
     * placeholder.
     */
    private var adContainer: ViewGroup? = null

    override fun getNavigationBarColor(): Int = ThemeManager.getInstance().getTextColor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra and a missing intent both leave 0, which makes the coroutine below
        // measure used memory.
        ramSize = if (intent != null) intent.getLongExtra("ram_boost_size", 0) else 0
        setContentView(R.layout.activity_ram_boost)

        findViewById<ThemeTabToolbar>(R.id.toolbar).bindViewPager(null, ThemeTabToolbar.DefaultTabProvider(getString(R.string.ram_boost)))

        findViewById<WRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@RamBoostActivity)
            adapter = this@RamBoostActivity.adapter
        }
        // The header row carries a 64dp size in data and 4 in param; the header stays when setData
        // later swaps the rows.
        adapter.addHeader(ItemModel(TYPE_HEADER).apply {
            data = UiUtils.dpToPx(64f, this@RamBoostActivity)
            param = 4
        })

        ramSizeView = findViewById(R.id.percent)
        ramSizeUnit = findViewById(R.id.unit)
        buttonClean = findViewById(R.id.button_clean)
        buttonClean.setOnClickListener { onCleanClick(it) }

        lifecycleScope.launch {
            if (ramSize == 0L) {
                ramSize = MemInfoManager.getUsedMemory()
            }
            ramSizeView.text = FormatHelper.formatSizeValue(ramSize.toDouble())
            ramSizeUnit.text = FormatHelper.getSizeUnit(ramSize.toDouble())
        }

        loadAd()
        loadApps()
    }

    /**
     * Clears processes off the main flow, refreshes the cached memory figures and records the
     * boost time. The state is already DONE from onCleanClick, so the assignment here repeats it.
     */
    private fun cleanRunningProcess() {
        lifecycleScope.launch {
            AppHelper.cleanRunningProcess(ThemeManager.getInstance().context)
            MemInfoManager.updateMemoryInfo(true)
            FloatingSettings.recordBoostTime()
            state = State.DONE
        }
    }

    /**
     * Wraps each app entry in a TYPE_ITEM row; if there are none, one TYPE_TEXT row is shown so
     * the list is not blank.
     */
    private fun loadApps() {
        lifecycleScope.launch {
            val list = ArrayList<ItemModel>()
            AppHelper.appInfo().forEach {
                list.add(ItemModel(TYPE_ITEM, it))
            }

            if (list.isNotEmpty()) {
                adapter.setData(list)
            } else {
                adapter.setData(listOf(ItemModel(TYPE_TEXT)))
            }
        }
    }

    /**
     * The state switches to DONE and the button is disabled before any work starts, so a quick
     * second tap is ignored. The animation end listener enables the button again.
     */
    private fun onCleanClick(v: View) {
        when (state) {
            State.INIT -> {
                state = State.DONE
                buttonClean.isEnabled = false
                cleanRunningProcess()
                startRotation()
            }
            State.DONE -> {
                onBackPressed()
            }
        }
    }

    private fun startRotation() {
        // 3600 degrees is ten full turns in 5000 ms. updateRamSizeText uses the same 5000 ms, so
        // the number reaches zero as the spin stops.
        ObjectAnimator.ofFloat(findViewById<View>(R.id.boost_rotate), "rotation", 0f, 3600f).apply {
            duration = 5000L
            addListener(animatorListener)
            addUpdateListener(updateListener)
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    /**
     * Scales the icon container on both axes together over 500 ms: 1.0 to 1.5 when shouldBig is
     * true, and 1.5 back to 1.0 when it is false.
     */
    private fun animateIconScale(shouldBig: Boolean) {
        val view: View = findViewById(R.id.boost_icon_container)
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", if (shouldBig) 1.0f else 1.5f, if (shouldBig) 1.5f else 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", if (shouldBig) 1.0f else 1.5f, if (shouldBig) 1.5f else 1.0f)
        AnimatorSet().run {
            duration = 500L
            interpolator = DecelerateInterpolator()
            play(scaleXAnimator).with(scaleYAnimator)
            start()
        }
    }

    private fun loadAd() {
        // The ad unit key depends on the package name. Any other package returns before a
        // container is made, so no ad is loaded.
        val key = when(packageName) {
            "com.example.captain" -> "YOUR_AD_UNIT_ID_CAPTAIN"
            "com.example.stark" -> "YOUR_AD_UNIT_ID_STARK"
            "com.example.hulk" -> "YOUR_AD_UNIT_ID_HULK"
            "com.example.floating.cpu.ram.monitor" -> "YOUR_AD_UNIT_ID_MONITOR"
            "com.example.floating.apps.assistive.touch" -> "YOUR_AD_UNIT_ID_ASSISTIVE_TOUCH"
            "com.example.vision" -> "YOUR_AD_UNIT_ID_VISION"
            "com.example.game.booster.lite" -> "YOUR_AD_UNIT_ID_GAME_BOOSTER"
            else -> return
        }

        // The ad loads into a detached container that is only attached later by
        // RamBoostResultPresenter.
        adContainer = FrameLayout(this)
        val itemModel = ItemModel(TYPE_AD).apply { data = key }
        AdLoader(adContainer).addPresenter(BoatConfig.bigAdPresenter).load(itemModel)
    }

    private fun updateRamSizeText(animation: ValueAnimator) {
        // The remaining fraction falls linearly with elapsed play time and is clamped at 0. For
        // example, at 2500 ms with ramSize of 800 MB the fraction is 0.5 and 400 MB is shown; past
        // 5000 ms it stays at 0.
        val fraction = max(1 - animation.currentPlayTime / 5000.0f, 0f)
        ramSizeView.text = FormatHelper.formatSizeValue((ramSize * fraction).toDouble())
        ramSizeUnit.text = FormatHelper.getSizeUnit((ramSize * fraction).toDouble())
    }

    private val updateListener = ValueAnimator.AnimatorUpdateListener { animation -> updateRamSizeText(animation) }

    private val animatorListener = object : AnimatorListenerAdapter() {

        // Shrinks the icon, swaps in the done icon and text, and replaces the app rows with one
        // TYPE_RESULT row carrying ramSize. It re-enables the button, now in DONE state, and posts
        // the completion analytics event.
        override fun onAnimationEnd(animation: Animator) {
            animateIconScale(false)
            findViewById<View>(R.id.boost_rotate).visibility = View.INVISIBLE
            findViewById<ThemeIcon>(R.id.boost_icon).setImageResId(R.drawable.ic_boost_done)
            ramSizeView.setText(R.string.boost_done)
            ramSizeUnit.visibility = View.GONE
            val list = ArrayList<ItemModel>()
            list.add(ItemModel(TYPE_RESULT).apply {
                data = ramSize
                // The container is handed to the result row only when its ad view is visible;
                // otherwise the row keeps its placeholder.
                if (adContainer?.findViewById<View>(R.id.ad_view)?.visibility == View.VISIBLE) {
                    extra = adContainer
                }
            })
            adapter.setData(list)
            buttonClean.isEnabled = true
            EventBus.getDefault().post(AnalyticsEvent("boost_complete", ramSize))
        }

        override fun onAnimationStart(animation: Animator) {
            animateIconScale(true)
            findViewById<View>(R.id.boost_rotate).visibility = View.VISIBLE
        }
    }

    class RamBoostAdapter : WRecyclerView.HeaderFooterAdapter() {

        /**
         * Each view type gets its own inflated layout and presenter. An unknown type gets a bare
         * View with no presenter.
         */
        override fun createPresenter(parent: ViewGroup, viewType: Int): AdLoader {
            return when (viewType) {
                TYPE_ITEM -> AdLoader(UiUtils.inflateInGroup<ViewGroup>(parent, R.layout.item_ram_boost_app)).addPresenter(RamBoostItemPresenter())
                TYPE_TEXT -> AdLoader(UiUtils.inflateInGroup<ViewGroup>(parent, R.layout.item_ram_boost_empty))
                TYPE_RESULT -> AdLoader(UiUtils.inflateInGroup<ViewGroup>(parent, R.layout.item_ram_boost_result)).addPresenter(RamBoostResultPresenter())
                TYPE_AD -> AdLoader(FrameLayout(parent.context)).addPresenter(BoatConfig.bigAdPresenter)
                else -> AdLoader(View(parent.context))
            }
        }

    }

    class RamBoostItemPresenter : BasePresenter() {
        override fun onBind(model: ItemModel) {
            // TYPE_ITEM rows are built in loadApps from AppHelper.appInfo(), so data holds an
            // AppHelper.AppInfo here.
            val info = model.data as AppHelper.AppInfo
            finder.find(R.id.app_icon).setImageDrawable(info.icon)
            finder.find(R.id.app_name).setText(info.label)
        }
    }

    class RamBoostResultPresenter : BasePresenter() {
        override fun onBind(model: ItemModel) {
            // This is the ad container attached in onAnimationEnd, or null when no ad was shown.
            val adContainer = model.extra as ViewGroup?

            if (adContainer != null) {
                finder.find(R.id.result_placeholder).hide()
                finder.find(R.id.ad_container).show()
                finder.find(R.id.ad_container).addView(adContainer)
            } else {
                finder.find(R.id.result_placeholder).show()
                finder.find(R.id.ad_container).hide()
            }

            val ram = model.data as Long

            // A positive size shows the title and the formatted value with its unit. Zero or less
            // hides both, keeps their space with INVISIBLE and shows the empty text instead.
            if (ram > 0) {
                finder.find(R.id.result_title).show()
                finder.find(R.id.result_size).show()
                finder.find(R.id.result_empty).setVisibility(View.INVISIBLE)
                finder.find(R.id.result_size).setText(FormatHelper.formatSizeValue(ram.toDouble()) + FormatHelper.getSizeUnit(ram.toDouble()))
            } else {
                finder.find(R.id.result_title).setVisibility(View.INVISIBLE)
                finder.find(R.id.result_size).setVisibility(View.INVISIBLE)
                finder.find(R.id.result_empty).show()
            }
        }
    }

    private enum class State {
        INIT, DONE
    }
}
