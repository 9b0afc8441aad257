/*
 * View drawing a horizontal row of filled dots, centred vertically, in the colour of the current
 * colour mode. Colour changes go through updatePaint, which recolours the shared paint and
 * invalidates. Radius changes only invalidate, since onDraw reads dotRadius directly.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.util.ColorUtil;

public class ThemeDotLine extends View implements ThemeManager.ThemeListener {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int dotRadius;
    private int dotSpacing;

    private int colorMode;

    public ThemeDotLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updatePaint() {
        paint.setColor(ColorUtil.getColor(colorMode));
        invalidate();
    }

    @Override
    public void onDarkModeChanged(boolean nightMode) {
        updatePaint();
    }

    @Override
    public void onColorChanged(String color) {
        updatePaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cy = getHeight() / 2;
        // Only whole dots are drawn. Width 100, radius 4 and spacing 2 give a pitch of 10 and ten
        // dots, and the first dot is centred at x = 4.
        int count = getWidth() / (dotRadius * 2 + dotSpacing);

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(i * (dotRadius * 2 + dotSpacing) + dotRadius, cy, dotRadius, paint);
        }
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        updatePaint();
    }

    public void setDotRadius(int dotRadius) {
        this.dotRadius = dotRadius;
        invalidate();
    }
}
