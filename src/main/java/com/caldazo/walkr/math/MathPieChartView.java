/*
 * Draws a ring chart. A full circle in the fill colour is drawn first, then a wedge per item
 * inside a square inset by gap. Next comes a gap-wide circle in the fill colour and finally the
 * centre hole. Slice paints are built per item in item order and rebuilt on setItems and on theme
 * changes. colorMode 1 swaps the fill and hole colours.
 */
package com.caldazo.walkr.math;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.caldazo.walkr.theme.ThemeManager;

import java.util.List;

import y1.ColorUtil;
import y1.PieItem;

public class MathPieChartView extends View implements ThemeManager.ThemeListener {

  private List<PieItem> items;
  private int innerRadius;
  private int outerRadius;
  private int gap;
  private int colorMode;
  private Paint fillPaint;
  private Paint holePaint;
  private RectF arcRect;
  private List<Paint> slicePaints;

  protected MathPieChartView() {
    super(null);
  }

  /**
   * The rect is built only once, at the first draw, and reused after that.
   */
  private void updateRect() {
    if (arcRect != null) {
      return;
    }
    int cx = getWidth() / 2;
    int cy = getHeight() / 2;
    arcRect = new RectF(
      cx - outerRadius + gap,
      cy - outerRadius + gap,
      cx + outerRadius - gap,
      cy + outerRadius - gap
    );
  }

  private void updatePaints() {
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (colorMode == 1) {
      fillPaint.setColor(ThemeManager.getInstance().getSubTextColor());
      holePaint.setColor(ThemeManager.getInstance().getTextColor());
    } else {
      fillPaint.setColor(ThemeManager.getInstance().getTextColor());
      holePaint.setColor(ThemeManager.getInstance().getSubTextColor());
    }
  }

  private void rebuildSlicePaints() {
    slicePaints.clear();
    // The paints must stay index-aligned with items for onDraw.
    for (PieItem item : items) {
      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
      p.setColor(ColorUtil.resolveColor(item.color));
      slicePaints.add(p);
    }
  }

  @Override
  public void onDarkModeChanged(boolean isDark) {
    rebuildSlicePaints();
    updatePaints();
    invalidate();
  }

  @Override
  public void onColorChanged(String themeColor) {
    rebuildSlicePaints();
    updatePaints();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    updateRect();
    int cx = getWidth() / 2;
    int cy = getHeight() / 2;
    canvas.drawCircle(cx, cy, outerRadius, fillPaint);
    // Wedges start at 0 degrees and run one after another. Ratios 0.25 and 0.5 give 0–90 and
    // 90–270, and the fill colour shows in the remaining 90 degrees.
    float startAngle = 0.0f;
    for (int i = 0; i < items.size(); i++) {
      float sweep = items.get(i).ratio.floatValue() * 360.0f;
      canvas.drawArc(arcRect, startAngle, sweep, true, slicePaints.get(i));
      startAngle += sweep;
    }
    // Over the wedges' inner ends, this leaves a fill-coloured band of width gap around the hole.
    canvas.drawCircle(cx, cy, innerRadius + gap, fillPaint);
    canvas.drawCircle(cx, cy, innerRadius, holePaint);
  }

  public void setItems(List<PieItem> items) {
    this.items = items;
    rebuildSlicePaints();
    invalidate();
  }
}
