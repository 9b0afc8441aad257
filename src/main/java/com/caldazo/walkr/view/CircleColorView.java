/*
 * Paints the view's background as a single-color oval. The color comes from the XML color
 * attribute and defaults to the theme manager's current theme color. setColor replaces the whole
 * background drawable.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.theme.ThemeManager;

import v1.AttrRes;

public class CircleColorView extends View {
	private int color;

	public CircleColorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrRes.CircleColorView);
		color = typedArray.getColor(AttrRes.color, ThemeManager.getInstance().getThemeColor());
		typedArray.recycle();

		setBackground(createDrawable());
	}

	private Drawable createDrawable() {
		OvalShape shape = new OvalShape();
		// The width and height are zero during construction, and ShapeDrawable resizes its shape
		// to its own bounds anyway, so this call does not set the drawn size.
		shape.resize(getWidth(), getHeight());
		ShapeDrawable drawable = new ShapeDrawable(shape);
		Paint paint = drawable.getPaint();
		paint.setColor(color);
		return drawable;
	}

	public void setColor(int color) {
		this.color = color;
		setBackground(createDrawable());
	}
}
