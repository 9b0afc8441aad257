/*
 * Feeds a RecyclerView from three lists kept in a fixed order, headers, body and footers, so
 * positions count through the headers first. Each row's view type is its ModelType ordinal, which
 * onCreateViewHolder maps back to a layout and onBindViewHolder uses to read model.data as the
 * class that type carries. Every change calls notifyDataSetChanged, so the whole list rebinds.
 */
package com.caldazo.avengers.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldazo.avengers.R;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.helper.FormatHelper;
import com.caldazo.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header rows, a body that updateList replaces, then footer rows. The model type picks the
 * row layout.
 */
public class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<MarvelModel> headers = new ArrayList<>();
    private final List<MarvelModel> body = new ArrayList<>();
    private final List<MarvelModel> footers = new ArrayList<>();

    public void addHeader(MarvelModel model) {
        headers.add(model);
        notifyDataSetChanged();
    }

    public void addFooter(MarvelModel model) {
        footers.add(model);
        notifyDataSetChanged();
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter; headers
     * and footers are kept.
     */
    public void updateList(List<MarvelModel> list) {
        body.clear();
        body.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * With 2 headers and 3 body rows, position 4 drops to 2 and is body index 2, while position 5
     * drops to 3 and is footer index 0; a position at or past getItemCount throws
     * IndexOutOfBoundsException.
     */
    private MarvelModel getModel(int position) {
        if (position < headers.size()) return headers.get(position);
        position -= headers.size();
        if (position < body.size()) return body.get(position);
        return footers.get(position - body.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + body.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // values()[viewType] in onCreateViewHolder turns this ordinal back into the same
        // ModelType.
        return getModel(position).type.ordinal();
    }

    /**
     * Dividers and the big-ad slot are plain empty views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (MarvelModel.ModelType.values()[viewType]) {
            case RUNNING_TASKS:
            case RUNNING_TASKS_AFTER_N:
                layout = R.layout.item_ram_boost_app;
                break;
            case RAM_BOOST_NO_NEED:
                layout = R.layout.item_ram_boost_empty;
                break;
            case RAM_BOOST_DONE:
                layout = R.layout.item_ram_boost_result;
                break;
            case ROM_CLEAN_APP_INFO:
                layout = R.layout.item_clean_app;
                break;
            default:
                // Holders are anonymous subclasses because RecyclerView.ViewHolder is abstract; a
                // bare View here still gets the divider height at bind time.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
        // attachToRoot is false so RecyclerView adds the view itself, while parent still supplies
        // the layout params.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarvelModel model = getModel(position);
        View view = holder.itemView;
        switch (model.type) {
            // New layout params are set on every bind, so a recycled divider takes this row's
            // height; data must be a non-null Integer.
            case COMMON_DIVIDER:
                // data is the divider height in px.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Integer) model.data));
                break;
            case RUNNING_TASKS:
            case RUNNING_TASKS_AFTER_N:
                // Both running-task types share layout and binding; the whitelisted mark takes no
                // space unless the app is whitelisted.
                MarvelModel.ModelDetail detail = (MarvelModel.ModelDetail) model.data;
                ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(detail.icon);
                ((TextView) view.findViewById(R.id.app_name)).setText(detail.label);
                view.findViewById(R.id.app_whitelisted).setVisibility(detail.whitelisted ? View.VISIBLE : View.GONE);
                break;
            case RAM_BOOST_DONE:
                bindResult(view, model);
                break;
            case ROM_CLEAN_APP_INFO:
                bindCleanApp(view, (CleanManager.GarbageInfo) model.data);
                break;
            // Other types, such as RAM_BOOST_NO_NEED, bind nothing and show their view as created.
            default:
                break;
        }
    }

    /**
     * data is the freed size (Long); view is the ad container or null. As in the boat screen's
     * result row, INVISIBLE keeps the row height when the empty text shows.
     */
    private void bindResult(View view, MarvelModel model) {
        ViewGroup adContainer = view.findViewById(R.id.ad_container);
        // Both branches set every visibility because a recycled row may come from the other case;
        // the ad view, when present, goes into ad_container and the placeholder is removed.
        if (model.view != null) {
            view.findViewById(R.id.result_placeholder).setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(model.view);
        } else {
            view.findViewById(R.id.result_placeholder).setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
        }
        // data must be a non-null Long; a negative size takes the empty branch just as 0 does, and
        // value and unit are joined with nothing between them.
        long size = (Long) model.data;
        TextView sizeView = view.findViewById(R.id.result_size);
        if (size > 0) {
            view.findViewById(R.id.result_title).setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.result_empty).setVisibility(View.INVISIBLE);
            sizeView.setText(FormatHelper.formatSizeValue(size) + FormatHelper.getSizeUnit(size));
        } else {
            view.findViewById(R.id.result_title).setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.result_empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A package that can no longer be looked up shows its package name and no icon.
     */
    private void bindCleanApp(View view, CleanManager.GarbageInfo info) {
        ImageView icon = view.findViewById(R.id.icon);
        TextView name = view.findViewById(R.id.name);
        PackageManager pm = view.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(info.packageName, 0);
            icon.setImageDrawable(ai.loadIcon(pm));
            name.setText(ai.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // The icon is cleared because a recycled view may still show another app's icon.
            icon.setImageDrawable(null);
            name.setText(info.packageName);
        }
        ((TextView) view.findViewById(R.id.size)).setText(FormatHelper.formatSize(info.size));
    }
}
