/*
 * Shows a themed screen listing other apps, each row built from an AppInfo holding an icon, title,
 * description, banner image and package name. Entries are added in a fixed order, skipping any
 * whose package matches the running app. Tapping a row's download button or its card opens that
 * package's store listing through AppLauncher.
 */
package com.caldazo.walkr.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldazo.walkr.base.ThemeActivity;
import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.theme.ThemeTabToolbar;
import com.caldazo.walkr.util.AppLauncher;
import com.caldazo.walkr.util.UiUtils;

import mvp.AdLoader;
import base.BasePresenter;
import model.ItemModel;
import resources.DrawableIds;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringIds;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsActivity extends ThemeActivity {

    @Override
    public int getNavigationBarColor() {
        return ThemeManager.getInstance().getTextColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_more_apps);
        ((ThemeTabToolbar) findViewById(IdRes.toolbar)).bindViewPager(null, new ThemeTabToolbar.DefaultTabProvider(getString(StringIds.more_apps)));

        AppAdapter adapter = new AppAdapter();
        RecyclerView recycler = findViewById(IdRes.recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        // Adds one header row above the app rows; its second argument is 10 dp converted to
        // pixels.
        adapter.addHeader(new ItemModel(666006, UiUtils.dpToPx(10f, this)));

        List<ItemModel> items = new ArrayList<>();
        // Comparing against this app's own package hides its entry, so the list has six entries,
        // or five when the running app is one of them.
        String currentPackage = getPackageName();

        if (!currentPackage.equals("com.example.marvel")) {
            // Every app row uses view type 0 and carries its AppInfo in data.
            ItemModel item = new ItemModel(0);
            item.data = new AppInfo(DrawableIds.icon_marvel, StringIds.marvel_name, StringIds.marvel_desc, DrawableIds.image_marvel, "com.example.marvel");
            items.add(item);
        }
        if (!currentPackage.equals("com.example.money.manager.bookkeeping.pro")) {
            ItemModel item = new ItemModel(0);
            item.data = new AppInfo(DrawableIds.icon_money, StringIds.money_name, StringIds.money_desc, DrawableIds.image_money, "com.example.money.manager.bookkeeping.pro");
            items.add(item);
        }
        if (!currentPackage.equals("com.example.whitenoise.relax.night.sleep.pro")) {
            ItemModel item = new ItemModel(0);
            item.data = new AppInfo(DrawableIds.icon_white_noise, StringIds.white_noise_name, StringIds.white_noise_desc, DrawableIds.image_white_noise, "com.example.whitenoise.relax.night.sleep.pro");
            items.add(item);
        }
        if (!currentPackage.equals("com.example.only.flip.clock.pro")) {
            ItemModel item = new ItemModel(0);
            item.data = new AppInfo(DrawableIds.icon_flip_clock, StringIds.flip_clock_name, StringIds.flip_clock_desc, DrawableIds.image_flip_clock, "com.example.only.flip.clock.pro");
            items.add(item);
        }
        if (!currentPackage.equals("com.example.blue.light.filter.pro")) {
            ItemModel item = new ItemModel(0);
            item.data = new AppInfo(DrawableIds.icon_blue_light, StringIds.blue_light_name, StringIds.blue_light_desc, DrawableIds.image_blue_light, "com.example.blue.light.filter.pro");
            items.add(item);
        }
        if (!currentPackage.equals("com.example.baymax")) {
            ItemModel item = new ItemModel(0);
            item.data = new AppInfo(DrawableIds.icon_baymax, StringIds.baymax_name, StringIds.baymax_desc, DrawableIds.image_baymax, "com.example.baymax");
            items.add(item);
        }

        adapter.addData(items);
    }

    @Override
    public int getStatusBarColor() {
        return ThemeManager.getInstance().getTextColor();
    }

    /**
     * Binds one AppInfo into a row; listeners are set again on each bind, so a recycled row always
     * opens the package it currently shows.
     */
    private static class AppViewHolder extends BasePresenter {
        private static void openAppStore(AppInfo info, View view) {
            AppLauncher.openMarket(view.getContext(), info.packageName);
        }

        private static void openAppStoreFromCard(AppInfo info, View view) {
            AppLauncher.openMarket(view.getContext(), info.packageName);
        }

        @Override
        protected void bind(ItemModel model) {
            // The cast relies on app rows being the only ones bound through this presenter.
            AppInfo info = (AppInfo) model.data;
            viewFinder.find(IdRes.app_image).setImageResId(info.imageResId);
            viewFinder.find(IdRes.app_icon).setImageResId(info.iconResId);
            viewFinder.find(IdRes.app_name).setTextRes(info.titleResId);
            viewFinder.find(IdRes.app_desc).setTextRes(info.descResId);
            viewFinder.find(IdRes.app_download).setOnClickListener(v -> openAppStore(info, v));
            viewFinder.find(IdRes.app_container).setOnClickListener(v -> openAppStoreFromCard(info, v));
        }

        @Override
        protected void unbind() {
            // ignore
        }
    }

    private static class AppAdapter extends WRecyclerView.HeaderFooterAdapter {
        @Override
        protected AdLoader createPresenter(ViewGroup parent, int viewType) {
            // Every row is inflated from item_more_app and wrapped in an AdLoader carrying a
            // single AppViewHolder.
            ViewGroup group = UiUtils.inflateInGroup(parent, LayoutRes.item_more_app);
            return new AdLoader(group).addPresenter(new AppViewHolder());
        }

    }

    /**
     * Resource ids for the row's views, plus the package whose store listing is opened.
     */
    public static class AppInfo {
        int iconResId;
        int titleResId;
        int descResId;
        int imageResId;
        String packageName;

        public AppInfo(int iconResId, int titleResId, int descResId, int imageResId, String packageName) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.descResId = descResId;
            this.imageResId = imageResId;
            this.packageName = packageName;
        }
    }
}
