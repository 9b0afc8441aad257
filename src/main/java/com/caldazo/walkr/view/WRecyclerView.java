/*
 * A RecyclerView subclass whose nested adapter lays rows out as headers, then body, then footers,
 * in one position space. getModel maps a position to its model, the model's type becomes the view
 * type, and the holders are AdLoader rows that bind the model to their presenters and unbind when
 * recycled.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldazo.walkr.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import app.settings.theme.HeightBinder;
import model.ItemModel;
import mvp.AdLoader;
import res.LayoutRes;

public class WRecyclerView extends RecyclerView {

    public WRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapter of header, body and footer models; a model's type is its view type. Spacer rows
     * (666006) are made here for every list, other types by createPresenter.
     */
    public abstract static class HeaderFooterAdapter extends RecyclerView.Adapter<AdLoader> {
        private final List<ItemModel> headers = new ArrayList<>();
        private final List<ItemModel> body = new ArrayList<>();
        private final List<ItemModel> footers = new ArrayList<>();

        protected abstract AdLoader createPresenter(ViewGroup parent, int viewType);

        public void addHeader(ItemModel model) {
            headers.add(model);
            notifyDataSetChanged();
        }

        public void addFooter(ItemModel model) {
            footers.add(model);
            notifyDataSetChanged();
        }

        public void setData(List<ItemModel> models) {
            // Clearing and then calling addData means only one notifyDataSetChanged is sent, from
            // addData.
            body.clear();
            addData(models);
        }

        public void addData(List<ItemModel> models) {
            body.addAll(models);
            notifyDataSetChanged();
        }

        public ItemModel getModel(int position) {
            if (isHeader(position)) return headers.get(position);
            // Example: with 2 headers, 3 body rows and 1 footer, position 4 becomes 2 and picks
            // body[2], while position 5 becomes 3 and picks footers[0].
            position -= headers.size();
            if (position < body.size()) return body.get(position);
            return footers.get(position - body.size());
        }

        public boolean isHeader(int position) {
            return position < headers.size();
        }

        public boolean isFooter(int position) {
            return position >= headers.size() + body.size();
        }

        @Override
        public int getItemCount() {
            return headers.size() + body.size() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getModel(position).type;
        }

        @Override
        public AdLoader onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 666006) {
                // Spacer rows are built here, so createPresenter never sees this type;
                // HeightBinder is their only presenter.
                return new AdLoader(UiUtils.inflateInGroup(parent, LayoutRes.item_spacer)).addPresenter(new HeightBinder());
            }
            return createPresenter(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AdLoader holder, int position) {
            // load unbinds the holder's previous model before it binds this one.
            holder.load(getModel(position));
        }

        @Override
        public void onViewRecycled(AdLoader holder) {
            // Unbinding on recycle releases the presenters at once, not only when the holder is
            // next bound; AdLoader skips this when nothing is bound.
            holder.unbind();
        }
    }
}
