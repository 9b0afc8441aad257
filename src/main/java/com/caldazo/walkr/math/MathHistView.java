/*
 * Shows values as a row of inflated progress bars, one per point, with optional number labels
 * under them. setPoints trims to the newest maxCount values, takes the largest magnitude as the
 * scale and tries to lay out. Real work waits until the width and the bar container's height are
 * measured, which onLayout ensures by posting layoutBars. layoutDone makes that build happen once
 * per setPoints call.
 */
package com.caldazo.walkr.math;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldazo.walkr.theme.ThemeProgressbar;
import com.caldazo.walkr.theme.ThemeTextView;
import com.caldazo.walkr.util.UiUtils;

import java.math.BigDecimal;
import java.util.List;

import v1.IdRes;
import v1.LayoutRes;

public class MathHistView extends FrameLayout {

  private List<BigDecimal> points;
  private int barWidth;
  private int colorMode;
  private BigDecimal maxPoint;
  private int maxCount;
  private List<Integer> barHeights;
  private int minBlankWidth;
  private float barSpacing;
  private ViewGroup barContainer;
  private ViewGroup axisContainer;
  private TextPaint textPaint;
  private int textSize;
  private boolean layoutDone;
  private boolean showAxis;
  private boolean showFullAxis;
  private AxisLabelProvider axisProvider;
  private int axisOffset;

  public interface AxisLabelProvider {
    String formatLabel(int index, int count);
  }

  protected MathHistView() {
    super(null);
  }

  /**
   * Centres the label under its cell, then limits it to the view's right edge. For example, a cell
   * spacing of 40, text width 20 and index 3 give 120 + 10 = 130.
   */
  private void addAxisLabel(String text, int index) {
    ThemeTextView tv = new ThemeTextView(getContext());
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    tv.setText(text);
    tv.setSingleLine();
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    );
    float size = measureText(text, textSize);
    params.leftMargin = (int) (barSpacing * index + (barSpacing - size) / 2);
    params.leftMargin = Math.min(params.leftMargin, (int) (getWidth() - size));
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    axisContainer.addView(tv, params);
  }

  private void populateBars() {
    barContainer.removeAllViews();
    axisContainer.removeAllViews();
    // Each pass clears and rebuilds every bar and label view.
    for (int i = 0; i < barHeights.size(); i++) {
      View barView = UiUtils.inflateFromContext(getContext(), LayoutRes.math_hist_item);
      ThemeProgressbar bar = barView.findViewById(IdRes.hist_progress);
      bar.setColorMode(colorMode);

      // A positive value is given at least the bar's width. With a height of 200, barWidth 24 and
      // a scaled height of 100, this is 24 + 176 × 100 / 200 = 112. A zero value gives an empty
      // bar.
      int targetHeight = barHeights.get(i) > 0
        ? (int) (barWidth + (float)(getPointHeight() - barWidth) * barHeights.get(i) / getPointHeight())
        : 0;

      RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
      barParams.width = barWidth;
      bar.setLayoutParams(barParams);
      bar.setMax(getPointHeight());
      bar.setProgress(targetHeight);

      LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
      // Equal weights give each bar the same share of the container width.
      cellParams.weight = 1;
      barContainer.addView(barView, cellParams);

      String label;
      // A provider, when set, labels every bar and overrides showAxis and the every-fifth rule.
      if (axisProvider != null) {
        label = axisProvider.formatLabel(i, maxCount);
      } else if (showAxis && ((i + 1) % 5 == 0 || showFullAxis)) {
        int idx = i + axisOffset;
        label = UiUtils.padZero(idx % maxCount + 1);
      } else {
        // Only the label is skipped; the bar has already been added.
        continue;
      }

      addAxisLabel(label, i);
    }
  }

  private void layoutBars() {
    if (layoutDone) {
      return;
    }
    // Skips empty data or an unmeasured view; the next posted call tries again.
    if (points == null || points.isEmpty() || getPointHeight() == 0 || getWidth() == 0) {
      return;
    }

    int count = points.size();
    // Spacing uses the number of points, not maxCount, so fewer points give wider cells.
    barSpacing = (float) getWidth() / count;
    barWidth = UiUtils.dpToPx(12, getContext());
    // The bar starts at 12 dp and narrows to keep at least minBlankWidth of gap per cell.
    if (barSpacing < barWidth + minBlankWidth) {
      barWidth = (int) (barSpacing - minBlankWidth);
    }

    int containerHeight = getPointHeight();
    barHeights.clear();
    if (maxPoint.floatValue() > 0) {
      for (BigDecimal point : points) {
        // The magnitude ratio is rounded to 2 decimals, scaled, then truncated. For example, -3
        // with a max of 4 gives 0.75 × 200 = 150.
        BigDecimal scaled = point
          .divide(maxPoint, 2, BigDecimal.ROUND_HALF_DOWN)
          .multiply(new BigDecimal(containerHeight))
          .setScale(0, BigDecimal.ROUND_DOWN)
          .abs();
        barHeights.add(scaled.intValue());
      }
    } else {
      for (int i = 0; i < points.size(); i++) {
        barHeights.add(0);
      }
    }

    populateBars();
    // Later layout passes return at once until setPoints clears this.
    layoutDone = true;
  }

  private float measureText(String text, int size) {
    textPaint.setTextSize(size);
    return textPaint.measureText(text);
  }

  private void trimPoints() {
    if (points.size() > maxCount) {
      points.subList(0, points.size() - maxCount).clear();
    }
  }

  /**
   * Uses the largest absolute value, so negative points scale like positive ones; all zeros leave
   * 0 and flat bars.
   */
  private void computeMaxPoint() {
    maxPoint = BigDecimal.ZERO;
    for (BigDecimal p : points) {
      if (p.abs().compareTo(maxPoint) > 0) {
        maxPoint = p.abs();
      }
    }
  }

  private int getPointHeight() {
    return barContainer.getHeight();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Posting runs layoutBars after this pass, when child heights are known.
    post(this::layoutBars);
  }

  public void setAxisOffset(int axisOffset) {
    this.axisOffset = axisOffset;
    // Labels use the offset only when bars are rebuilt.
    invalidate();
  }

  public void setAxisProvider(AxisLabelProvider provider) {
    this.axisProvider = provider;
  }

  public void setMaxCounts(int maxCount) {
    this.maxCount = maxCount;
  }

  public void setMaxPoint(BigDecimal max) {
    // setPoints recomputes maxPoint and replaces any value set here.
    this.maxPoint = max;
  }

  public void setMinBlankWidth(int minBlankWidth) {
    this.minBlankWidth = minBlankWidth;
  }

  public void setPoints(List<BigDecimal> points) {
    this.points = points;
    layoutDone = false;
    trimPoints();
    computeMaxPoint();
    layoutBars();
    invalidate();
  }

  public void setShowAxis(boolean showAxis) {
    this.showAxis = showAxis;
    axisContainer.setVisibility(showAxis ? VISIBLE : GONE);
  }

  public void setShowFullAxis(boolean showFullAxis) {
    this.showFullAxis = showFullAxis;
  }
}
