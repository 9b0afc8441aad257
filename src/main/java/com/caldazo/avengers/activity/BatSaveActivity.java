/*
 * Shows a fixed list of seven rows: the battery card, the charging card carrying the device's
 * charge counter, four saver-mode rows each given title, description and icon resources, then the
 * toggles card. The TYPE_ constants passed to each ItemModel are the numbers createPresenter
 * compares viewType with; the card types get their own layouts and one presenter, and the mode
 * types share item_mode with two presenters each. The theme id comes from ThemeManager and is
 * applied by BaseThemeActivity before super.onCreate.
 */
package com.caldazo.avengers.activity;

import android.os.BatteryManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.caldazo.avengers.R;
import com.caldazo.avengers.presenter.BatSaveModePresenter;
import com.caldazo.avengers.presenter.BatteryPresenter;
import com.caldazo.avengers.presenter.SystemTogglesPresenter;
import com.caldazo.avengers.presenter.ChargingPresenter;
import com.caldazo.avengers.presenter.DefaultCardPresenter;
import com.caldazo.avengers.presenter.ModeSettingsPresenter;
import com.caldazo.avengers.presenter.SaveModeItemPresenter;
import com.caldazo.avengers.presenter.SleepModePresenter;
import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.theme.ThemeTabToolbar;
import com.caldazo.walkr.util.UiUtils;
import com.caldazo.walkr.view.WRecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.ItemModel;
import mvp.AdLoader;

/**
 * Battery saver screen: the battery card, the charging card, one row per saver mode and the
 * system toggles. Opened from the battery widgets.
 */
public class BatSaveActivity extends BaseThemeActivity {

    // Row kinds of this screen's list.
    private static final int TYPE_BATTERY = 0;
    private static final int TYPE_CHARGING = 1;
    private static final int TYPE_CLASSIC = 2;
    private static final int TYPE_LONG_LIFE = 3;
    private static final int TYPE_SLEEP = 4;
    private static final int TYPE_CUSTOM = 5;
    private static final int TYPE_TOGGLES = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bat_save);
        ((ThemeTabToolbar) findViewById(R.id.toolbar)).bindViewPager(null,
                new ThemeTabToolbar.DefaultTabProvider(getString(R.string.bat_save_title)));

        BatSaveAdapter adapter = new BatSaveAdapter();
        WRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Where the charge counter is unsupported, getLongProperty gives Long.MIN_VALUE, or 0 for
        // apps targeting releases before Android 9, so either way the value is not positive.
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        List<ItemModel> items = new ArrayList<>();
        items.add(new ItemModel(TYPE_BATTERY));
        // The charging card reads the charge counter (µAh) as a Long; 0 or less shows it empty.
        items.add(new ItemModel(TYPE_CHARGING, batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)));
        // Mode rows carry three resource ids, title, description and icon, in that order; the four
        // mode rows differ only in these and their type.
        items.add(new ItemModel(TYPE_CLASSIC, R.string.mode_classic_title, R.string.mode_classic_desc, R.drawable.ic_mode_classic));
        items.add(new ItemModel(TYPE_LONG_LIFE, R.string.mode_long_life_title, R.string.mode_long_life_desc, R.drawable.ic_mode_long_life));
        items.add(new ItemModel(TYPE_SLEEP, R.string.mode_sleep_title, R.string.mode_sleep_desc, R.drawable.ic_mode_sleep));
        items.add(new ItemModel(TYPE_CUSTOM, R.string.mode_custom_title, R.string.mode_custom_desc, R.drawable.ic_mode_custom));
        items.add(new ItemModel(TYPE_TOGGLES));
        adapter.setData(items);
    }

    @Override
    public int getThemeId() {
        // Called from BaseThemeActivity.onCreate before super.onCreate, so the theme current at
        // creation is applied before the layout is inflated.
        return ThemeManager.getInstance().getCurrentThemeId();
    }

    /**
     * Static nested class, so the adapter keeps no reference to the activity.
     */
    private static class BatSaveAdapter extends WRecyclerView.HeaderFooterAdapter {
        /**
         * Each mode row binds the mode's switch row and the mode's own settings.
         */
        @Override
        protected AdLoader createPresenter(ViewGroup parent, int viewType) {
            // The three card types return at once; anything else falls through to the shared
            // item_mode layout below.
            if (viewType == TYPE_BATTERY) {
                return new AdLoader(UiUtils.inflateInGroup(parent, R.layout.item_battery_card)).addPresenter(new BatteryPresenter());
            } else if (viewType == TYPE_CHARGING) {
                return new AdLoader(UiUtils.inflateInGroup(parent, R.layout.item_charging_card)).addPresenter(new ChargingPresenter());
            } else if (viewType == TYPE_TOGGLES) {
                return new AdLoader(UiUtils.inflateInGroup(parent, R.layout.item_toggles_card)).addPresenter(new SystemTogglesPresenter());
            }
            AdLoader loader = new AdLoader(UiUtils.inflateInGroup(parent, R.layout.item_mode));
            if (viewType == TYPE_CLASSIC) {
                // Each mode row stacks two presenters on one inflated view: a
                // SaveModeItemPresenter keyed by the mode's name string, then that mode's settings
                // presenter.
                return loader.addPresenter(new SaveModeItemPresenter("SAVER_MODE_CLASSIC")).addPresenter(new DefaultCardPresenter());
            } else if (viewType == TYPE_LONG_LIFE) {
                return loader.addPresenter(new SaveModeItemPresenter("SAVER_MODE_LONG_LIFE")).addPresenter(new ModeSettingsPresenter());
            } else if (viewType == TYPE_SLEEP) {
                return loader.addPresenter(new SaveModeItemPresenter("SAVER_MODE_SLEEP")).addPresenter(new SleepModePresenter());
            } else {
                // Reached for TYPE_CUSTOM and for any viewType not matched above, which would then
                // be shown as the custom mode.
                return loader.addPresenter(new SaveModeItemPresenter("SAVER_MODE_CUSTOM")).addPresenter(new BatSaveModePresenter());
            }
        }
    }
}
