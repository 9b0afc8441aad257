/*
 * Applies a tint list to a drawable through DrawableCompat and does nothing for a null drawable.
 */
package compat;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class ViewTints {

    public static void setTint(Drawable drawable, ColorStateList tint) {
        if (drawable != null) DrawableCompat.setTintList(drawable, tint);
    }
}
