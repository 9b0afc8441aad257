/*
 * Base for settings screens. onCreate sets the layout, titles the toolbar, and attaches the
 * subclass's adapter to a vertical WRecyclerView. It then fills the list with a header, the
 * subclass's setting items and a footer, and both system bars take the theme surface color.
 */
package com.caldazo.walkr.base;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.theme.ThemeTabToolbar;
import com.caldazo.walkr.util.UiUtils;
import com.caldazo.walkr.view.WRecyclerView;

import java.util.List;

import model.ItemModel;
import walkrres.IdRes;
import walkrres.LayoutRes;
import walkrres.StringIds;

public abstract class BaseSettingActivity extends ThemeActivity {
    /**
     * createAdapter runs from this field initializer during construction, before any subclass
     * field is set, so implementations must not read their own fields.
     */
    protected WRecyclerView.HeaderFooterAdapter adapter = createAdapter();

    @Override
    public int getNavigationBarColor() {
        return ThemeManager.getInstance().getSurfaceColor();
    }

    @Override
    public int getStatusBarColor() {
        return ThemeManager.getInstance().getSurfaceColor();
    }

    protected int getLayoutResId() {
        return LayoutRes.activity_settings;
    }

    protected abstract WRecyclerView.HeaderFooterAdapter createAdapter();

    protected abstract List<ItemModel> createSettingItems();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        ThemeTabToolbar toolbar = findViewById(IdRes.toolbar);
        String title = getString(StringIds.setting_menu_settings);
        toolbar.init(null, new ThemeTabToolbar.DefaultTabProvider(title));

        WRecyclerView recyclerView = findViewById(IdRes.main_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The header and footer models share the arguments 666006 and 4 and differ only in the
        // pixel value, which is 30dp or 8dp converted for this screen's density.
        adapter.addHeader(new ItemModel(666006, UiUtils.dpToPx(30.0F, this), null, 4));
        adapter.addFooter(new ItemModel(666006, UiUtils.dpToPx(8.0F, this), null, 4));
        adapter.setData(createSettingItems());
    }
}
