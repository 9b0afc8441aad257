/*
 * Builds a legend with exactly rowCount rows, each holding a colour dot, a name and a percentage,
 * separated by 8 dp spacers. Rows beyond the item list show placeholders in the sub-text colour,
 * and items past rowCount are not shown. The dot views are kept in row order so theme changes can
 * recolour them without rebuilding.
 */
package com.caldazo.walkr.math;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.UiUtils;
import com.caldazo.walkr.view.CircleColorView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import v1.IdRes;
import v1.LayoutRes;

import y1.ColorUtil;
import y1.PieItem;

public class MathPieHintView extends LinearLayout implements ThemeManager.ThemeListener {

  private List<PieItem> items;
  private int rowCount;
  private List<CircleColorView> circleViews = new ArrayList<>();

  protected MathPieHintView() {
    super(null);
  }

  private void refreshColors() {
    // Uses the same index rules as setItems: real items get their colour and placeholder rows get
    // the sub-text colour.
    for (int i = 0; i < circleViews.size(); i++) {
      CircleColorView cv;
      if (i < items.size()) {
        cv = circleViews.get(i);
        cv.setColor(ColorUtil.resolveColor(items.get(i).color));
      } else {
        cv = circleViews.get(i);
        cv.setColor(ThemeManager.getInstance().getSubTextColor());
      }
    }
  }

  @Override
  public void onDarkModeChanged(boolean isDark) {
    refreshColors();
  }

  @Override
  public void onColorChanged(String themeColor) {
    refreshColors();
  }

  @SuppressLint("SetTextI18n")
  public void setItems(List<PieItem> items) {
    this.items = items;
    this.circleViews.clear();
    // Replaces all rows, so each call starts from an empty layout.
    removeAllViews();
    for (int i = 0; i < rowCount; i++) {
      View row = LayoutInflater.from(getContext()).inflate(LayoutRes.math_pie_hint_item, this, false);
      CircleColorView cv = row.findViewById(IdRes.hint_color);
      ThemeTextView nameView = row.findViewById(IdRes.hint_name);
      ThemeTextView percentView = row.findViewById(IdRes.hint_percent);
      if (i < items.size()) {
        cv.setColor(ColorUtil.resolveColor(items.get(i).color));
        nameView.setText(items.get(i).name);
        // Rounds up to 2 decimals, so a ratio of 0.12345 gives 12.345 and is shown as "12.35%".
        percentView.setText(items.get(i).ratio.multiply(new BigDecimal(100)).setScale(2, RoundingMode.UP).toPlainString() + "%");
      } else {
        cv.setColor(ThemeManager.getInstance().getSubTextColor());
        nameView.setText("----");
        nameView.setColorMode(6);
        percentView.setText("0.00%");
        percentView.setColorMode(6);
      }
      addView(row);
      // No spacer follows the last row.
      if (i != rowCount - 1) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(8, getContext()));
        addView(new View(getContext()), params);
      }
      circleViews.add(cv);
    }
  }
}
