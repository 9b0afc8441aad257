/*
 * Image button drawn as a floating circle with a shadow, sized to hold the circle plus its shadow
 * margin. updateBackground stacks two drawables. The lower one is a CircleDrawable painted with a
 * shadow layer at the view centre. The upper one is a state list of plain ovals, inset by the
 * shadow margin, that switches to the pressed colour when touched. onMeasure ignores parent
 * constraints and returns a size computed from radius, shadow radius and offsets. Theme callbacks,
 * colour changes and a new image each rebuild the background.
 */
package com.caldazo.walkr.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;
import v1.ColorRes;
import v1.DimenRes;

public class ThemeFloatCircle extends AppCompatImageButton implements ThemeManager.ThemeListener {

    private int radius;
    private int colorMode;
    private int shadowColor;
    private int shadowRadius;
    private int shadowOffsetX;
    private int shadowOffsetY;
    /**
     * The value -1024 means no fixed colour; setColor replaces the colour-mode palette colours for
     * the whole button.
     */
    private int fixedColor = -1024;

    /**
     * Holds the last image set, so that setting the same drawable again skips the rebuild.
     */
    private Drawable imageDrawable;

    public ThemeFloatCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeFloatCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attrs);
    }

    private Drawable createStateDrawable(){
        StateListDrawable defaultDrawable = new StateListDrawable();

        int normalColor = ColorUtil.getColor(colorMode);
        int pressedColor = ColorUtil.getPressedColor(colorMode);
        // A fixed colour is used for both normal and pressed states, so pressing shows no colour
        // change.
        if (fixedColor != -1024) {
            normalColor = fixedColor;
            pressedColor = fixedColor;
        }

        // State lists match in order: disabled first, then pressed, then the empty fallback. A
        // disabled button that is pressed therefore still shows the normal colour.
        defaultDrawable.addState(new int[]{-android.R.attr.state_enabled}, createDot(normalColor));
        defaultDrawable.addState(new int[]{android.R.attr.state_pressed}, createDot(pressedColor));
        defaultDrawable.addState(new int[]{}, createDot(normalColor));

        return defaultDrawable;
    }


    private class CircleDrawable extends Drawable {

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private CircleDrawable() {
            initPaint();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void initPaint() {
            // Before Android P, shadow layers are drawn only in software, so the button's layer
            // type is switched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                setLayerType(ThemeFloatCircle.LAYER_TYPE_SOFTWARE, null);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fixedColor != -1024 ? fixedColor : ColorUtil.getColor(colorMode));
            // Shadow colour and offsets are read here once, so a theme switch needs a new
            // CircleDrawable, which updateBackground provides.
            paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, getShadowColor());
        }

        @Override
        public void draw(Canvas canvas) {
            // Drawn at the measured centre with the full radius. The shadow spreads into the
            // margin that onMeasure reserves around the circle.
            canvas.drawCircle(getCenterX(), getCenterY(), radius, paint);
        }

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

    private class InsetShapeDrawable extends ShapeDrawable {

        private int insetX;
        private int insetY;

        private InsetShapeDrawable(Shape shape) {
            super(shape);
            // The insets equal the shadow margin. With radius 20, shadowRadius 6 and offsetX 2,
            // insetX is 8, so on the 56 px wide view the oval spans 8–48, exactly 2 × radius.
            insetX = shadowRadius + Math.abs(shadowOffsetX);
            insetY = shadowRadius + Math.abs(shadowOffsetY);
        }

        @Override
        public void draw(Canvas canvas) {
            // Bounds come from the computed view size rather than the drawable's assigned bounds,
            // and are reset on every draw.
            setBounds(insetX, insetY, getViewWidth() - insetX, getViewHeight() - insetY);
            super.draw(canvas);
        }
    }

    /**
     * The value -1 means no explicit shadow colour; the colour then follows ThemeManager's dark
     * mode, read at each rebuild.
     */
    private int getShadowColor() {
        if (shadowColor != -1) {
            return shadowColor;
        }

        if (ThemeManager.getInstance().isDarkMode()) {
            return getContext().getResources().getColor(ColorRes.float_shadow_dark);
        } else {
            return getContext().getResources().getColor(ColorRes.float_shadow_light);
        }
    }

    private int getShadowY() {
        return shadowRadius + Math.abs(shadowOffsetY);
    }

    private int getShadowX() {
        return shadowRadius + Math.abs(shadowOffsetX);
    }

    private float getCenterX() {
        // onMeasure always yields an even width, so the integer division is exact; a width of 56
        // gives a centre of 28.
        return getMeasuredWidth() / 2;
    }

    private float getCenterY() {
        return getMeasuredHeight() / 2;
    }

    private int getViewHeight() {
        // Height is twice the sum of radius and vertical margin. With radius 20, shadowRadius 6
        // and offsetY 3, it is (20 + 9) × 2 = 58.
        return (radius + getShadowY()) * 2;
    }

    private int getViewWidth() {
        return (radius + getShadowX()) * 2;
    }

    private Drawable createDot(int color) {
        ShapeDrawable circle = new InsetShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }

    private void readAttributes(Context context, AttributeSet attribute) {

        TypedArray typedArray = context.obtainStyledAttributes(attribute, AttrRes.ThemeFloatCircle);

        int defaultRadius = context.getResources().getDimensionPixelOffset(DimenRes.float_circle_radius);
        radius = typedArray.getDimensionPixelSize(AttrRes.ThemeFloatCircle_radius, defaultRadius);

        colorMode = typedArray.getInteger(AttrRes.ThemeFloatCircle_colorMode, 2);
        // The shadow colour is read from the shadowStyle attribute, and -1 leaves it to follow
        // dark mode.
        shadowColor = typedArray.getColor(AttrRes.ThemeFloatCircle_shadowStyle, -1);

        int defShadowRadius = context.getResources().getDimensionPixelOffset(DimenRes.shadow_radius);
        shadowRadius = typedArray.getDimensionPixelSize(AttrRes.ThemeFloatCircle_shadowRadius, defShadowRadius);
        shadowOffsetX = typedArray.getDimensionPixelSize(AttrRes.ThemeFloatCircle_shadowOffsetX, 0);
        shadowOffsetY = typedArray.getDimensionPixelSize(AttrRes.ThemeFloatCircle_shadowOffsetY, 0);

        typedArray.recycle();
        updateBackground();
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed whatever the measure specs; setMeasuredDimension alone meets
        // onMeasure's contract without calling super.
        setMeasuredDimension(getViewWidth(), getViewHeight());
    }

    public void setColor(int color) {
        this.fixedColor = color;
        updateBackground();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // This is an identity comparison, so only a different drawable instance triggers a
        // rebuild.
        if (imageDrawable != drawable) {
            imageDrawable = drawable;
            super.setImageDrawable(drawable);
            updateBackground();
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable!=imageDrawable) {
            imageDrawable = drawable;
            // This calls super.setImageDrawable directly so that the overridden setImageDrawable
            // is not entered a second time.
            super.setImageDrawable(drawable);
            updateBackground();
        }
    }

    public void updateBackground() {
        // The CircleDrawable underneath supplies the shadow. The state ovals on top repaint the
        // face, so the pressed colour shows over it.
        LayerDrawable stateDrawable = new LayerDrawable(new Drawable[]{
            new CircleDrawable(), createStateDrawable()
        });
        setBackgroundDrawable(stateDrawable);
        // Requests layout so that onMeasure reruns with any changed radius or shadow values.
        requestLayout();
    }
}
