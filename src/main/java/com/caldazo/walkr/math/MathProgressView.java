/*
 * Draws a round progress dial as layered shapes: an outer disc, a pie wedge sized by progress,
 * then a ring and an inner disc painted over the wedge's centre so only a band of the wedge shows.
 * Colours come from the theme manager and are rebuilt whenever the theme reports a change.
 * setProgress only stores the value and asks for a redraw.
 */
package com.caldazo.walkr.math;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.caldazo.walkr.theme.ThemeManager;

public class MathProgressView extends View implements ThemeManager.ThemeListener {

    /**
     * A fraction of a full turn: 0.25 sweeps 90 degrees, clockwise from the 3 o'clock position.
     */
    private float progress;
    private int innerRadius;
    private int radius;
    private int colorMode;
    private int strokeWidth;
    private RectF arcRect;

    private Paint arcPaint;
    private Paint outerPaint;
    private Paint innerPaint;

    public MathProgressView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * The rectangle is built once, on the first draw, from the size at that time; the null check
     * stops later draws from resizing it.
     */
    private void initArcRect() {
        if (arcRect != null) return;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        arcRect = new RectF(centerX - radius + strokeWidth, centerY - radius + strokeWidth, centerX +
                radius - strokeWidth, centerY + radius - strokeWidth);
    }

    private void initPaints() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        arcPaint.setColor(ThemeManager.getInstance().getThemeColor());
        // Colour mode 1 swaps the outer and inner colours.
        if (colorMode == 1) {
            outerPaint.setColor(ThemeManager.getInstance().getSubTextColor());
            innerPaint.setColor(ThemeManager.getInstance().getTextColor());
        } else {
            outerPaint.setColor(ThemeManager.getInstance().getTextColor());
            innerPaint.setColor(ThemeManager.getInstance().getSubTextColor());
        }
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        initPaints();
        invalidate();
    }

    @Override
    public void onColorChanged(String resName) {
        initPaints();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initArcRect();
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, outerPaint);
        // useCenter makes this a filled wedge reaching the centre; the two circles drawn after it
        // hide the middle, so the order of these calls matters.
        canvas.drawArc(arcRect, 0, progress * 360, true, arcPaint);
        canvas.drawCircle(centerX, centerY, innerRadius + strokeWidth, outerPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
