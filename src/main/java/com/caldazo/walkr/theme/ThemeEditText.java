/*
 * Single-line edit text styled from the theme. Text colour comes from the colour mode, hint colour
 * from ThemeManager's tint, and the typeface is either a custom font or the bold system font.
 * Pressing Done drops focus. Theme callbacks and setColorMode refresh only the text colour; the
 * hint colour is set once in init.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.caldazo.walkr.util.ColorUtil;

import v1.AttrRes;

public class ThemeEditText extends AppCompatEditText implements ThemeManager.ThemeListener {

    private int colorMode;

    public ThemeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Done as the IME action, together with single-line mode, gives the keyboard a Done key,
        // which the listener below turns into clearFocus.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);

        ThemeManager.getInstance().addListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.ThemeEditText);
        // With no attribute set, colour mode defaults to 5.
        colorMode = a.getInteger(AttrRes.ThemeEditText_colorMode, 5);
        boolean isFontSupport = a.getBoolean(AttrRes.ThemeEditText_isFontSupport, true);
        setTextColor(ColorUtil.getColor(colorMode));
        setHintTextColor(ThemeManager.getInstance().getTintColor());
        // A custom font is used only when the theme enables custom fonts and this view has not
        // opted out through isFontSupport. A missing font name falls back to the marvel font
        // asset.
        if (ThemeManager.getInstance().isCustomFont() && isFontSupport) {
            String fontName = a.getString(AttrRes.ThemeEditText_font_name);
            if (fontName == null) {
                fontName = "fonts/marvel.ttf";
            }
            setTypeface(ColorUtil.getTypeface(context, fontName));
        } else {
            setTypeface(null, Typeface.BOLD);
        }
        setIncludeFontPadding(false);
        // Recycling comes after the font branch because getString still reads from the typed
        // array.
        a.recycle();

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearFocus();
                }
                // Returning false leaves the event unconsumed, so default editor action handling
                // still runs after focus is cleared.
                return false;
            }
        });
    }
    
    @Override
    public void onDarkModeChanged(boolean nightMode) {
        setTextColor(ColorUtil.getColor(colorMode));
    }

    @Override
    public void onColorChanged(String color) {
        setTextColor(ColorUtil.getColor(colorMode));
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        setTextColor(ColorUtil.getColor(colorMode));
    }
}
