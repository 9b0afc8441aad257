package com.caldazo.avengers.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.caldazo.walkr.theme.ThemeManager;

/**
 * Horizontal row of dots in the theme colour that moves sideways between startMove and stopMove.
 */
public class MovingDotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    // Fraction of one dot step the row has moved.
    private float offset;

    public MovingDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startMove() {
        paint.setColor(ThemeManager.getInstance().getThemeColor());
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopMove() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 4f;
        if (radius <= 0) {
            return;
        }
        // Dots sit one step (4 radii) apart; two more than fit are drawn so the row stays full
        // while it moves.
        float step = radius * 4;
        float cy = getHeight() / 2f;
        int count = (int) (getWidth() / step) + 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle((i + offset) * step - radius, cy, radius, paint);
        }
    }
}
