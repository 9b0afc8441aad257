/*
 * Draws a progress bar as two round rectangles: a full-size background, and a foreground whose
 * length follows progress divided by max. Both are recolored when the ThemeManager reports a
 * dark-mode or color change. The bar fills along the longer side, upward from the bottom when the
 * view is taller than wide and rightward otherwise. Before layout, setProgressAnimated only
 * records the old and new values; the first onDraw then sizes the rectangles through updateBounds
 * and places the bar. Animated changes run a 300 ms animator from 0 to 1 whose frames call
 * applyAnimatedProgress, and its end snaps the bar to its exact position through
 * updateBarPosition.
 */
package com.caldazo.walkr.theme;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;

public class ThemeProgressbar extends View implements ThemeManager.ThemeListener {

    private Paint foregroundPaint;
    private Paint backgroundPaint;
    private RectF foregroundRect;
    private RectF backgroundRect;

    private int colorMode;
    private int backgroundColorMode;

    private int progress = 0;
    /**
     * The start point of the current animation; applyAnimatedProgress moves the bar from this
     * value toward progress.
     */
    private int lastProgress = 0;
    private int max = 100;
    /**
     * Selects among indexed colors. The constructor colors the paints with ColorUtil.getColor, so
     * the index only takes effect once a setter or a theme callback runs.
     */
    private int pieIndex = 0;
    private ValueAnimator progressAnimator;

    public ThemeProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.contentSet);
        colorMode = a.getInteger(AttrRes.contentColorMode, 2);
        backgroundColorMode = 1;
        a.recycle();

        ThemeManager.getInstance().addListener(this);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(ColorUtil.getColor(colorMode));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ColorUtil.getColor(backgroundColorMode));

        foregroundRect = new RectF();
        backgroundRect = new RectF();

        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        progressAnimator.setDuration(300);
        // Each frame turns the animated fraction into a bar length.
        progressAnimator.addUpdateListener(valueAnimator -> applyAnimatedProgress(valueAnimator));
        progressAnimator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // A cancel moves the bar to the target already stored in progress but does
                        // not redraw. setProgressAnimated restarts the animator right after, and
                        // its frames redraw.
                        updateBarPosition();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The frames never treat progress 0 specially, so the end calls
                        // updateBarPosition, which hides the bar at 0, and then redraws.
                        updateBarPosition();
                        invalidate();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // No use
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // No use
                    }
                });
    }

    private void updateBounds() {
        // Only the first draw sets the bounds; once backgroundRect.right is nonzero this returns
        // at once.
        if (backgroundRect.right != 0) return;
        backgroundRect.right = getWidth();
        backgroundRect.bottom = getHeight();
        // In vertical mode the foreground spans the full width and its top edge moves. In
        // horizontal mode its right edge is left for the progress code to set.
        if (getHeight() > getWidth()) {
            foregroundRect.right = getWidth();
        }
        foregroundRect.bottom = getHeight();
        // Applies the progress that setProgressAnimated could only store while the width was 0.
        setProgress(progress);
    }

    private void applyAnimatedProgress(ValueAnimator valueAnimator) {
        // Example: lastProgress 20, progress 60 and fraction 0.5 give 20 + 0.5 * 40 = 40.
        float currentProgress =
                lastProgress
                        + (((float) valueAnimator.getAnimatedValue()) * (progress - lastProgress));
        if (getHeight() > getWidth()) {
            // The bar is never shorter than the view's width. Example: height 300, width 20, max
            // 100 and current 5 give max(15, 20) = 20, so top = 280.
            foregroundRect.top =
                    getHeight()
                            - Math.max(getHeight() * (currentProgress / max), getWidth());
        } else {
            // Example: width 200, height 20 and current 30 of 100 give max(60, 20) = 60; current 5
            // gives max(10, 20) = 20.
            foregroundRect.right =
                    Math.max(getWidth() * (currentProgress / max), getHeight());
        }
        invalidate();
    }

    private void updateBarPosition() {
        // Zero progress collapses the foreground to nothing (top at the bottom, or right at 0)
        // instead of using the minimum length that applies otherwise.
        if (progress == 0) {
            if (getHeight() > getWidth()) {
                foregroundRect.top = getHeight();
            } else {
                foregroundRect.right = 0f;
            }
        } else {
            if (getHeight() > getWidth()) {
                foregroundRect.top =
                        getHeight()
                                - Math.max(
                                        getHeight() * (progress / (float) max), getWidth());
            } else {
                foregroundRect.right = Math.max(getWidth() * (progress / (float) max), getHeight());
            }
        }
    }

    public void setProgress(int progress) {
        setProgressAnimated(progress, false);
    }

    public void setProgressAnimated(int progress, boolean animated) {
        lastProgress = this.progress;
        this.progress = progress;

        // A width of 0 means the view is not laid out yet; updateBounds applies the stored value
        // on the first draw.
        if (getWidth() == 0) {
            return;
        }

        if (!animated) {
            updateBarPosition();
            invalidate();
            return;
        }

        // Cancelling first lets start run from fraction 0 toward the new target.
        if (progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        progressAnimator.start();
    }

    public void setMax(int max) {
        this.max = max;
        // Moves the bar against the new max at once, without animation.
        setProgress(progress);
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        foregroundPaint.setColor(ColorUtil.getIndexedColor(colorMode, pieIndex));
        invalidate();
    }

    public void setBackgroundColorMode(int mode) {
        this.backgroundColorMode = mode;
        backgroundPaint.setColor(ColorUtil.getIndexedColor(mode, pieIndex));
        invalidate();
    }

    public void setPieIndex(int pieIndex) {
        this.pieIndex = pieIndex;
        foregroundPaint.setColor(ColorUtil.getIndexedColor(colorMode, pieIndex));
        backgroundPaint.setColor(ColorUtil.getIndexedColor(backgroundColorMode, pieIndex));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateBounds();

        // The corner radius comes from the shorter side. Example: a 200 x 20 view gives 20 / 3.1 ≈
        // 6.45 px for both rectangles.
        float radius = Math.min(backgroundRect.height(), backgroundRect.width()) / 3.1f;
        // The background is drawn first so the foreground paints over it.
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        canvas.drawRoundRect(foregroundRect, radius, radius, foregroundPaint);
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        // Both paints are recomputed through getIndexedColor with the current pie index.
        foregroundPaint.setColor(ColorUtil.getIndexedColor(colorMode, pieIndex));
        backgroundPaint.setColor(ColorUtil.getIndexedColor(backgroundColorMode, pieIndex));
        invalidate();
    }

    @Override
    public void onColorChanged(String color) {
        foregroundPaint.setColor(ColorUtil.getIndexedColor(colorMode, pieIndex));
        backgroundPaint.setColor(ColorUtil.getIndexedColor(backgroundColorMode, pieIndex));
        invalidate();
    }
}
