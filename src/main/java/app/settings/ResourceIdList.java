/*
 * Holds a fixed, ordered list of fifteen drawable resource ids, filled once when the class loads
 * and reached through a single shared instance.
 */
package app.settings;

import java.util.ArrayList;

import app.res.DrawableRes;

public final class ResourceIdList {
    /**
     * Static, so every caller shares one list; getIds returns this same mutable list, and any
     * change a caller makes is seen by all.
     */
    private static final ArrayList<Integer> ids = new ArrayList<>();

    static {
        ids.add(DrawableRes.entry_01);
        ids.add(DrawableRes.entry_02);
        ids.add(DrawableRes.entry_03);
        ids.add(DrawableRes.entry_04);
        ids.add(DrawableRes.entry_05);
        ids.add(DrawableRes.entry_06);
        ids.add(DrawableRes.entry_07);
        ids.add(DrawableRes.entry_08);
        ids.add(DrawableRes.entry_09);
        ids.add(DrawableRes.entry_10);
        ids.add(DrawableRes.entry_11);
        ids.add(DrawableRes.entry_12);
        ids.add(DrawableRes.entry_13);
        ids.add(DrawableRes.entry_14);
        ids.add(DrawableRes.entry_15);
    }

    /**
     * Declared after the static block, so the list is already filled when this instance is
     * created.
     */
    public static final ResourceIdList instance = new ResourceIdList();

    private ResourceIdList() {
    }

    public final ArrayList<Integer> getIds() {
        return ids;
    }
}
