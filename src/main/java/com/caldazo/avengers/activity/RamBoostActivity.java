/*
 * Screen that shows an amount of memory to free, lists what is running, and runs a boost when its
 * button is pressed. onCreate takes the size from the "ram_boost_size" extra or estimates it,
 * fills the list through loadRunningAppsLegacy before Android N or loadRunningTasks from N on, and
 * may prepare an ad container. A click in INIT starts cleanRunningProcess in a background task and
 * a 5 second rotation whose update listener counts the displayed size down. When the rotation
 * ends, the list becomes a single done card, and the re-enabled button, now in DONE, leaves the
 * screen.
 */
package com.caldazo.avengers.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.caldazo.walkr.util.UiUtils;
import common.app.res.R;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.adapter.ModelAdapter;
import app.floating.FloatingSettings;
import model.AnalyticsEvent;
import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.manager.ProcessManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.SystemUtils;
import com.caldazo.walkr.presenter.AdPresenter;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.theme.ThemeTabToolbar;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.AppHelper;
import com.caldazo.walkr.util.AppHelperCleanRunningProcessKt;
import com.caldazo.walkr.util.PreferenceStore;
import com.caldazo.walkr.view.WRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RamBoostActivity extends BaseThemeActivity {

    private ThemeTextView sizeText;
    private ThemeTextView unitText;
    /**
     * Size shown in the header and counted down during the animation; 0 until onCreate reads or
     * estimates it.
     */
    private long boostSize = 0L;
    protected ModelAdapter adapter;
    /**
     * Created only by loadBigAd for a listed package name; stays null otherwise, which the
     * animation end listener checks.
     */
    private ViewGroup container;
    private View button;
    /**
     * INIT until the first button click; in DONE the next click leaves the screen.
     */
    private State state = State.INIT;

    private enum State {
        INIT,
        DONE
    }

    private void startBoost() {
        // doInBackground returns boostSize as it was. onPostExecute, on the main thread, sets the
        // boost flag, records the boost time and marks the state DONE.
        SystemUtils.executeAsync(new AsyncTask<Void, Void, Long>() {
            protected Long doInBackground(Void[] params) {
                AppHelperCleanRunningProcessKt.cleanRunningProcess(AppHelper.INSTANCE, BaseApplication.getInstance().getApplicationContext());
                return boostSize;
            }

            @Override
            protected void onPostExecute(Long result) {
                MemoryManager.setBoostFlag(true);
                FloatingSettings.INSTANCE.recordBoostTime();
                state = State.DONE;
            }
        }, new Void[0]);
    }

    /**
     * Attached to the rotation animator. Start enlarges the icon container and shows the rotating
     * view; end restores the icon, switches to the done icon and text, hides the unit and replaces
     * the list.
     */
    Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animateIcon(false);
            findViewById(R.id.rotate_view).setVisibility(View.INVISIBLE);
            ((ThemeIcon) findViewById(R.id.boost_icon)).setImageResId(R.drawable.ic_boost_done);
            sizeText.setText(R.string.boost_done);
            unitText.setVisibility(View.GONE);
            List<MarvelModel> list = new ArrayList<>();
            // The done card carries boostSize, the size shown before the countdown, not the
            // counted-down value.
            MarvelModel marvelModel = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_DONE);
            marvelModel.data = boostSize;

            // Attach the ad container only when an ad was actually loaded into it
            if (container != null) {
                View adView = container.findViewById(R.id.ad_container);
                if (adView != null && adView.getVisibility() == View.VISIBLE) {
                    marvelModel.view = container;
                }
            }
            list.add(marvelModel);
            // Replaces the running-app rows with this single done card.
            adapter.updateList(list);

            // Re-enabled only here, after the 5 second animation; since state is already DONE, a
            // press now calls onBackPressed.
            button.setEnabled(true);
            EventBus.getDefault().post(new AnalyticsEvent("boost_complete", boostSize));
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animateIcon(true);
            findViewById(R.id.rotate_view).setVisibility(View.VISIBLE);
        }
    };

    ValueAnimator.AnimatorUpdateListener updateListener = animation -> updateSizeText(animation);

    // Counts the displayed size down to zero over the 5 second animation
    private void updateSizeText(ValueAnimator animation) {
        // This is linear in play time even though the rotation uses an accelerate-decelerate
        // interpolator. For example, boostSize 800 at 1250 ms gives fraction 0.75 and shows 600;
        // past 5000 ms the max clamps it to 0.
        float fraction = Math.max(1 - animation.getCurrentPlayTime() / 5000.f, 0);
        sizeText.setText(FormatHelper.formatSizeValue(boostSize * fraction));
        unitText.setText(FormatHelper.getSizeUnit(boostSize * fraction));
    }

    private void handleButtonClick(View v) {
        switch (state) {
            case INIT:
                // Set to DONE right away, so a later click leaves the screen; the button stays
                // disabled until the animation end listener re-enables it.
                state = State.DONE;
                button.setEnabled(false);
                startBoost();
                startRotationAnimation();
                break;
            case DONE:
                onBackPressed();
                break;
        }
    }

    private void loadRunningTasks() {
        List<MarvelModel> list = new ArrayList<>();
        // Packages in this saved whitelist are still listed, flagged as whitelisted rather than
        // left out.
        Set<String> whitelist = PreferenceStore.INSTANCE.getStringSet("KEY_CLEAN_WHITELIST");
        for (ProcessManager.ProcessEntry entry : ProcessManager.getInstance().getEntries()) {
            MarvelModel.ModelDetail detail = new MarvelModel.ModelDetail();
            detail.icon = entry.icon;
            detail.label = entry.label;
            detail.whitelisted = whitelist.contains(entry.packageName);
            MarvelModel item = new MarvelModel(MarvelModel.ModelType.RUNNING_TASKS_AFTER_N);
            item.data = detail;
            list.add(item);
        }
        // With no entries, a single RAM_BOOST_NO_NEED card is shown instead of an empty list.
        if (!list.isEmpty()) {
            adapter.updateList(list);
        } else {
            adapter.updateList(java.util.Collections.singletonList(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_NO_NEED)));
        }
    }

    private void loadRunningAppsLegacy() {
        List<MarvelModel> list = new ArrayList<>();
        List<MarvelModel.ModelDetail> appInfos = new ArrayList<>();
        PackageManager pm = this.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo run : AppHelper.INSTANCE.runningProcesses(this)) {
            try {
                // If any step here throws, such as getApplicationInfo for a package that cannot be
                // found, only this process is skipped.
                String packageName = AppHelper.INSTANCE.packageNameOf(run.processName);
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Merge processes that belong to the same package
                boolean exist = false;
                // Linear search by package name; a later process of a known package only adds its
                // memory, so the icon and label come from the first process seen.
                for (MarvelModel.ModelDetail detail : appInfos) {
                    if (detail.packageName.equals(packageName)) {
                        exist = true;
                        detail.size += SystemUtils.getProcessMemory(this, run);
                        break;
                    }
                }
                if (!exist) {
                    MarvelModel.ModelDetail detail = new MarvelModel.ModelDetail();
                    detail.icon = ai.loadIcon(pm);
                    detail.label = (String) ai.loadLabel(pm);
                    detail.size = SystemUtils.getProcessMemory(this, run);
                    detail.packageName = packageName;
                    appInfos.add(detail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Insert sorted by memory size, largest first
        for (MarvelModel.ModelDetail appInfo : appInfos) {
            MarvelModel model = new MarvelModel(MarvelModel.ModelType.RUNNING_TASKS);
            model.data = appInfo;
            boolean added = false;
            // Insertion sort: the new row goes before the first row with a smaller size, so sizes
            // 30, 50, 40 give [50, 40, 30], and equal sizes keep their arrival order.
            for (int index = 0; index < list.size(); index++) {
                MarvelModel oldModel = list.get(index);
                MarvelModel.ModelDetail item = (MarvelModel.ModelDetail) oldModel.data;
                if (appInfo.size > item.size) {
                    list.add(index, model);
                    added = true;
                    break;
                }
            }
            // Not larger than any row so far, so it goes at the end.
            if (!added) {
                list.add(model);
            }
        }
        if (!list.isEmpty()) {
            adapter.updateList(list);
        } else {
            adapter.updateList(java.util.Collections.singletonList(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_NO_NEED)));
        }
    }

    private void startRotationAnimation() {
        // Ten full turns (0 to 3600 degrees) over 5000 ms, the same duration that updateSizeText
        // divides by.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(findViewById(R.id.rotate_view),
                "rotation", 0f, 3600f);
        rotationAnimator.setDuration(5000);
        rotationAnimator.addListener(animatorListener);
        rotationAnimator.addUpdateListener(updateListener);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimator.start();
    }

    /**
     * With true the icon container grows from 1.0 to 1.5 scale; with false it returns from 1.5 to
     * 1.0, on both axes together over 500 ms.
     */
    private void animateIcon(boolean shrink) {
        View view = findViewById(R.id.icon_container);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", shrink ? 1.0f : 1.5f, shrink ? 1.5f : 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", shrink ? 1.0f : 1.5f, shrink ? 1.5f : 1.0f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }

    private void loadBigAd() {
        String adId;
        // Only the listed package names map to an ad unit id; any other package returns early,
        // leaving container null so no ad is attached.
        switch (getPackageName()) {
            case "com.example.stark":
                adId = "YOUR_STARK_AD_UNIT_ID";
                break;
            case "com.example.vision":
                adId = "YOUR_VISION_AD_UNIT_ID";
                break;
            case "com.example.hulk":
                adId = "YOUR_HULK_AD_UNIT_ID";
                break;
            case "com.example.captain":
                adId = "YOUR_CAPTAIN_AD_UNIT_ID";
                break;
            case "com.example.game.booster.lite":
                adId = "YOUR_GAME_BOOSTER_LITE_AD_UNIT_ID";
                break;
            default:
                return;
        }
        // The presenter binds the ad model into this detached container; the animation end
        // listener shows it only if its ad_container child is visible.
        container = new FrameLayout(this);
        MarvelModel model = new MarvelModel(MarvelModel.ModelType.COMMON_BIG_AD);
        model.data = adId;
        AdPresenter presenter = new AdPresenter(container);
        presenter.setInfo(BaseApplication.getInstance().createInfo());
        presenter.bind(model);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // The extra defaults to 0 when absent, which triggers the estimate below.
            boostSize = getIntent().getLongExtra("ram_boost_size", 0);
        }
        if (boostSize == 0) {
            // From Android N the estimate is MemoryManager.getTotalMemory; earlier it is the sum
            // of every running process's memory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boostSize = MemoryManager.getTotalMemory(this);
            } else {
                for (ActivityManager.RunningAppProcessInfo run : AppHelper.INSTANCE.runningProcesses(this)) {
                    boostSize += SystemUtils.getProcessMemory(this, run);
                }
            }
        }
        setContentView(R.layout.activity_ram_boost_legacy);
        ((ThemeTabToolbar) findViewById(R.id.toolbar)).bindViewPager(null,
                new ThemeTabToolbar.DefaultTabProvider(getString(R.string.ram_boost)));

        adapter = new ModelAdapter();
        WRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        MarvelModel marvelModel = new MarvelModel(MarvelModel.ModelType.COMMON_DIVIDER);
        // A 64dp divider header above the list rows.
        marvelModel.data = UiUtils.dpToPx(64.0f, this);
        adapter.addHeader(marvelModel);

        sizeText = findViewById(R.id.size_text);
        unitText = findViewById(R.id.unit_text);
        button = findViewById(R.id.boost_button);
        sizeText.setText(FormatHelper.formatSizeValue(boostSize));
        unitText.setText(FormatHelper.getSizeUnit(boostSize));

        button.setOnClickListener(v -> handleButtonClick(v));

        // Sets up container before any click can start the animation whose end listener reads it.
        loadBigAd();
        // Picks the list source by SDK level, matching the size estimate above: per-package memory
        // before N, ProcessManager entries from N on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            loadRunningAppsLegacy();
        } else {
            loadRunningTasks();
        }
    }

    @Override
    public int getThemeId() {
        return ThemeManager.getInstance().getCurrentThemeId();
    }
}
