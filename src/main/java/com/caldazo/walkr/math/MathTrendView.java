/*
 * Draws a trend chart of up to maxCounts values over a grid of dots, with the series aligned so
 * that its newest value sits at the right edge. setPrimaryPoints drops the oldest values beyond
 * maxCounts, finds the largest absolute value unless a fixed maximum was set, and scales every
 * value to a height. CurveDrawer turns the resulting screen points into the smooth curve, and
 * onDraw paints the grid and then the curve. The step width, the gradient and the points all
 * depend on the view's size, so onSizeChanged recomputes all three.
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
import com.caldazo.walkr.util.UiUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MathTrendView extends View implements ThemeManager.ThemeListener {

    /**
     * Horizontal spacing between values, never below 1 pixel; a 290-pixel width with 30 values
     * gives 10.
     */
    private float xStep;
    private final int gridRadius;
    private int maxCounts = 30;
    private Paint fillPaint;
    private Paint gridPaint;
    private Paint strokePaint;

    /**
     * The value plotted at full height; mMaxPointFixed stops computeMaxPoint from replacing it.
     */
    private BigDecimal mMaxPoint = BigDecimal.ZERO;
    private boolean mMaxPointFixed = false;
    private List<BigDecimal> primaryPoints;
    private final CurveDrawer curveDrawer;
    private final RectF curveRect;

    public MathTrendView(Context context) {
        this(context, null);
    }

    public MathTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MathTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        // Dot radius of 1dp, used both to draw the dots and to inset them from the edges.
        gridRadius = UiUtils.dpToPx(1, context);
        primaryPoints = new ArrayList<>();
        curveRect = new RectF();
        curveDrawer = new CurveDrawer();
        initPaints();
    }

    /**
     * A value's height is value/max rounded to two decimals, times the area height, with the sign
     * dropped, so negative values plot like positive ones. With max 200, value 50 and height 300
     * the height is 75 and y is 225. sep shifts short series right: 10 values with maxCounts 30
     * start at x = 20 * xStep.
     */
    private void updateCurve(List<BigDecimal> pt, CurveDrawer drawer) {
        List<Float> yPoints = new ArrayList<>();
        final RectF drawArea = getCurveRect();
        float h = drawArea.height();
        float maxValue = mMaxPoint.floatValue();
        if (maxValue > 0) {
            for (BigDecimal p : pt) {
                float n = p.divide(mMaxPoint, 2, BigDecimal.ROUND_HALF_DOWN).multiply(new BigDecimal(h)).abs().floatValue();
                yPoints.add(n);
            }
        } else {
            for (int i = 0; i < pt.size(); i++) {
                yPoints.add(0f);
            }
        }

        List<Point> points = new ArrayList<>();
        int sep = maxCounts - yPoints.size();
        for (int i = 0; i < yPoints.size(); i++) {
            points.add(new Point((int) ((i + sep) * xStep + drawArea.left), (int) (drawArea.top + drawArea.height() - yPoints.get(i).intValue())));
        }
        // The top and bottom edges become CurveDrawer's bounds, so segments whose control points
        // overshoot the chart are drawn straight.
        drawer.setPoints(points, (int) drawArea.top, (int) (drawArea.top + drawArea.height()));
    }

    /**
     * Draws 6 rows by 11 columns of dots, inset by one radius so that the edge dots stay inside
     * the view.
     */
    private void drawGrid(Canvas canvas) {
        RectF gridRect = getCurveRect();
        float h = (gridRect.height() - gridRadius * 2) / 5;
        float w = (gridRect.width() - gridRadius * 2) / 10;
        for (int i = 0; i < 5 + 1; i++) {
            for (int j = 0; j < 10 + 1; j++) {
                canvas.drawCircle(gridRect.left + j * w + gridRadius, gridRect.top + i * h + gridRadius, gridRadius, gridPaint);
            }
        }
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(UiUtils.dpToPx(2f, getContext()));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(ThemeManager.getInstance().getDividerColor());
        updateGradient();
    }

    /**
     * Removes the oldest entries from the front in place, which changes the caller's list; that
     * list must support removal.
     */
    private void trimToMaxCounts(List<BigDecimal> points) {
        if (points.size() > maxCounts) {
            points.subList(0, points.size() - maxCounts).clear();
        }
    }

    private void computeMaxPoint() {
        if (mMaxPointFixed) {
            return;
        }
        mMaxPoint = BigDecimal.ZERO;
        for (BigDecimal p : primaryPoints) {
            if (p.abs().compareTo(mMaxPoint) > 0) {
                mMaxPoint = p.abs();
            }
        }
    }

    /**
     * The fill fades from the theme colour at the top to fully transparent at the view's height,
     * so it has to be rebuilt after a resize; alpha 140 lowers its opacity further.
     */
    private void updateGradient() {
        strokePaint.setColor(ThemeManager.getInstance().getThemeColor());
        fillPaint.setColor(ThemeManager.getInstance().getThemeColor());
        fillPaint.setAlpha(140);
        fillPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), ThemeManager.getInstance().getThemeColor(), 0,
                Shader.TileMode.CLAMP));
    }

    /**
     * Returns one shared rectangle reset to the full current view size, so callers should not keep
     * it across resizes.
     */
    private RectF getCurveRect() {
        curveRect.left = 0;
        curveRect.right = getWidth();
        curveRect.top = 0;
        curveRect.bottom = getHeight();
        return curveRect;
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        updateGradient();
        invalidate();
    }

    @Override
    public void onColorChanged(String resName) {
        updateGradient();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        curveDrawer.draw(canvas, strokePaint, fillPaint, getCurveRect());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        xStep = Math.max(getCurveRect().width() / (maxCounts - 1), 1f);
        updateGradient();
        updateCurve(primaryPoints, curveDrawer);
    }

    /**
     * Before the first layout only the count is stored, and onSizeChanged applies it later.
     */
    public void setMaxCounts(int maxCounts) {
        this.maxCounts = maxCounts;
        if (getWidth() > 0) {
            xStep = Math.max(getCurveRect().width() / (maxCounts - 1), 1f);
            trimToMaxCounts(primaryPoints);
            updateCurve(primaryPoints, curveDrawer);
            invalidate();
        }
    }

    /**
     * The maximum stays fixed from then on and no redraw is requested; it takes effect at the next
     * setPrimaryPoints or resize.
     */
    public void setMaxPoint(BigDecimal maxPoint) {
        mMaxPointFixed = true;
        mMaxPoint = maxPoint;
    }

    /**
     * Keeps the caller's list itself, and the trimming below changes that list.
     */
    public void setPrimaryPoints(List<BigDecimal> points) {
        primaryPoints = points;
        trimToMaxCounts(primaryPoints);
        computeMaxPoint();
        updateCurve(primaryPoints, curveDrawer);
        invalidate();
    }
}
