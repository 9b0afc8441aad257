/*
 * Drives the clean card from the shared CleanManager singleton: it shows the total size and the
 * current phase, and previews up to four apps from the clean list. bind registers a CleanManager
 * listener and an EventBus subscriber, and unbind removes both, so each bind needs a matching
 * unbind. Scan and clean callbacks refresh the totals and call updateCleanState, which either
 * sends taps to the usage access screen or fills the app preview. A "permission_request" event
 * rechecks access and starts a scan once access is granted.
 */
package com.caldazo.avengers.presenter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.view.PermissionActivity;

import java.util.List;

import base.BasePresenter;
import de.greenrobot.event.EventBus;
import model.AnalyticsEvent;
import model.ItemModel;
import res.DrawableRes;
import res.IdRes;
import res.StringIds;
import app.system.AppUtils;

public class CleanPresenter extends BasePresenter {

    /**
     * Callbacks from CleanManager; each rewrites the state line and the total, then redraws the
     * app preview because the clean list may have changed.
     */
    private final CleanManager.CleanListener cleanListener = new CleanManager.CleanListener() {
        @Override
        public void onScanned(long size) {
            finder.findChild(IdRes.clean_state).setTextRes(StringIds.clean_scanned);
            finder.findChild(IdRes.clean_total_value).setText(FormatHelper.formatSizeValue(size));
            finder.findChild(IdRes.clean_total_unit).setText(FormatHelper.getSizeUnit(size));
            updateCleanState();
        }

        @Override
        public void onCleaned(long size) {
            // The state line shows the size passed in, while the total is read again from the
            // manager, so the two numbers can differ.
            finder.findChild(IdRes.clean_state).setText(rootView.getContext()
                    .getString(StringIds.cleaned_prefix)
                    + FormatHelper.formatSize(size));
            long total = CleanManager.INSTANCE.getTotalSize();
            finder.findChild(IdRes.clean_total_value).setText(FormatHelper.formatSizeValue(total));
            finder.findChild(IdRes.clean_total_unit).setText(FormatHelper.getSizeUnit(total));
            updateCleanState();
        }
    };

    /**
     * Opens PermissionActivity with the usage access settings action as the "permission_name"
     * extra; the card leads here while access is missing.
     */
    private void openUsageSettings(View view) {
        Intent intent = new Intent(finder.getContext(), PermissionActivity.class);
        intent.putExtra("permission_name",
                android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        finder.getContext().startActivity(intent);
    }

    /**
     * With access granted the card is not clickable; an empty clean list hides the app row, and
     * otherwise the hint and tip are hidden and the first items fill the slots.
     */
    private void updateCleanState() {
        // Without usage access the card leads to the permission screen
        if (AppUtils.needsUsageStatsPermission(finder.getContext())) {
            rootView.setOnClickListener(v -> openUsageSettings(v));
            finder.find(IdRes.clean_apps).setVisibility(View.INVISIBLE);
        } else {
            rootView.setOnClickListener(null);
            List<CleanManager.CleanItem> items = CleanManager.INSTANCE.getCleanItems();
            if (items.isEmpty()) {
                finder.findChild(IdRes.clean_apps).setVisibility(View.INVISIBLE);
                return;
            }
            finder.findChild(IdRes.clean_apps).setVisibility(View.VISIBLE);
            finder.findChild(IdRes.clean_apps_hint).setVisibility(View.INVISIBLE);
            finder.find(IdRes.clean_tip_container).setVisibility(View.INVISIBLE);
            int[] iconIds = new int[]{
                    IdRes.clean_app_icon_1, IdRes.clean_app_icon_2, IdRes.clean_app_icon_3, IdRes.clean_app_icon_4
            };
            int[] sizeIds = new int[]{
                    IdRes.clean_app_size_1, IdRes.clean_app_size_2, IdRes.clean_app_size_3, IdRes.clean_app_size_4
            };
            // All four slots are hidden first, so slots left over from a longer earlier list do
            // not stay on screen.
            for (int id : iconIds) {
                finder.findChild(id).setVisibility(View.INVISIBLE);
            }
            for (int id : sizeIds) {
                finder.findChild(id).setVisibility(View.INVISIBLE);
            }

            // Show at most the first four apps
            PackageManager packageManager = rootView.getContext().getPackageManager();
            // Slot i shows item i: with 2 items, slots 1 and 2 are filled and 3 and 4 stay hidden.
            // A lookup that fails leaves its slot hidden and the loop goes on with the next item.
            for (int i = 0; i < items.size() && i < 4; i++) {
                try {
                    ApplicationInfo info = packageManager
                            .getApplicationInfo(items.get(i).getPackageName(),
                                    PackageManager.GET_META_DATA);
                    finder.findChild(iconIds[i]).setImageDrawable(info.loadIcon(packageManager));
                    finder.findChild(iconIds[i]).setVisibility(View.VISIBLE);
                    finder.findChild(sizeIds[i])
                            .setText(FormatHelper.formatSize(items.get(i).getSize()));
                    finder.findChild(sizeIds[i]).setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void bind(ItemModel item) {
        CleanManager cleanManager = CleanManager.INSTANCE;
        cleanManager.addListener(cleanListener);

        // Totals are drawn at once from the manager's current value, before any callback arrives.
        long totalSize = cleanManager.getTotalSize();
        finder.findChild(IdRes.clean_total_value).setText(FormatHelper.formatSizeValue(totalSize));
        finder.findChild(IdRes.clean_total_unit).setText(FormatHelper.getSizeUnit(totalSize));
        finder.findChild(IdRes.clean_total_title).setTextRes(StringIds.clean_total_label);
        finder.findChild(IdRes.clean_apps_desc).setTextRes(StringIds.clean_apps_label);
        finder.findChild(IdRes.clean_tip).setTextRes(StringIds.clean_tip_text);

        ThemeIcon bgIcon = rootView.findViewById(IdRes.clean_background);
        bgIcon.setImageResId(DrawableRes.ic_clean);

        // The state line follows the manager's current phase; INIT is shown the same way as
        // SCANNING.
        switch (cleanManager.getState()) {
            case INIT:
            case SCANNING:
                finder.findChild(IdRes.clean_state).setTextRes(StringIds.clean_scanning);
                break;
            case SCANNED:
                finder.findChild(IdRes.clean_state).setTextRes(StringIds.clean_scanned);
                break;
            case CLEANING:
                finder.findChild(IdRes.clean_state).setTextRes(StringIds.clean_cleaning);
                break;
            case CLEANED:
                String cleanedStr = rootView.getContext().getString(StringIds.cleaned_prefix) +
                        FormatHelper.formatSize(cleanManager.getCleanedSize());
                finder.findChild(IdRes.clean_state).setText(cleanedStr);
                break;
            default:
                break;
        }

        // Registration lets onEventMainThread receive AnalyticsEvent posts; unbind must
        // unregister, or the presenter stays subscribed.
        EventBus.getDefault().register(this);
        updateCleanState();
    }

    @Override
    protected void unbind() {
        CleanManager.INSTANCE.removeListener(cleanListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name, so it may
     * touch views. Only "permission_request" is handled, and a scan starts only once usage access
     * is no longer needed.
     */
    public void onEventMainThread(AnalyticsEvent event) {
        if (event.name.equals("permission_request")) {
            updateCleanState();
            if (!AppUtils.needsUsageStatsPermission(finder.getContext())) {
                CleanManager.INSTANCE.scan();
            }
        }
    }
}
