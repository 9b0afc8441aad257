/*
 * A radio indicator holding one ThemeIcon child that swaps between checked and unchecked drawables
 * and their color modes.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.caldazo.walkr.theme.ThemeIcon;

import resources.DimenRes;
import resources.DrawableIds;

public class RadioView extends FrameLayout {

    private ThemeIcon icon;
    private boolean checked = false;

    public RadioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        icon = new ThemeIcon(context);
        icon.setImageResId(DrawableIds.radio_unchecked);
        icon.setColorMode(5);
        int iconSize = context.getResources().getDimensionPixelSize(DimenRes.radio_icon_size);
        // The icon is a square sized from radio_icon_size.
        addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
    }

    public void setCheck(boolean check) {
        // Unchanged state returns early, so resources and color mode are not reapplied.
        if (this.checked == check) {
            return;
        }
        this.checked = check;

        if (check) {
            icon.setImageResId(DrawableIds.radio_checked);
            icon.setColorMode(2);
        } else {
            icon.setImageResId(DrawableIds.radio_unchecked);
            icon.setColorMode(5);
        }
    }
}
