/*
 * Shows the default mode's settings as fixed text. The container is cleared, the default-settings
 * layout is inflated into it, and then each label is set. No preference is read and no listener is
 * attached, so the row is display-only.
 */
package com.caldazo.avengers.presenter;

import android.view.ViewGroup;

import com.caldazo.walkr.util.UiUtils;

import res.IdRes;
import res.LayoutRes;
import res.StringIds;

public class ModeSettingsPresenter extends base.BasePresenter {

    @Override
    protected void bind(model.ItemModel model) {
        ViewGroup container = rootView.findViewById(IdRes.mode_container);
        container.removeAllViews();
        container.addView(UiUtils.inflateInGroup(container, LayoutRes.mode_default_settings));

        viewFinder.find(IdRes.wifi_text).setTextRes(StringIds.mode_switch_value);
        viewFinder.find(IdRes.bluetooth_text).setTextRes(StringIds.mode_switch_value);
        viewFinder.find(IdRes.haptic_text).setTextRes(StringIds.mode_switch_value);
        // 20 and 15 are the same numbers the custom mode uses as preference defaults.
        viewFinder.find(IdRes.brightness_text).setText("20");
        viewFinder.find(IdRes.timeout_text).setText("15s");
        viewFinder.find(IdRes.sound_text).setTextRes(StringIds.mode_switch_value);
    }
}
