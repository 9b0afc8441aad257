/*
 * Clips a ThemeIcon's drawing to a rounded rectangle that matches the view's size. The corners
 * come from attributes, as either one uniform radius or four per-corner radii. onSizeChanged
 * rebuilds the clip path, and onDraw applies it before the icon draws. The view draws through a
 * software layer.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import v1.AttrRes;

public class ThemeRoundImage extends ThemeIcon {
    private Path clipPath;
    private RectF bounds;
    private float cornerRadius;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;

    public ThemeRoundImage(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ThemeRoundImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // bounds and clipPath must exist before the first onSizeChanged, because it calls
        // updateClipPath.
        initAttributes(context, attrs);
        initClipPath();
    }

    private void updateClipPath(int w, int h) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = w;
        bounds.bottom = h;
        // The reset makes a new size replace the old shape instead of adding a second one.
        clipPath.reset();
        // Per-corner radii take over as soon as any one is nonzero; the uniform cornerRadius is
        // used only when all four are 0. Example: topLeft 12 with the others 0 rounds only the
        // top-left corner and ignores cornerRadius.
        if (topLeftRadius == 0
                && topRightRadius == 0
                && bottomLeftRadius == 0
                && bottomRightRadius == 0) {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            return ;
        }
        // The values are x/y pairs going clockwise from the top-left, the order addRoundRect
        // expects.
        float[] r = new float[] {
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                bottomRightRadius,
                bottomRightRadius,
                bottomLeftRadius,
                bottomLeftRadius
        };
        clipPath.addRoundRect(bounds, r, Path.Direction.CW);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.roundImageViewSet);
        // The uniform radius stays a float from getDimension, and is -1 when the attribute is
        // absent.
        cornerRadius = a.getDimension(AttrRes.roundImageViewRadius, -1);
        topLeftRadius = a.getDimensionPixelOffset(AttrRes.roundImageViewTopLeftRadius, 0);
        topRightRadius = a.getDimensionPixelOffset(AttrRes.roundImageViewTopRightRadius, 0);
        bottomLeftRadius = a.getDimensionPixelOffset(AttrRes.roundImageViewBottomLeftRadius, 0);
        bottomRightRadius = a.getDimensionPixelOffset(AttrRes.roundImageViewBottomRightRadius, 0);
        a.recycle();
    }

    private void initClipPath() {
        bounds = new RectF();
        clipPath = new Path();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before super.onDraw keeps all of the icon's drawing inside the rounded path.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateClipPath(w, h);
    }
}
