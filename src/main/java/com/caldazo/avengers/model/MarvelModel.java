package com.caldazo.avengers.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a ModelAdapter list; the type picks the row layout.
 */
public class MarvelModel {
    public final ModelType type;
    public Object data;
    /**
     * Optional view shown inside the row (the ad container of RAM_BOOST_DONE).
     */
    public View view;

    public MarvelModel(ModelType type) {
        this.type = type;
    }

    public enum ModelType {
        ROM_CLEAN_APP_INFO,
        COMMON_DIVIDER,
        RAM_BOOST_DONE,
        RUNNING_TASKS_AFTER_N,
        RUNNING_TASKS,
        RAM_BOOST_NO_NEED,
        COMMON_BIG_AD
    }

    public static class ModelDetail {
        public Drawable icon;
        public String label;
        public boolean whitelisted;
        public String packageName;
        public long size;
    }
}
