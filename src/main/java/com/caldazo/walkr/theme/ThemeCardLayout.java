/*
 * Relative layout that paints itself as a rounded card with a soft shadow and recolours itself
 * when the theme changes. Construction registers the view with the ThemeManager singleton and then
 * reads the XML attributes. After that, every setter, theme callback and size change goes through
 * updateBackground, which builds a fresh ShadowDrawable from the current fields. It also pads the
 * content inward so children sit inside the card face. The drawable fixes its colour, shadow and
 * rectangle when it is built, so any field change needs a rebuild to show.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;
import v1.DimenRes;

public class ThemeCardLayout extends RelativeLayout implements ThemeManager.ThemeListener {

    protected int colorMode;
    protected int cornerRadius;
    protected int shadowRadius;
    protected int shadowColor;
    protected int padding;

    /**
     * The value -1024 means no fixed colour; any other value replaces the palette colour picked by
     * colorMode and pieIndex.
     */
    protected int fixedColor = -1024;
    protected int pieIndex = 0;
    protected boolean lightShadow = false;

    public ThemeCardLayout(Context context, AttributeSet attribute) {
        this(context, attribute, 0);
    }

    public ThemeCardLayout(Context context, AttributeSet attribute, int defStyle) {
        super(context, attribute, defStyle);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attribute);
    }

    private void updateBackground() {
        setBackground(new ShadowDrawable());
        // The padding keeps children clear of the shadow band. With shadowRadius 8 and padding 12,
        // each side gets 20 px, and the card face itself starts at 8 px.
        int offset = shadowRadius + padding;
        setPadding(offset, offset, offset, offset);
    }

    protected void readAttributes(Context context, AttributeSet attribute) {
        TypedArray typedArray = context.obtainStyledAttributes(attribute, AttrRes.ThemeCardLayout);
        colorMode = typedArray.getInteger(AttrRes.ThemeCardLayout_colorMode, 0);

        // Corner and shadow radii fall back to dimension resources when the attribute is absent;
        // content padding falls back to zero.
        int defaultRadius = context.getResources().getDimensionPixelOffset(DimenRes.card_corner_radius);
        cornerRadius = typedArray.getDimensionPixelOffset(AttrRes.ThemeCardLayout_cornerRadius, defaultRadius);
        shadowRadius = typedArray.getDimensionPixelOffset(AttrRes.ThemeCardLayout_shadowRadius,
                context.getResources().getDimensionPixelOffset(DimenRes.shadow_radius));
        padding = typedArray.getDimensionPixelOffset(AttrRes.ThemeCardLayout_contentPadding, 0);
        // The value -1 marks the shadow colour as unset; getShadowColor then falls back to the
        // theme background colour.
        shadowColor = typedArray.getColor(AttrRes.ThemeCardLayout_shadowColor, -1);
        lightShadow = typedArray.getBoolean(AttrRes.ThemeCardLayout_lightShadow, false);
        fixedColor = typedArray.getColor(AttrRes.ThemeCardLayout_fixedColor, -1024);

        typedArray.recycle();
        // This first background may be built while the view is still 0×0. onSizeChanged rebuilds
        // it once real bounds are known.
        updateBackground();
    }

    private int getShadowColor() {
        // An explicit shadow colour wins. Otherwise the shadow takes the theme's background
        // colour, read fresh on each rebuild.
        if (shadowColor != -1) {
            return shadowColor;
        }

        return ThemeManager.getInstance().getBackgroundColor();
    }
    public int getShadowRadius() {
        return shadowRadius;
    }

    @Override
    public void onDarkModeChanged(boolean nightMode) {
        updateBackground();
    }

    @Override
    public void onColorChanged(String color) {
        updateBackground();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A rebuild is needed because ShadowDrawable computes its rectangle from getWidth and
        // getHeight only at construction.
        updateBackground();
    }

    /**
     * Draws one filled rounded rectangle, inset by shadowRadius on each side. The paint's shadow
     * layer spreads into that margin.
     */
    private class ShadowDrawable extends Drawable {

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF bounds = new RectF();

        private ShadowDrawable(){
            setUp();
        }

        private void setUp() {
            paint.setStyle(Paint.Style.FILL);

            int realColor = ColorUtil.getPieColor(colorMode, pieIndex);
            // A fixed colour, when set, overrides the palette colour for both the fill and a light
            // shadow.
            realColor = fixedColor != -1024 ? fixedColor : realColor;
            paint.setColor(realColor);

            // A light shadow uses the card's own colour at half alpha instead of the configured or
            // theme shadow colour.
            if (lightShadow) {
                paint.setShadowLayer(shadowRadius, 0, 0, ColorUtil.applyAlpha(realColor, 0.5f));
            } else {
                paint.setShadowLayer(shadowRadius, 0, 0, getShadowColor());
            }

            // For a 200×100 view with shadowRadius 8, the rectangle is (8,8)–(192,92).
            bounds = new RectF(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }

        /**
         * Alpha and colour filters are ignored, and getOpacity reports UNKNOWN, so the framework
         * makes no assumption about transparency.
         */
        @Override
        public void setAlpha(int alpha) {
            // do nothing
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // do nothing
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        updateBackground();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackground();
    }

    public void setFixedColor(int fixedColor) {
        this.fixedColor = fixedColor;
        updateBackground();
    }

    public void setPieIndex(int pieIndex) {
        this.pieIndex = pieIndex;
        updateBackground();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        updateBackground();
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        updateBackground();
    }

}
