package entity;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the lists show it.
 */
public class AppItem {
    public String packageName;
    public CharSequence label;
    public Drawable icon;
    public long size;
    public boolean boosted;
    public boolean whitelisted;
}
