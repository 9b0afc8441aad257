/*
 * Draws up to maxCount values from each of two series as curves over a dot grid, with optional
 * axis labels and a dashed zero line. Points come in through the add and set methods, where the
 * oldest are trimmed and recomputeRange sets one scale, maxValue and minValue, shared by both
 * series. updateCurve turns values into pixel Points for a CurveDrawer, and onDraw paints the
 * grid, the visible curves, then the zero line. pointSpacing and the fill gradients depend on the
 * view size, so onSizeChanged must run before curves get real x positions. Theme callbacks
 * recolour the paints.
 */
package com.caldazo.walkr.math;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.util.ColorUtil;
import com.caldazo.walkr.util.UiUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import v1.DimenRes;

public class MathCurveView extends View implements ThemeManager.ThemeListener {

  private Paint primaryFillPaint;
  private Paint secondaryFillPaint;
  private RectF curveRect;
  private Paint primaryLinePaint;
  private Paint secondaryLinePaint;

  private List<BigDecimal> primaryPoints;
  private List<BigDecimal> secondaryPoints;

  /**
   * Number of x slots, and so of grid columns; each series list is cut to this many newest values.
   */
  private int maxCount = 30;
  /**
   * Pixel distance between x slots, set by updateSpacing; it stays 0 until the first size change.
   */
  private float pointSpacing;
  private float curveWidth = 1.8f;
  private float shadowAlpha = 0.4f;
  private BigDecimal maxValue = BigDecimal.ZERO;
  /**
   * Starts above any usual value so the first visible point lowers it; if no visible point exists
   * it stays here, which is not negative, so no zero offset or zero line follows.
   */
  private BigDecimal minValue = new BigDecimal(Integer.MAX_VALUE);
  private BigDecimal primaryMaxAbs = BigDecimal.ZERO;
  private BigDecimal secondaryMaxAbs = BigDecimal.ZERO;
  private CurveDrawer primaryCurve;
  private CurveDrawer secondaryCurve;
  private boolean showDots = true;
  private Paint dotPaint;
  private Paint gridPaint;
  private int dotRadius;
  private Paint axisTextPaint;
  private boolean showAxis = true;
  private boolean showFullAxis = false;
  private boolean showPrimary = true;
  private boolean showSecondary = true;
  private int axisPadding;
  private Paint zeroLinePaint;
  private boolean maxPointFixed = false;
  private boolean showZero = false;
  /**
   * -998 marks "no override"; the getters then fall back to theme colours.
   */
  private int secondaryColorOverride = -998;
  private int primaryColorOverride = -998;
  private boolean topRound = false;
  private boolean bottomRound = false;
  /**
   * Shifts axis label numbering, wrapping modulo maxCount.
   */
  private int axisOffset = 0;
  /**
   * Set by updateSpacing when columns are too close for the normal grid.
   */
  private boolean denseGrid = false;

  public MathCurveView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MathCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The view receives dark-mode and colour callbacks from here on.
    ThemeManager.getInstance().addListener(this);

    this.primaryPoints = new ArrayList<>();
    this.secondaryPoints = new ArrayList<>();
    this.dotRadius = UiUtils.dpToPx(1.0f, context);
    this.axisPadding = UiUtils.dpToPx(6.0f, context);

    this.curveRect = new RectF();
    this.primaryCurve = new CurveDrawer();
    this.secondaryCurve = new CurveDrawer();

    // Paints must exist before any colour or stroke setter is used.
    initPaints();
  }

  /**
   * Maps each value to a height inside getCurveRect and hands the resulting points, with the
   * rect's top and bottom, to the given drawer.
   */
  private void updateCurve(List<BigDecimal> points, CurveDrawer curveDrawer) {
    List<Float> pointsHeight = new ArrayList<>();
    RectF rect = getCurveRect();
    float height = rect.height();
    // A max of zero or below leaves every point at height 0, a flat line on the bottom edge.
    if (maxValue.floatValue() > 0) {
      BigDecimal zeroOffset = BigDecimal.ZERO;
      // Negative values are lifted by |minValue| so the lowest one sits on the bottom edge.
      // recomputeRange has already added the same amount to maxValue.
      if (minValue.compareTo(BigDecimal.ZERO) < 0) {
        zeroOffset = minValue.abs();
      }
      for (BigDecimal point : points) {
        BigDecimal adjusted = point.add(zeroOffset);
        // Ratio is rounded to 2 decimals before scaling. With max 10 and min -5 (maxValue 15) and
        // a height of 100: value -5 gives 0, value 0 gives 5/15 = 0.33, so 33 px, and value 10
        // gives 100.
        float heightValue = adjusted.divide(maxValue, 2, RoundingMode.HALF_DOWN)
          .multiply(new BigDecimal(height))
          .abs()
          .floatValue();
        pointsHeight.add(heightValue);
      }
    } else {
      for (int i = 0; i < points.size(); i++) {
        pointsHeight.add(0.0f);
      }
    }

    List<Point> curvePoints = new ArrayList<>();
    // Fewer points than slots are right-aligned: with maxCount 30 and 10 points, offset is 20, so
    // the first point lands in slot 20 and the newest in slot 29.
    int offset = maxCount - pointsHeight.size();
    for (int i = 0; i < pointsHeight.size(); i++) {
      Point p = new Point(
        (int) ((i + offset) * pointSpacing + rect.left), (int)(rect.top + rect.height() - pointsHeight.get(i).intValue())
      );
      curvePoints.add(p);
    }

    curveDrawer.setPoints(curvePoints, (int) rect.top, (int) (rect.top + rect.height()));
  }

  /**
   * Draws 11 rows, 0 to 10, at tenths of the curve height, with one column per slot. Nothing is
   * drawn, axis labels included, when showDots is false.
   */
  private void drawGrid(Canvas canvas) {
    if (!showDots) return;
    RectF rect = getCurveRect();
    float rowHeight = rect.height() / 10;
    for (int i = 0; i < 11; i++) {
      for (int j = 0; j < maxCount; j++) {
        // Rounded corners skip the corner dots of the top or bottom row.
        if (
          (topRound && ((j == 0 && i == 0) || (j == maxCount - 1 && i == 0))) ||
          (bottomRound && ((j == 0 && i == 10) || (j == maxCount - 1 && i == 10)))
        ) continue;

        // In the normal grid, every fifth column crosses rows 0, 5 and 10 with a small plus sign
        // instead of a dot.
        if (!denseGrid && j % 5 == 4 && (10 - i) % 5 == 0) {
          canvas.drawLine(rect.left + j * pointSpacing - dotRadius * 2, rect.top + i * rowHeight, rect.left + j * pointSpacing + dotRadius * 2, rect.top + i * rowHeight, gridPaint);
          canvas.drawLine(rect.left + j * pointSpacing, rect.top + i * rowHeight - dotRadius * 2, rect.left + j * pointSpacing, rect.top + i * rowHeight + dotRadius * 2, gridPaint);
        } else if (denseGrid && j % 2 != 0) {
          // dense grid: only every other dot is drawn
        } else {
          canvas.drawCircle(rect.left + j * pointSpacing, rect.top + i * rowHeight, dotRadius, dotPaint);
        }
      }
    }
    if (showAxis) {
      for (int i = 0; i < maxCount; i++) {
        // Labels go on every fifth slot, or on every slot with showFullAxis. Example: maxCount 30
        // and axisOffset 28 give slot 4 the number (4 + 28) % 30 + 1 = 3.
        if ((i + 1) % 5 == 0 || showFullAxis) {
          canvas.drawText(UiUtils.padZero((i + axisOffset) % maxCount + 1), rect.left + i * pointSpacing, getHeight() - dotRadius, axisTextPaint);
        }
      }
    }
  }

  private void drawZeroLine(Canvas canvas) {
    // A zero line only exists when some visible value is negative.
    if (minValue.compareTo(BigDecimal.ZERO) >= 0) {
      return;
    }
    RectF rect = getCurveRect();
    float zeroHeight = rect.height() * (minValue.divide(maxValue, 2, BigDecimal.ROUND_HALF_DOWN).abs().floatValue());
    float zeroY = rect.bottom - zeroHeight;
    float dashWidth = UiUtils.dpToPx(12f, getContext());
    // Dashes are half of a 12 dp period long; the loop stops before a dash would cross the right
    // edge.
    for (float i = rect.left; i + dashWidth * 0.5 < rect.right; i += dashWidth) {
      canvas.drawLine(i, zeroY, i + dashWidth * 0.5f, zeroY, zeroLinePaint);
    }
  }

  private void initPaints() {
    primaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    primaryLinePaint.setStyle(Paint.Style.STROKE);
    primaryLinePaint.setStrokeWidth(UiUtils.dpToPx(curveWidth, getContext()));
    primaryLinePaint.setStrokeCap(Paint.Cap.ROUND);
    primaryFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    secondaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    secondaryLinePaint.setStyle(Paint.Style.STROKE);
    secondaryLinePaint.setStrokeWidth(UiUtils.dpToPx(curveWidth, getContext()));
    secondaryLinePaint.setStrokeCap(Paint.Cap.ROUND);
    secondaryFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setStrokeWidth(UiUtils.dpToPx(1.0f, getContext()));

    zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    zeroLinePaint.setStyle(Paint.Style.STROKE);
    zeroLinePaint.setStrokeWidth(UiUtils.dpToPx(1.0f, getContext()));

    axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    axisTextPaint.setTypeface(ColorUtil.getTypeface(getContext(), "fonts/marvel.ttf"));
    // The text size comes from a dimension resource, already in pixels.
    axisTextPaint.setTextSize(getContext().getResources().getDimensionPixelSize(DimenRes.axis_text_size));
    axisTextPaint.setTextAlign(Paint.Align.CENTER);

    // The first gradients use the current height, which is 0 before layout; onSizeChanged builds
    // them again.
    updateColors();
  }

  /**
   * Removes the oldest values from the front of the list itself. For the set methods, that list is
   * the caller's own, since it is stored rather than copied.
   */
  private void trimToMaxCount(List<BigDecimal> points) {
    if (points.size() > maxCount) {
      points.subList(0, points.size() - maxCount).clear();
    }
  }

  /**
   * Refills and returns the single shared curveRect on each call, so it follows the current size,
   * dotRadius and flags.
   */
  private RectF getCurveRect() {
    if (showDots) {
      // Leaves 3 dot radii on each side so edge dots and curve strokes are not clipped.
      float padding = dotRadius * 3;
      curveRect.left = padding;
      curveRect.right = getWidth() - padding;
      curveRect.top = padding;
      curveRect.bottom = getHeight() - padding;
    } else {
      curveRect.left = 0;
      curveRect.right = getWidth();
      curveRect.top = dotRadius;
      curveRect.bottom = getHeight() - dotRadius;
    }
    if (showAxis) {
      // Reserves 16 dp at the bottom for axis labels and pads both sides so centred labels fit.
      curveRect.bottom -= UiUtils.dpToPx(16f, getContext());
      curveRect.left += axisPadding;
      curveRect.right -= axisPadding;
    }
    return curveRect;
  }

  private int getPrimaryColor() {
    return primaryColorOverride != -998 ? primaryColorOverride : ThemeManager.getInstance().getThemeColor();
  }

  private int getSecondaryColor() {
    return secondaryColorOverride != -998 ? secondaryColorOverride : ThemeManager.getInstance().getDividerColor();
  }

  /**
   * Dividing by maxCount - 1 puts the first and last slots on the rect's left and right edges. The
   * minimum is 1 px.
   */
  private void updateSpacing() {
    pointSpacing = Math.max(getCurveRect().width() / (maxCount - 1), 1);
    // Columns closer than 6 dot radii switch to the dense grid with 0.8 dp dots. For example, a
    // 150 px width over 29 gaps gives about 5.2 px, under 18 px for a 3 px radius. The rect
    // measured here still uses the previous radius.
    if (pointSpacing > 0 && pointSpacing < dotRadius * 6) {
      denseGrid = true;
      dotRadius = UiUtils.dpToPx(0.8f, getContext());
    } else {
      denseGrid = false;
      dotRadius = UiUtils.dpToPx(1.0f, getContext());
    }
  }

  /**
   * Only visible series count. A fixed max from setMaxPoint keeps the max-abs values, and maxValue
   * starts again from it, but the minimum is always recomputed. A negative minimum adds its
   * magnitude to maxValue once: max 10 and min -5 give 15.
   */
  private void recomputeRange() {
    if (!maxPointFixed) {
      maxValue = BigDecimal.ZERO;
      primaryMaxAbs = BigDecimal.ZERO;
      secondaryMaxAbs = BigDecimal.ZERO;
    } else {
      // setMaxPoint keeps the fixed max in primaryMaxAbs too.
      maxValue = primaryMaxAbs;
    }
    minValue = new BigDecimal(Integer.MAX_VALUE);
    // Hidden series are left out of both the max and the min, so toggling visibility rescales the
    // rest.
    if (showPrimary) {
      for (BigDecimal p : primaryPoints) {
        if (!maxPointFixed) {
          if (p.compareTo(maxValue) > 0) {
            maxValue = p;
          }
          if (p.abs().compareTo(primaryMaxAbs) > 0) {
            primaryMaxAbs = p.abs();
          }
        }
        if (p.compareTo(minValue) < 0) {
          minValue = p;
        }
      }
    }
    if (showSecondary) {
      for (BigDecimal s : secondaryPoints) {
        if (!maxPointFixed) {
          if (s.compareTo(maxValue) > 0) {
            maxValue = s;
          }
          if (s.abs().compareTo(secondaryMaxAbs) > 0) {
            secondaryMaxAbs = s.abs();
          }
        }
        if (s.compareTo(minValue) < 0) {
          minValue = s;
        }
      }
    }
    // Widens the range to cover the lift that updateCurve applies to negative values.
    if (minValue.compareTo(BigDecimal.ZERO) < 0) {
      maxValue = maxValue.add(minValue.abs());
    }
  }

  private void updateColors() {
    int primaryColor = getPrimaryColor();
    primaryLinePaint.setColor(primaryColor);
    primaryFillPaint.setColor(primaryColorOverride);
    primaryFillPaint.setAlpha((int) (shadowAlpha * 255));
    // The fill fades from the line colour at the top to transparent (0) at the view's height. It
    // is rebuilt here because it depends on getHeight.
    primaryFillPaint.setShader(new LinearGradient(
      0, 0, 0, getHeight(), primaryColor, 0, Shader.TileMode.CLAMP)
    );

    int secondaryColor = getSecondaryColor();
    secondaryLinePaint.setColor(secondaryColor);
    secondaryFillPaint.setColor(secondaryColor);
    secondaryFillPaint.setAlpha((int) (shadowAlpha * 255));
    secondaryFillPaint.setShader(new LinearGradient(
      0, 0, 0, getHeight(), secondaryColor, 0, Shader.TileMode.CLAMP)
    );

    // Grid, dot, zero-line and axis colours always come from the theme and ignore the overrides.
    dotPaint.setColor(ThemeManager.getInstance().getDividerColor());
    gridPaint.setColor(ThemeManager.getInstance().getThemeColor());
    zeroLinePaint.setColor(ThemeManager.getInstance().getIconColor());
    axisTextPaint.setColor(ThemeManager.getInstance().getDividerColor());
  }

  public void addPrimaryPoint(BigDecimal point) {
    primaryPoints.add(point);
    trimToMaxCount(primaryPoints);
    recomputeRange();
    // Only this series' points are rebuilt here, with the range just recomputed.
    updateCurve(primaryPoints, primaryCurve);
    invalidate();
  }

  public void addSecondaryPoint(BigDecimal point) {
    secondaryPoints.add(point);
    trimToMaxCount(secondaryPoints);
    recomputeRange();
    updateCurve(secondaryPoints, secondaryCurve);
    invalidate();
  }

  @Override
  public void onDarkModeChanged(boolean isDark) {
    updateColors();
    invalidate();
  }

  @Override
  public void onColorChanged(String themeColor) {
    updateColors();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawGrid(canvas);
    // A series whose max-abs is zero, for example all zeros, is drawn only when showZero is set.
    // After setMaxPoint, max-abs holds the fixed max.
    if (showPrimary && (primaryMaxAbs.compareTo(BigDecimal.ZERO) > 0 || showZero)) {
      primaryCurve.draw(canvas, primaryLinePaint, primaryFillPaint, getCurveRect());
    }
    if (showSecondary && (secondaryMaxAbs.compareTo(BigDecimal.ZERO) > 0 || showZero)) {
      secondaryCurve.draw(canvas, secondaryLinePaint, secondaryFillPaint, getCurveRect());
    }
    // Drawn last so the dashes stay on top of the curves.
    drawZeroLine(canvas);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Spacing must come first because updateCurve uses pointSpacing for x positions.
    updateSpacing();
    updateColors();
    updateCurve(primaryPoints, primaryCurve);
    updateCurve(secondaryPoints, secondaryCurve);
  }

  public void setAxisOffset(int axisOffset) {
    this.axisOffset = axisOffset;
    invalidate();
  }

  public void setBottomRound(boolean bottomRound) {
    this.bottomRound = bottomRound;
  }

  public void setCurveWidth(float curveWidth) {
    this.curveWidth = curveWidth;
    primaryLinePaint.setStrokeWidth(UiUtils.dpToPx(curveWidth, getContext()));
    secondaryLinePaint.setStrokeWidth(UiUtils.dpToPx(this.curveWidth, getContext()));
    invalidate();
  }

  public void setMaxCounts(int maxCount) {
    this.maxCount = maxCount;
    // Before layout, onSizeChanged does this work. Existing lists are not trimmed here.
    if (getWidth() > 0) {
      updateSpacing();
      updateCurve(primaryPoints, primaryCurve);
      updateCurve(secondaryPoints, secondaryCurve);
      invalidate();
    }
  }

  /**
   * Fixes the scale, so later recomputeRange calls start maxValue from it and leave the max-abs
   * values alone. No redraw is requested here.
   */
  public void setMaxPoint(BigDecimal max) {
    maxPointFixed = true;
    maxValue = max;
    primaryMaxAbs = max;
    secondaryMaxAbs = max;
  }

  public void setPrimaryColor(int primaryColor) {
    primaryColorOverride = primaryColor;
    updateColors();
    invalidate();
  }

  public void setPrimaryPoints(List<BigDecimal> primaryPoints) {
    // The list is kept by reference and trimmed in place.
    this.primaryPoints = primaryPoints;
    trimToMaxCount(this.primaryPoints);
    recomputeRange();
    updateCurve(this.primaryPoints, primaryCurve);
    // Both curves are rebuilt because the shared scale may have changed.
    updateCurve(secondaryPoints, secondaryCurve);
    invalidate();
  }

  public void setSecondaryColor(int secondaryColor) {
    secondaryColorOverride = secondaryColor;
    updateColors();
    invalidate();
  }

  public void setSecondaryPoints(List<BigDecimal> secondaryPoints) {
    this.secondaryPoints = secondaryPoints;
    trimToMaxCount(this.secondaryPoints);
    recomputeRange();
    updateCurve(primaryPoints, primaryCurve);
    updateCurve(this.secondaryPoints, secondaryCurve);
    invalidate();
  }

  public void setShadowAlpha(float shadowAlpha) {
    // Used only the next time updateColors runs, such as on a theme change, a size change or a
    // colour setter.
    this.shadowAlpha = shadowAlpha;
  }

  public void setShowAxis(boolean showAxis) {
    // Takes effect at the next draw, with no redraw requested; pointSpacing keeps the rect from
    // the last spacing update.
    this.showAxis = showAxis;
  }

  public void setShowDots(boolean showDots) {
    this.showDots = showDots;
  }

  public void setShowFullAxis(boolean showFullAxis) {
    this.showFullAxis = showFullAxis;
  }

  public void setShowPrimary(boolean showPrimary) {
    this.showPrimary = showPrimary;
    recomputeRange();
    updateCurve(primaryPoints, primaryCurve);
    updateCurve(secondaryPoints, secondaryCurve);
    invalidate();
  }

  public void setShowSecondary(boolean showSecondary) {
    this.showSecondary = showSecondary;
    recomputeRange();
    updateCurve(primaryPoints, primaryCurve);
    updateCurve(secondaryPoints, secondaryCurve);
    invalidate();
  }

  public void setShowZero(boolean showZero) {
    this.showZero = showZero;
  }

  public void setTopRound(boolean topRound) {
    this.topRound = topRound;
  }
}
