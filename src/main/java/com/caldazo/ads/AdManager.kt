/*
 * Coordinates ad loading and display for the process: native ads inflated into a caller's parent
 * view, interstitial, rewarded-interstitial and reward ads cached in fields, and an app open ad
 * shown over a bound AdActivity. Requests made before the SDK initialization callback are queued
 * in pending lists and replayed by onSdkInitialized, so init must run before any queued work
 * proceeds. Loads and shows are gated by counters in shared preferences, keyed by unit id or ad
 * name, and cached ads are treated as usable for four hours after loading. The app open flow
 * starts in bindActivity, which registers lifecycle observers once and then shows a cached ad or
 * loads one, reporting through AdStateListener and ending with the activity's finishAd.
 */
package com.caldazo.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.ViewUtils
import com.google.android.gms.ads.nativead.NativeAd
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import x1.e_2

/**
 * One object holds every ad slot's state for the whole process. Limits and timestamps persist in
 * the "com_caldazo_ads" preferences, so they survive restarts.
 */
@SuppressLint("StaticFieldLeak", "VisibleForTests", "MissingPermission")
object AdManager : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Filled by preloadRewardAd's load callback and cleared by showRewardAd; rewardLoadTime stamps
     * the load for isRewardValid.
     */
    private var rewardAd: j2.b_2? = null
    private var rewardLoadTime: Long = 0

    /**
     * Set and cleared only by loadRewardedInterstitialAd's callbacks.
     */
    private var rewardedInterstitialAd: k2.a_2? = null

    /**
     * Unit ids waiting for SDK initialization; enqueue rejects a unit id already queued, so each
     * unit is loaded at most once on replay.
     */
    private var pendingRewardedInterstitialRequests = mutableListOf<UnitAdRequest>()
    private var pendingInterstitialRequests = mutableListOf<UnitAdRequest>()

    /**
     * interstitialLoadTime is the load moment used by isInterstitialValid; while valid,
     * loadInterstitialAd starts no new load.
     */
    private var interstitialAd: d2.a_2? = null
    private var interstitialLoadTime: Long = 0

    /**
     * Starts from ThemeManager's context until init replaces it with the application context.
     */
    private var appContext: Context = ThemeManager.getContext()
    /**
     * initialized makes init run once; sdkInitialized turns true only in onSdkInitialized and
     * decides whether load calls run or queue.
     */
    private val initialized = AtomicBoolean(false)
    private val sdkInitialized = AtomicBoolean(false)
    /**
     * Holds each caller's parent ViewGroup and listener until replay.
     */
    private var pendingNativeRequests = mutableListOf<NativeAdRequest>()

    /**
     * Checked before every app open show; returning false makes the flow finish the ad activity
     * immediately.
     */
    var adEnable: () -> Boolean = { true }
    var adActivityClass: Class<*>? = null

    private var appOpenAd: z1.a_2? = null
    private var currentActivity: AdActivity? = null
    private var appOpenLoadCallback: z1.a_2.a_3? = null
    private var appOpenLoadTime: Long = 0
    /**
     * Empty until the first bindActivity; once set, it marks that the lifecycle observers are
     * registered.
     */
    private var appOpenAdUnitId: String = ""
    /**
     * Passed to every app open load request.
     */
    private var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    /**
     * Set by the shown app open ad's e() override and cleared in its b() override; while true,
     * showAppOpenAd refuses to show and reloads instead.
     */
    private var rewardEarned = false
    var showing = false
    /**
     * Reset by bindActivity; when true, the load callbacks created in showOrLoadAppOpen neither
     * show nor finish anything.
     */
    var dismissed = false
    /**
     * Set when an app open show is requested before the SDK is ready; replayed once by
     * onSdkInitialized.
     */
    private var pendingShow = false
    var adStateListener: AdStateListener? = null
    private var pendingRewardRequests = mutableListOf<UnitAdRequest>()

    // 30次/每日
    private fun checkRewardShowLimit(adName: String): Boolean {
        // A 24-hour window opens at the first call after the stored day time is more than a day
        // old, including a fresh install where it is 0. Example: window opened at 09:00, call at
        // 20:00 with count 30 returns false; call next day at 09:01 resets the time to now and the
        // count to 0 and returns true. The count itself is raised by incrementRewardShowCount.
        val sp = appContext.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
        val dayTime = sp.getLong("${adName}_reward_show_day_time", 0)
        val now = System.currentTimeMillis()
        if (now - dayTime < TimeUnit.DAYS.toMillis(1)) {
            val dayCount = sp.getInt("${adName}_reward_show_day_count", 0)
            if (dayCount >= 30) return false
        } else {
            sp.edit().putLong("${adName}_reward_show_day_time", now).apply()
            sp.edit().putInt("${adName}_reward_show_day_count", 0).apply()
        }
        return true
    }

    // 30次/每日
    private fun checkRewardInterstitialShowLimit(adName: String): Boolean {
        // Same window rule as checkRewardShowLimit, but with its own keys, so the two daily counts
        // are independent.
        val name = adName
        val sp = appContext.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
        val dayTime = sp.getLong("${name}_reward_interstitial_show_day_time", 0)
        val now = System.currentTimeMillis()
        if (now - dayTime < TimeUnit.DAYS.toMillis(1)) {
            val dayCount = sp.getInt("${name}_reward_interstitial_show_day_count", 0)
            if (dayCount >= 30) return false
        } else {
            sp.edit().putLong("${name}_reward_interstitial_show_day_time", now).apply()
            sp.edit().putInt("${name}_reward_interstitial_show_day_count", 0).apply()
        }
        return true
    }

    /**
     * Keyed by unit id, matching the count read by checkRewardShowLimit.
     */
    private fun incrementRewardShowCount(adName: String) {
        val sp = appContext.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
        val dayCount = sp.getInt("${adName}_reward_show_day_count", 0)
        sp.edit().putInt("${adName}_reward_show_day_count", dayCount + 1).apply()
    }

    // Interstitial 和 Reward：每日最大30次
    private data class NativeAdRequest(
        val parent: ViewGroup,
        val unitId: String,
        val type: Int,
        val listener: x1.b_2
    )

    /**
     * Only the unit id is queued; on replay the load uses appContext.
     */
    private data class UnitAdRequest(val unitId: String)

    private fun onSdkInitialized(initStatus: c2.a_2) {
        /**
         * The flag is set before replay so the load calls below pass their queue check instead of
         * adding to the lists being iterated, which would throw ConcurrentModificationException.
         */
        sdkInitialized.set(true)
        pendingNativeRequests.forEach {
            loadNativeAd(appContext, it.parent, it.unitId, it.type, it.listener)
        }
        pendingRewardRequests.forEach {
            preloadRewardAd(appContext, it.unitId)
        }
        pendingRewardedInterstitialRequests.forEach {
            loadRewardedInterstitialAd(appContext, it.unitId)
        }
        pendingInterstitialRequests.forEach {
            loadInterstitialAd(it.unitId)
        }
        if (pendingShow) {
            showOrLoadAppOpen()
            pendingShow = false
        }
        /**
         * Lists are cleared only after every replay has run.
         */
        pendingNativeRequests.clear()
        pendingRewardRequests.clear()
        pendingRewardedInterstitialRequests.clear()
        pendingInterstitialRequests.clear()
    }

    fun init(context: Context) {
        // getAndSet makes only the first call take effect; a later call with another context is
        // ignored.
        if (initialized.getAndSet(true)) return
        appContext = context.applicationContext
        x1.k_2.a(appContext) {
            onSdkInitialized(it)
        }
    }

    /**
     * 3600_000 * 4 is 14,400,000 ms, four hours; an ad loaded at 10:00 counts as valid until just
     * before 14:00.
     */
    private fun isInterstitialValid(): Boolean {
        val time = Date().time - interstitialLoadTime
        return interstitialAd != null && time < 3600_000 * 4
    }

    /**
     * The parent is made visible only here, after loadNativeAd hid it and the ad has arrived.
     */
    private fun bindNativeAd(view: TemplateView, parent: ViewGroup, nativeAd: NativeAd) {
        view.setNativeAd(nativeAd)
        parent.visibility = View.VISIBLE
        parent.addView(view)
    }

    /**
     * Only the first call stores the unit id and registers callbacks, so later calls keep the
     * first unit id; every call replaces currentActivity, clears dismissed and starts the show
     * flow.
     */
    fun bindActivity(activity: AdActivity, adUnitId: String) {
        if (appOpenAdUnitId.isEmpty()) {
            appOpenAdUnitId = adUnitId
            activity.application.registerActivityLifecycleCallbacks(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
        currentActivity = activity
        dismissed = false
        showOrLoadAppOpen()
    }

    /**
     * Same four-hour window as isInterstitialValid, measured from appOpenLoadTime.
     */
    private fun isAppOpenValid(): Boolean {
        val time = Date().time - appOpenLoadTime
        return appOpenAd != null && time < 3600_000 * 4
    }

    /**
     * from ActivityLifecycleCallbacks
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    /**
     * These activity callbacks are registered by bindActivity but do nothing; currentActivity
     * changes only through bindActivity.
     */
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * from DefaultLifecycleObserver
     */
    override fun onCreate(owner: LifecycleOwner) {}
    override fun onStart(owner: LifecycleOwner) {}
    override fun onResume(owner: LifecycleOwner) {}
    /**
     * Registered on ProcessLifecycleOwner, so this runs when the whole process leaves the
     * foreground, not for each activity.
     */
    override fun onPause(owner: LifecycleOwner) {
        showing = false
        adStateListener?.onAdPaused()
    }

    override fun onStop(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}

    /**
     * Replaces appOpenLoadCallback and only caches the result; nothing is shown when this load
     * completes, and a failure leaves appOpenAd unchanged.
     */
    private fun loadAppOpenAd() {
        appOpenLoadCallback = object : z1.a_2.a_3() {
            override fun b(ad: z1.a_2) {
                appOpenAd = ad
                appOpenLoadTime = Date().time
            }

            override fun a(adError: x1.i_2) {

            }
        }
        val request = e_2.a_2().c()
        z1.a_2.a(appContext, appOpenAdUnitId, request, orientation, appOpenLoadCallback!!)
    }

    /**
     * show the app open ad if one is loaded, otherwise load one and show it once loaded.
     */
    private fun showOrLoadAppOpen() {
        // Order matters: the enable switch wins over everything, then an uninitialized SDK defers
        // the request, then a valid cached ad is shown without loading.
        if (!adEnable()) {
            currentActivity?.finishAd()
            return
        }
        if (!sdkInitialized.get()) {
            pendingShow = true
            return
        }
        if (isAppOpenValid()) {
            showAppOpenAd()
            return
        }
        // This load shows the ad as soon as it arrives, or finishes the activity on failure,
        // unless the activity was dismissed meanwhile.
        appOpenLoadCallback = object : z1.a_2.a_3() {
            override fun b(ad: z1.a_2) {
                appOpenAd = ad
                appOpenLoadTime = Date().time
                if (dismissed) return
                showAppOpenAd()
            }

            override fun a(adError: x1.i_2) {
                if (dismissed) return
                currentActivity?.finishAd()
            }
        }
        val request = e_2.a_2().c()
        z1.a_2.a(appContext, appOpenAdUnitId, request, orientation, appOpenLoadCallback!!)
    }

    /**
     * check app open request limit.
     */
    private fun checkAppOpenRequestLimit(): Boolean {
        // Allows at most 30 shows per 24-hour window and at least one minute between them.
        // Example: last at 10:00:00, a call at 10:00:40 returns false; at 10:01:05 with count 5 it
        // stores 6 and returns true. A new window starts the count at 1.
        val sp = appContext.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
        val timeLast = sp.getLong("key_open_ad_last_request_time", 0)
        val dayTime = sp.getLong("key_open_ad_day_request_time", 0)
        val now = System.currentTimeMillis()
        if (now - dayTime < TimeUnit.DAYS.toMillis(1)) {
            val dayCount = sp.getInt("key_open_ad_day_request_count", 0)
            if (dayCount >= 30) return false
            if ((now - timeLast) < TimeUnit.MINUTES.toMillis(1)) return false
            sp.edit().putLong("key_open_ad_last_request_time", now).apply()
            sp.edit().putInt("key_open_ad_day_request_count", dayCount + 1).apply()
        } else {
            sp.edit().putLong("key_open_ad_last_request_time", now).apply()
            sp.edit().putLong("key_open_ad_day_request_time", now).apply()
            sp.edit().putInt("key_open_ad_day_request_count", 1).apply()
        }
        return true
    }

    private fun showAppOpenAd() {
        // prepareAd runs before any check, so every path below later meets a finishAd.
        currentActivity?.prepareAd()
        if (!adEnable()) {
            showing = false
            adStateListener?.onAdHidden()
            currentActivity?.finishAd()
            return
        }
        // If the app open ad is already showing, do not show the ad again.
        if (rewardEarned || !isAppOpenValid()) {
            // A stale or empty cache, or a pending rewardEarned, hides the state, finishes the
            // activity and starts a fresh load for the next bind.
            showing = false
            adStateListener?.onAdHidden()
            currentActivity?.finishAd()
            loadAppOpenAd()
        } else {
            // A true result has already used up one slot of the daily and per-minute limits.
            if (!checkAppOpenRequestLimit()) {
                showing = false
                adStateListener?.onAdHidden()
                currentActivity?.finishAd()
                return
            }
            // The b() override drops the used ad, clears rewardEarned and reloads; c() only
            // finishes the activity and keeps appOpenAd.
            appOpenAd!!.b(object : x1.h_2() {
                override fun b() {
                    currentActivity?.finishAd()
                    appOpenAd = null
                    rewardEarned = false
                    loadAppOpenAd()
                }

                override fun e() {
                    rewardEarned = true
                }

                override fun c(error: x1.a_2) {
                    currentActivity?.finishAd()
                }
            })
            // currentActivity is non-null here because this path is reached only through
            // bindActivity, directly or through the pendingShow it queued.
            appOpenAd!!.c(currentActivity!!)
            showing = true
            adStateListener?.onAdShowed()
        }
    }

    /**
     * Per unit id: at most 30 requests per day and 6 (3 * 2) per 10-minute window. The window
     * anchor moves only when a window expires, so it is fixed from its first request. Example:
     * first at 12:00 stores count 1; five more by 12:08 reach 6; a request at 12:09 returns false;
     * one at 12:11 opens a new window. These keys match the interstitial limiter's, so a unit id
     * used for both shares counters.
     */
    private fun checkNativeRequestLimit(context: Context, unitId: String): Boolean {
        val sp = context.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
        val durationLast = sp.getLong("${unitId}_last_request_time", 0)
        val durationCount = sp.getInt("${unitId}_request_duration_count", 0)
        val dayTime = sp.getLong("${unitId}_request_day_time", 0)
        val dayCount = sp.getInt("${unitId}_request_day_count", 0)
        val now = System.currentTimeMillis()
        if (now - dayTime < TimeUnit.DAYS.toMillis(1)) {
            if (dayCount >= 30) return false
            if ((now - durationLast) < TimeUnit.MINUTES.toMillis(10)) {
                if (durationCount >= 3 * 2) return false
                sp.edit().putInt("${unitId}_request_duration_count", durationCount + 1).apply()
            } else {
                sp.edit().putLong("${unitId}_last_request_time", now).apply()
                sp.edit().putInt("${unitId}_request_duration_count", 1).apply()
            }
            sp.edit().putInt("${unitId}_request_day_count", dayCount + 1).apply()
        } else {
            sp.edit().putLong("${unitId}_last_request_time", now).apply()
            sp.edit().putLong("${unitId}_request_day_time", now).apply()
            sp.edit().putInt("${unitId}_request_duration_count", 1).apply()
            sp.edit().putInt("${unitId}_request_day_count", 1).apply()
        }
        return true
    }

    /**
     * Same scheme as checkNativeRequestLimit, but with a 5-minute window capped at 12 (3 * 4)
     * requests, still 30 per day.
     */
    private fun checkInterstitialRequestLimit(unitId: String): Boolean {
        val sp = appContext.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
        val durationLast = sp.getLong("${unitId}_last_request_time", 0)
        val durationCount = sp.getInt("${unitId}_request_duration_count", 0)
        val dayTime = sp.getLong("${unitId}_request_day_time", 0)
        val dayCount = sp.getInt("${unitId}_request_day_count", 0)
        val now = System.currentTimeMillis()
        if (now - dayTime < TimeUnit.DAYS.toMillis(1)) {
            if (dayCount >= 30) return false
            if ((now - durationLast) < TimeUnit.MINUTES.toMillis(5)) {
                if (durationCount >= 3 * 4) return false
                sp.edit().putInt("${unitId}_request_duration_count", durationCount + 1).apply()
            } else {
                sp.edit().putLong("${unitId}_last_request_time", now).apply()
                sp.edit().putInt("${unitId}_request_duration_count", 1).apply()
            }
            sp.edit().putInt("${unitId}_request_day_count", dayCount + 1).apply()
        } else {
            sp.edit().putLong("${unitId}_last_request_time", now).apply()
            sp.edit().putLong("${unitId}_request_day_time", now).apply()
            sp.edit().putInt("${unitId}_request_duration_count", 1).apply()
            sp.edit().putInt("${unitId}_request_day_count", 1).apply()
        }
        return true
    }

    /**
     * load a native ad into parent, subject to the request limits.
     */
    fun loadNativeAd(context: Context, parent: ViewGroup, unitId: String, type: Int, listener: x1.b_2) {
        // Queued requests keep their parent but drop context; replay inflates with appContext.
        if (!sdkInitialized.get()) {
            pendingNativeRequests.add(NativeAdRequest(parent, unitId, type, listener))
            return
        }
        // A refused request leaves the parent's views and visibility untouched.
        if (!checkNativeRequestLimit(context, unitId)) return
        // The parent stays hidden if the load never succeeds, since only bindNativeAd makes it
        // visible.
        parent.removeAllViews()
        parent.visibility = View.GONE
        // Type 2 selects the medium layout; any other value gets the small one.
        val layout = if (type == 2) R.layout.native_ad_medium else R.layout.native_ad_small
        val templateView = ViewUtils.inflate(context, layout) as TemplateView
        // The lambda receives the loaded NativeAd and binds it into the inflated template;
        // listener goes into the same builder chain.
        x1.d_2.a_2(context, unitId).c {
            bindNativeAd(templateView, parent, it)
        }.e(listener).a().a(e_2.a_2().c())
    }

    fun loadInterstitialAd(unitId: String) {
        if (!sdkInitialized.get()) {
            // A unit id already queued is not queued twice.
            if (pendingInterstitialRequests.find { it.unitId == unitId } != null) return
            pendingInterstitialRequests.add(UnitAdRequest(unitId))
            return
        }
        if (isInterstitialValid()) return
        // A cached ad still inside its four-hour window stops the load before the limiter runs, so
        // it uses no limit slot.
        if (!checkInterstitialRequestLimit(unitId)) return
        val adRequest = e_2.a_2().c()
        d2.a_2.a(appContext, unitId, adRequest, object : d2.b_2() {
            override fun a(adError: x1.i_2) {
                interstitialAd = null
            }

            override fun b(ad: d2.a_2) {
                interstitialAd = ad
                interstitialLoadTime = Date().time
            }
        })
    }

    fun loadRewardedInterstitialAd(context: Context, unitId: String) {
        if (!sdkInitialized.get()) {
            if (pendingRewardedInterstitialRequests.find { it.unitId == unitId } != null) return
            pendingRewardedInterstitialRequests.add(UnitAdRequest(unitId))
            return
        }
        // Gated by the daily show window, not a request limiter, and no cached ad is checked, so
        // each call loads again and a success replaces the stored ad.
        if (!checkRewardInterstitialShowLimit(unitId)) return
        val adRequest = e_2.a_2().c()
        k2.a_2.a(context, unitId, adRequest, object : k2.b_2() {
            override fun a(error: x1.i_2) {
                rewardedInterstitialAd = null
            }

            override fun b(ad: k2.a_2) {
                rewardedInterstitialAd = ad
            }
        })
    }

    fun isRewardValid(): Boolean {
        val time = Date().time - rewardLoadTime
        // Four hours from rewardLoadTime, as for the other cached ads.
        return rewardAd != null && time < 3600_000 * 4
    }

    fun preloadRewardAd(context: Context, unitId: String) {
        if (!sdkInitialized.get()) {
            if (pendingRewardRequests.find { it.unitId == unitId } != null) return
            pendingRewardRequests.add(UnitAdRequest(unitId))
            return
        }
        // No cache check: each allowed call loads again and overwrites rewardAd on success, and a
        // failure clears it.
        if (!checkRewardShowLimit(unitId)) return
        val adRequest = e_2.a_2().c()
        j2.b_2.b(context, unitId, adRequest, object : j2.c_2() {
            override fun a(loadAdError: x1.i_2) {
                rewardAd = null
            }

            override fun b(reward: j2.b_2) {
                rewardAd = reward
                rewardLoadTime = Date().time
            }
        })
    }

    // 五分钟以内已经弹出过激励广告则不再弹
    fun isRewardCooldownOver(name: String): Boolean {
        val last = appContext.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
            .getLong("${name}_reward_show_last_time", 0)
        // Strictly more than 300,000 ms must have passed; an ad name never shown reads 0 and
        // always passes.
        return System.currentTimeMillis() - last > 1000 * 60 * 5
    }

    /**
     * show the already preloaded reward ad.
     */
    fun showRewardAd(activity: Activity, adName: String, listener: RewardListener) {
        // With no preloaded ad nothing is shown and the listener gets no callback.
        if (!isRewardCooldownOver(adName)) {
            listener.onCooldown()
            return
        }
        val reward = rewardAd
        if (reward != null) {
            // The unit id is read before showing so the daily count is charged to the unit that
            // served the ad.
            val adUnitId = reward.a()
            reward.c(activity) { result ->
                onRewardAdDismissed(adName, adUnitId, listener, result)
            }
        }
        // Cleared whether or not an ad was shown, so each preload is shown at most once.
        rewardAd = null
    }

    /**
     * request a reward ad and show it once loaded.
     */
    fun requestRewardAd(activity: Activity, unitId: String, adName: String, listener: RewardListener) {
        // Cooldown is keyed by adName, the daily limit by unitId; each refusal has its own
        // listener callback.
        if (!isRewardCooldownOver(adName)) {
            listener.onCooldown()
            return
        }
        if (!checkRewardShowLimit(unitId)) {
            listener.onLimitReached()
            return
        }
        val adRequest = e_2.a_2().c()
        j2.b_2.b(activity, unitId, adRequest, object : j2.c_2() {
            override fun a(loadAdError: x1.i_2) {
                listener.onLoadFailed()
            }

            override fun b(reward: j2.b_2) {
                // The ad is shown right after onLoaded, using the same activity that requested it.
                listener.onLoaded()
                reward.c(activity) { result ->
                    onRewardFlowDismissed(adName, unitId, listener, result)
                }
            }
        })
    }

    private fun onRewardAdDismissed(
        adName: String,
        unitId: String,
        listener: RewardListener,
        result: j2.a_2
    ) {
        // Records the cooldown time under adName and raises the daily count under the unit id
        // before telling the listener.
        saveRewardShowTime(adName)
        incrementRewardShowCount(unitId)
        listener.onRewarded()
    }

    private fun onRewardFlowDismissed(
        adName: String,
        requestUnitId: String,
        listener: RewardListener,
        result: j2.a_2
    ) {
        // Same bookkeeping as onRewardAdDismissed, charged to the requested unit id.
        saveRewardShowTime(adName)
        incrementRewardShowCount(requestUnitId)
        listener.onRewarded()
    }

    private fun saveRewardShowTime(adName: String) {
        val sp = appContext.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE)
        // Read by isRewardCooldownOver to enforce the five-minute gap.
        sp.edit().putLong("${adName}_reward_show_last_time", System.currentTimeMillis()).apply()
    }

    /**
     * ad show state listener
     */
    interface AdStateListener {
        /**
         * onAdShowed follows a shown app open ad, onAdHidden follows each path in showAppOpenAd
         * that finishes without showing, and onAdPaused comes from the process onPause.
         */
        fun onAdShowed()
        fun onAdHidden()
        fun onAdPaused()
    }
}
