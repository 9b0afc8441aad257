/*
 * Shows a vertical list of ranked rows. bindItems adds up every item's amount, stores each item's
 * share of that total, and then rebuildItems inflates one row per item up to maxShowCounts. Each
 * row fills whichever of the icon, percent, title, amount and progress-bar views its layout
 * contains, and a divider follows every row except the last. setColorMode and setMaxShowCounts
 * only take effect on the next bind, and a max count left at zero shows no rows.
 */
package com.caldazo.walkr.math;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldazo.walkr.theme.ThemeColorView;
import com.caldazo.walkr.theme.ThemeIcon;
import com.caldazo.walkr.theme.ThemeProgressbar;
import com.caldazo.walkr.util.UiUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import v1.DimenRes;
import v1.IdRes;
import v1.LayoutRes;

public class MathRankView extends LinearLayout{

    private List<RankItem> items;
    private int itemLayoutId;
    private int colorMode;
    private int maxShowCounts;
    private ItemClickListener itemClickListener;

    protected MathRankView() {
        super(null);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class RankItem {
        public BigDecimal amount;
        public String title;
        public String subtitle;
        public BigDecimal percent = BigDecimal.ZERO;
        /**
         * -1 means no icon, and the row's icon view is left as the layout defines it.
         */
        public int iconResId = -1;
    }

    @SuppressLint("SetTextI18n")
    private void rebuildItems() {
        removeAllViews();
        for (int i = 0; i < items.size() && i < maxShowCounts; i++) {
            final RankItem item = items.get(i);
            // Holds a copy of the loop index so that the click lambda can capture it.
            final int index = i;
            View view = UiUtils.inflateInGroup(this, itemLayoutId);
            view.setOnClickListener(v -> onItemClick(index, v));
            ThemeIcon imageView = view.findViewById(IdRes.icon);
            if (imageView != null && item.iconResId != -1) {
                imageView.setImageResId(item.iconResId);
            }
            TextView percent = view.findViewById(IdRes.percent);
            if (percent != null) {
                // The share is shown in percent with two decimals: 0.1234 becomes "12.34%", and a
                // zero share becomes "0.00%".
                percent.setText(item.percent.multiply(new BigDecimal(100)).setScale(2, RoundingMode.UP).toPlainString() + "%");
            }
            TextView title = view.findViewById(IdRes.title);
            if (title != null) {
                title.setText(item.title);
            }
            TextView amount = view.findViewById(IdRes.amount);
            if (amount != null) {
                // A subtitle, when present, replaces the raw amount text.
                amount.setText(item.subtitle == null ? item.amount.toPlainString() : item.subtitle);
            }
            ThemeProgressbar progressbar = view.findViewById(IdRes.progressbar);
            if (progressbar != null) {
                progressbar.setColorMode(colorMode);
                progressbar.setMax(100);
                // Nonzero shares map to 1..100 as share times 99, truncated, plus 1, so even a
                // tiny share shows a sliver: 0.005 gives 1, 0.5 gives 50, and 1 gives 100.
                if (item.percent.compareTo(BigDecimal.ZERO) == 0) {
                    progressbar.setProgress(0);
                } else {
                    progressbar.setProgress((int) (item.percent.floatValue() * (100f - 1)) + 1);
                }
            }
            addView(view);

            // Divider placed after each row; its left indent is the sum of two dimensions, so it
            // starts past the icon column.
            ThemeColorView divider = new ThemeColorView(getContext());
            divider.setColorMode(1);
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(DimenRes.dimen_1));
            params.topMargin = getResources().getDimensionPixelOffset(DimenRes.dimen_6);
            params.bottomMargin = getResources().getDimensionPixelOffset(DimenRes.dimen_6);
            params.leftMargin = getResources().getDimensionPixelOffset(DimenRes.dimen_16) + getResources().getDimensionPixelOffset(DimenRes.dimen_32);
            addView(divider, params);
        }
        // Drops the divider that follows the last row; with no rows there is nothing to remove.
        if (getChildCount() > 0) {
            removeViewAt(getChildCount() - 1);
        }
    }

    private void onItemClick(int index, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(index);
        }
    }

    public void bindItems(List<RankItem> items, int layoutId) {
        itemLayoutId = layoutId;
        this.items = items;
        // Adding up the amounts fails if any amount is null.
        BigDecimal count = BigDecimal.ZERO;
        for (RankItem item : items) {
            count = count.add(item.amount);
        }
        // Shares are set only when the total is positive, for example amounts 1 and 3 give 0.2500
        // and 0.7500; otherwise each item keeps the percent it already had.
        if (count.floatValue() > 0) {
            for (RankItem item : items) {
                item.percent = item.amount.divide(count, 4, RoundingMode.HALF_UP);
            }
        }
        rebuildItems();
        invalidate();
    }

    public void setColorMode(int mode) {
        colorMode = mode;
    }

    public void setItemClick(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItems(List<RankItem> items) {
        bindItems(items, LayoutRes.rank_item);
    }

    public void setMaxShowCounts(int maxShowCounts) {
        this.maxShowCounts = maxShowCounts;
    }
}
