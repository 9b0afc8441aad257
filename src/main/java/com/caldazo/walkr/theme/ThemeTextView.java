package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.caldazo.walkr.util.ColorUtil;

import res.AttrRes;

public class ThemeTextView extends AppCompatTextView implements ThemeManager.ThemeListener {

    private int colorMode;
    private int pieIndex = 0;
    private int color;

    public ThemeTextView(Context context) {
        this(context, null);
    }

    public ThemeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AttrRes.ThemeTextView);
        // ColorMode defines where to get the theme base color
        colorMode = attributes.getInteger(AttrRes.ThemeTextView_colorMode, 5);
        // Whether to use custom font or not
        boolean useCustom = attributes.getBoolean(AttrRes.ThemeTextView_customFont, true);
        // Line spacing for the text view
        int lineSpacing = attributes.getDimensionPixelOffset(AttrRes.ThemeTextView_lineSpacing, 0);
        // If the view comes with customized color, use it instead of theme color
        int defaultColor = -1024;
        // -1024 marks that no textColor attribute was given. While color holds this value, the
        // text follows the theme default for colorMode. A real color equal to -1024 is treated the
        // same way.
        color = attributes.getColor(AttrRes.ThemeTextView_textColor, defaultColor);
        setTextColor(color == defaultColor ? ColorUtil.getColor(colorMode) : color);
        setIncludeFontPadding(false);
        // Use the given extra spacing, otherwise a 1.3 multiplier
        setLineSpacing(lineSpacing != 0 ? lineSpacing : 0, lineSpacing != 0 ? 1f : 1.3f);

        if (ThemeManager.getInstance().isCustomFont() && useCustom) {
            String fontName = attributes.getString(AttrRes.ThemeTextView_fontName);
            if (fontName == null) {
                // Used when the custom font applies but no fontName attribute is given.
                fontName = "fonts/marvel.ttf";
            }
            setTypeface(ColorUtil.getTypeface(getContext(), fontName));
        } else {
            setTypeface(null, Typeface.BOLD);
        }
        // Recycled last because fontName is still read from the array above.
        attributes.recycle();
    }

    @Override
    public void onDarkModeChanged(boolean isNight) {
        int defaultColor = -1024;
        // Colors set through setColor or the textColor attribute are left alone on theme changes.
        if (color == defaultColor) {
            setTextColor(ColorUtil.getColor(colorMode));
        }
    }

    @Override
    public void onColorChanged(String themeName) {
        int defaultColor = -1024;
        if (color == defaultColor) {
            setTextColor(ColorUtil.getColor(colorMode));
        }
    }

    public void setColor(int color) {
        this.color = color;
        setTextColor(color);
    }

    // Set color mode and use its pie color as text
    public void setColorMode(int colorMode) {
        // Only the displayed color changes and color keeps its value. Without a custom color, a
        // later theme change switches back to the default color.
        this.colorMode = colorMode;
        setTextColor(ColorUtil.getPieColor(colorMode, pieIndex));
    }

    // If we are using color mode's pie color as text color, set its pie index to change the color
    public void setPieIndex(int pieIndex) {
        this.pieIndex = pieIndex;
        setTextColor(ColorUtil.getPieColor(colorMode, pieIndex));
    }

}
