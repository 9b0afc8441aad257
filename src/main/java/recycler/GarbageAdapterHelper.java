/*
 * Maps each list view type to a row layout and, for most types, a presenter, building the AdLoader
 * holder that HeaderFooterAdapter then binds to each model. The spacer type is handled by the base
 * class before this switch is reached. Each call builds new presenter instances, so no two rows
 * share presenter state. Types without a case get a bare empty View with no presenters.
 */
package recycler;

import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.avengers.presenter.CleanPresenter;
import com.caldazo.avengers.presenter.CleanSizePresenter;
import com.caldazo.avengers.presenter.GameAddPresenter;
import com.caldazo.avengers.presenter.GameBoostPresenter;
import com.caldazo.avengers.presenter.HistoryItemPresenter;
import com.caldazo.avengers.presenter.MemCleanSummaryPresenter;
import com.caldazo.avengers.presenter.NativeAdPresenter;
import com.caldazo.avengers.presenter.ToolRowPresenter;
import com.caldazo.avengers.presenter.ToolsPresenter;
import com.caldazo.avengers.presenter.UsageAccessPresenter;
import com.caldazo.avengers.presenter.ViewSwitchPresenter;
import com.caldazo.boat.presenter.CpuFloatPresenter;
import com.caldazo.boat.presenter.FloatingBatLevelPresenter;
import com.caldazo.boat.presenter.FloatingBatTempPresenter;
import com.caldazo.boat.presenter.FloatingCpuTempPresenter;
import com.caldazo.boat.presenter.FloatingMonitorPresenter;
import com.caldazo.boat.presenter.FloatingRamBoostPresenter;
import com.caldazo.boat.presenter.FloatingRamUsagePresenter;
import com.caldazo.walkr.util.UiUtils;
import com.caldazo.walkr.view.WRecyclerView;

import mvp.AdLoader;
import res.LayoutRes;

/**
 * The item types of the list screens, each with its layout and presenters. Unknown types get an
 * empty view.
 */
public class GarbageAdapterHelper extends WRecyclerView.HeaderFooterAdapter {

    @Override
    protected AdLoader createPresenter(ViewGroup parent, int viewType) {
        // viewType is the ItemModel's type, as getItemViewType passes it on.
        switch (viewType) {
            case 666005:
                // A header row with a layout only; with no presenter, binding leaves the inflated
                // content as it is.
                return row(parent, LayoutRes.item_sheet_header);
            case 2000:
            case 2002:
                // Both types share the ad-slot layout and bind nothing, so the layout shows only
                // its static content.
                return row(parent, LayoutRes.item_ad_slot);
            case 1004:
                return row(parent, LayoutRes.item_result_card).addPresenter(new ViewSwitchPresenter());
            case 1036:
                return row(parent, LayoutRes.item_app_boost).addPresenter(new GameBoostPresenter());
            case 1030:
                // Types 1030 and 1031 share one layout but take their presenters from the
                // application instance, which decides how each card binds.
                return row(parent, LayoutRes.item_setting_card).addPresenter(MarvelApp.instance.createPrimaryPresenter());
            case 1031:
                return row(parent, LayoutRes.item_setting_card).addPresenter(MarvelApp.instance.createSecondaryPresenter());
            case 1032:
                return row(parent, LayoutRes.item_entry_card).addPresenter(new GameAddPresenter());
            case 1039:
                return row(parent, LayoutRes.item_native_card).addPresenter(new NativeAdPresenter());
            case 1050:
                return row(parent, LayoutRes.item_clean_card).addPresenter(new CleanPresenter());
            case 1052:
                return row(parent, LayoutRes.item_mem_summary).addPresenter(new MemCleanSummaryPresenter());
            case 1053:
                return row(parent, LayoutRes.item_clean_size).addPresenter(new CleanSizePresenter());
            case 1054:
                return row(parent, LayoutRes.item_usage_access).addPresenter(new UsageAccessPresenter());
            case 1080:
                return row(parent, LayoutRes.item_history_app).addPresenter(new HistoryItemPresenter());
            case 1070:
                return row(parent, LayoutRes.item_tools_card).addPresenter(new ToolsPresenter());
            case 1071:
            case 1072:
            case 1073:
            case 1074:
                // Four types share one layout and one presenter class, so any difference between
                // them has to come from the model's data.
                return row(parent, LayoutRes.item_tool_row).addPresenter(new ToolRowPresenter());
            case 1200:
                // Each floating row from 1200 to 1206 pairs its own layout with its own presenter.
                return row(parent, LayoutRes.item_floating_monitor).addPresenter(new FloatingMonitorPresenter());
            case 1201:
                return row(parent, LayoutRes.item_floating_ram_usage).addPresenter(new FloatingRamUsagePresenter());
            case 1202:
                return row(parent, LayoutRes.item_floating_cpu_usage).addPresenter(new CpuFloatPresenter());
            case 1203:
                return row(parent, LayoutRes.item_floating_bat_level).addPresenter(new FloatingBatLevelPresenter());
            case 1204:
                return row(parent, LayoutRes.item_floating_bat_temp).addPresenter(new FloatingBatTempPresenter());
            case 1205:
                return row(parent, LayoutRes.item_floating_ram_boost).addPresenter(new FloatingRamBoostPresenter());
            case 1206:
                return row(parent, LayoutRes.item_floating_cpu_temp).addPresenter(new FloatingCpuTempPresenter());
            default:
                // A plain View with no presenters, so binding does nothing and a model of an
                // unlisted type shows an empty row instead of failing.
                return new AdLoader(new View(parent.getContext()));
        }
    }

    private static AdLoader row(ViewGroup parent, int layout) {
        // Inflates the layout against parent through UiUtils; the holder starts with no
        // presenters, which callers add with addPresenter.
        return new AdLoader(UiUtils.inflateInGroup(parent, layout));
    }
}
