/*
 * Grid layout manager for a header/footer adapter. Any position the adapter reports as header or
 * footer, or that a subclass marks as full span, fills all spanCount columns. Every other position
 * takes the span a subclass returns, which is one column by default.
 */
package com.caldazo.walkr.presenter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.caldazo.walkr.view.WRecyclerView;

public class MixedLayoutManager extends GridLayoutManager {

    public MixedLayoutManager(Context context, final int spanCount, final WRecyclerView.HeaderFooterAdapter adapter) {
        super(context, spanCount);
        // header, footer and full-span items take the whole row
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup is an inner class with its own getSpanSize, so subclass overrides are
                // reached through MixedLayoutManager.this.
                return (adapter.isHeader(position) || adapter.isFooter(position) || isFullSpan(position)) ? spanCount : MixedLayoutManager.this.getSpanSize(position);
            }
        });

    }

    protected boolean isFullSpan(int position) {
        return false;
    }

    protected int getSpanSize(int position) {
        return 1;
    }
}
