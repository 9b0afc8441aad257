/*
 * Screen that lists the apps in one garbage category of the application's CleanManager, chosen by
 * the "garbage_type" intent extra. onCreate sets the title, shows the category's total size and
 * sets up the list with spacer header and footer. loadAppInfo then builds the rows in an
 * AsyncTask, sorted largest first, and hands them to the adapter on the main thread.
 */
package com.caldazo.avengers.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.caldazo.walkr.util.UiUtils;
import common.app.res.R;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.adapter.ModelAdapter;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.SystemUtils;
import com.caldazo.walkr.theme.ThemeTabToolbar;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.view.WRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RomCleanAppInfoActivity extends BaseThemeActivity {
    /**
     * Read once from the intent in onCreate, default 0. It selects the title and also both the
     * CleanManager map and the size.
     */
    private int garbageType;
    protected ModelAdapter adapter;

    private void loadAppInfo() {
        SystemUtils.executeAsync(new AsyncTask<Void, Void, List<MarvelModel>>() {
            protected List<MarvelModel> doInBackground(Void[] params) {
                // A null or empty map yields an empty list.
                Map<String, CleanManager.GarbageInfo> map = BaseApplication.getInstance().getCleanManager().getGarbageMap(garbageType);
                List<MarvelModel> list = new ArrayList<>();
                if (map == null || map.isEmpty()) return list;
                // Insert sorted by garbage size, largest first
                for (CleanManager.GarbageInfo item : map.values()) {
                    MarvelModel model = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_APP_INFO);
                    model.data = item;
                    boolean added = false;
                    // Insertion sort: each item goes before the first row with a smaller size, so
                    // sizes 5, 9, 7 end as [9, 7, 5], and equal sizes keep the map's iteration
                    // order.
                    for (int index = 0; index < list.size(); index++) {
                        MarvelModel oldModel = list.get(index);
                        CleanManager.GarbageInfo oriItem = (CleanManager.GarbageInfo) oldModel.data;
                        if (((CleanManager.GarbageInfo) model.data).size > oriItem.size) {
                            list.add(index, model);
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        list.add(model);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<MarvelModel> list) {
                // An empty result leaves the adapter untouched, so only the header and footer
                // dividers show.
                if (list.isEmpty()) return;
                adapter.updateList(list);
            }
        }, new Void[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rom_clean_app_info);
        garbageType = getIntent().getIntExtra("garbage_type", 0);
        // Type 6 has its own title; every other value, including the default 0, uses the default
        // title.
        int titleRes = garbageType == 6 ? R.string.garbage_type_six_title : R.string.garbage_default_title;
        String title = getString(titleRes);

        ((ThemeTabToolbar) findViewById(R.id.toolbar)).bindViewPager(null,
                new ThemeTabToolbar.DefaultTabProvider(title));

        adapter = new ModelAdapter();
        WRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        MarvelModel headerModel = new MarvelModel(MarvelModel.ModelType.COMMON_DIVIDER);
        // A 32dp spacer above the rows, with the 8dp footer below.
        headerModel.data = UiUtils.dpToPx(32.0f, this);
        adapter.addHeader(headerModel);
        MarvelModel footerModel = new MarvelModel(MarvelModel.ModelType.COMMON_DIVIDER);
        footerModel.data = UiUtils.dpToPx(8.0f, this);
        adapter.addFooter(footerModel);
        ThemeTextView sizeText = findViewById(R.id.size_text);
        ThemeTextView unitText = findViewById(R.id.unit_text);
        // The total is read on the main thread here, before the background list load starts.
        double size = BaseApplication.getInstance().getCleanManager().getGarbageSize(garbageType);
        sizeText.setText(FormatHelper.formatSizeValue(size));
        unitText.setText(FormatHelper.getSizeUnit(size));

        loadAppInfo();
    }

    @Override
    public int getThemeId() {
        return ThemeManager.getInstance().getCurrentThemeId();
    }
}
