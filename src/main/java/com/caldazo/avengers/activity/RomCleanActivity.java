/*
 * Registers a listener on the shared CleanManager, scans only while the manager is in INIT, and
 * redraws the size header and rows from the manager right away and again on each scan result. A
 * click on the button calls CleanManager.clean and finishes without waiting for it, and onCleaned
 * is left empty. onDestroy removes the listener.
 */
package com.caldazo.avengers.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import common.app.res.R;

import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.presenter.CleanAppPresenter;
import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.theme.ThemeTabToolbar;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.UiUtils;
import com.caldazo.walkr.view.WRecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.ItemModel;
import mvp.AdLoader;

/**
 * Lists the apps of the last scan under their total size. The button cleans them and closes the
 * screen; the storage tab then shows the cleaned size.
 */
public class RomCleanActivity extends BaseThemeActivity {

    private final WRecyclerView.HeaderFooterAdapter adapter = new WRecyclerView.HeaderFooterAdapter() {
        @Override
        protected AdLoader createPresenter(ViewGroup parent, int viewType) {
            return new AdLoader(UiUtils.inflateInGroup(parent, R.layout.item_clean_app))
                    .addPresenter(new CleanAppPresenter());
        }
    };

    private final CleanManager.CleanListener cleanListener = new CleanManager.CleanListener() {
        @Override
        public void onScanned(long size) {
            // The size passed in is ignored; showItems rereads the total and the items from the
            // manager.
            showItems();
        }

        @Override
        public void onCleaned(long size) {
        }
    };

    private void showItems() {
        long size = CleanManager.INSTANCE.getTotalSize();
        ((ThemeTextView) findViewById(R.id.size_text)).setText(FormatHelper.formatSizeValue(size));
        ((ThemeTextView) findViewById(R.id.unit_text)).setText(FormatHelper.getSizeUnit(size));
        // The row list is rebuilt from the manager each time, all with viewType 0, replacing
        // whatever the adapter showed.
        List<ItemModel> models = new ArrayList<>();
        for (CleanManager.CleanItem item : CleanManager.INSTANCE.getCleanItems()) {
            models.add(new ItemModel(0, item));
        }
        adapter.setData(models);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rom_clean);
        ((ThemeTabToolbar) findViewById(R.id.toolbar)).bindViewPager(null,
                new ThemeTabToolbar.DefaultTabProvider(getString(R.string.rom_clean_title)));

        WRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.clean_button).setOnClickListener(v -> {
            CleanManager.INSTANCE.clean();
            finish();
        });

        // Added before scan() so a result delivered during that call still reaches onScanned.
        CleanManager.INSTANCE.addListener(cleanListener);
        // Any other state skips the scan and shows what the manager already holds.
        if (CleanManager.INSTANCE.getState() == CleanManager.State.INIT) {
            CleanManager.INSTANCE.scan();
        }
        // Runs even when a scan has just started, so the header and rows show the manager's
        // current values until onScanned redraws them.
        showItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared manager then no longer calls back into this destroyed activity, which the
        // anonymous listener references.
        CleanManager.INSTANCE.removeListener(cleanListener);
    }

    @Override
    public int getThemeId() {
        return ThemeManager.getInstance().getCurrentThemeId();
    }
}
