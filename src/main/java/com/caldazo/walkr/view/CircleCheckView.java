/*
 * A circular check indicator drawn as two stacked ovals, with an outer oval filled in the checked
 * or unchecked color and an inner ring-colored oval inset by the border width. The constructor
 * reads sizes and colors from XML attributes, registers the view with the theme manager, and
 * builds the drawable. setCheck and the theme colour callback rebuild the background from the
 * stored fields.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.util.ColorUtil;
import com.caldazo.walkr.util.UiUtils;

import v1.AttrRes;
import v1.ColorRes;

public class CircleCheckView extends View implements ThemeManager.ThemeListener {
  protected int borderWidth;
  protected int circleSize;
  private int checkedColor;
  private boolean checked = false;
  private int ringColor;

  public CircleCheckView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleCheckView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Registration happens before the fields are read, but onColorChanged only rebuilds with
    // colors fixed here.
    ThemeManager.getInstance().addListener(this);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrRes.CircleCheckView);
    borderWidth = typedArray.getDimensionPixelOffset(AttrRes.checkBorderWidth, UiUtils.dpToPx(2, context));
    circleSize = typedArray.getDimensionPixelOffset(AttrRes.circleSize, UiUtils.dpToPx(8, context));
    ringColor = typedArray.getColor(AttrRes.ringColor, 0);
    // With no checkedColor attribute, the checked fill is derived from ringColor through
    // ColorUtil.adjustAlpha with 0.3, and ringColor itself defaults to 0.
    checkedColor = typedArray.getColor(AttrRes.checkedColor, ColorUtil.adjustAlpha(ringColor, 0.3f));
    typedArray.recycle();

    updateDrawable();
  }

  private void updateDrawable() {
    int color = checked ? checkedColor : getResources().getColor(ColorRes.uncheckedColor);
    // With the defaults at density 2, the outer oval is 16px and the inner one is 12px, so a 4px
    // band of the fill color surrounds the ring-colored center.
    Drawable[] layers = {createOval(color, circleSize), createOval(ringColor, circleSize - borderWidth)};
    LayerDrawable drawable = new LayerDrawable(layers);
    // Layer 1 is the inner oval, and insetting it on all four sides keeps it centered over layer
    // 0.
    drawable.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);
    setBackgroundDrawable(drawable);
  }

  public int getRingColor() {
    return ringColor;
  }

  protected Drawable createOval(int color, int size) {
    ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
    Paint paint = drawable.getPaint();
    paint.setColor(color);
    drawable.setIntrinsicWidth(size);
    drawable.setIntrinsicHeight(size);
    return drawable;
  }

  @Override
  public void onDarkModeChanged(boolean darkMode) {
  }

  @Override
  public void onColorChanged(String color) {
    // The color string is ignored; the rebuild only re-reads the unchecked color from resources.
    updateDrawable();
  }

  public void setCheck(boolean isChecked) {
    checked = isChecked;
    updateDrawable();
  }
}
