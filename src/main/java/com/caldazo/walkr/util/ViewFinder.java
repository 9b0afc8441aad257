/*
 * Wraps a root view so callers can reach its descendants by id and act on them through a Query.
 * find and its aliases findChild, select and id each return a new Query. Each Query method calls
 * root.findViewById again and acts only when the view it finds has the needed type, so a wrong id
 * or type is silently ignored. The outer methods act on the root itself.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.walkr.theme.ThemeIcon;

/**
 * Looks views up under one root. A Query looks its id up at each call, and does nothing when the
 * view is absent.
 */
public class ViewFinder {
    /**
     * All lookups start here, and findViewById also matches the root's own id.
     */
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public Query find(int id) {
        return new Query(id);
    }

    public Query findChild(int id) {
        return find(id);
    }

    public Query select(int id) {
        return find(id);
    }

    public Query id(int id) {
        return find(id);
    }

    public View findView(int id) {
        return root.findViewById(id);
    }

    public Context getContext() {
        return root.getContext();
    }

    public View getView() {
        return root;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
    }

    public void setVisibility(int visibility) {
        root.setVisibility(visibility);
    }

    public class Query {
        /**
         * Only the id is stored, not the view, so a Query keeps working after the root's children
         * are replaced.
         */
        private final int id;

        Query(int id) {
            this.id = id;
        }

        public View getView() {
            return root.findViewById(id);
        }

        public void setText(CharSequence text) {
            View view = getView();
            if (view instanceof TextView) ((TextView) view).setText(text);
        }

        public void text(CharSequence text) {
            setText(text);
        }

        public void setTextRes(int resId) {
            View view = getView();
            if (view instanceof TextView) ((TextView) view).setText(resId);
        }

        public void setTextResId(int resId) {
            setTextRes(resId);
        }

        public void setImageDrawable(Drawable drawable) {
            View view = getView();
            if (view instanceof ImageView) ((ImageView) view).setImageDrawable(drawable);
        }

        public void setImageResId(int resId) {
            View view = getView();
            // ThemeIcon is tested first so it gets its own setImageResId; any other ImageView gets
            // the plain resource.
            if (view instanceof ThemeIcon) ((ThemeIcon) view).setImageResId(resId);
            else if (view instanceof ImageView) ((ImageView) view).setImageResource(resId);
        }

        public void setVisibility(int visibility) {
            View view = getView();
            if (view != null) view.setVisibility(visibility);
        }

        public void show() {
            setVisibility(View.VISIBLE);
        }

        public void hide() {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            setVisibility(View.GONE);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            View view = getView();
            if (view != null) view.setOnClickListener(listener);
        }

        public void setChecked(boolean checked) {
            View view = getView();
            // Any Checkable, such as a CheckBox or Switch, takes this; other views ignore it.
            if (view instanceof Checkable) ((Checkable) view).setChecked(checked);
        }

        public void addView(View child) {
            View view = getView();
            // Only a ViewGroup can take the child; for any other or missing view the child is
            // never added.
            if (view instanceof ViewGroup) ((ViewGroup) view).addView(child);
        }

        public void removeAllViews() {
            View view = getView();
            if (view instanceof ViewGroup) ((ViewGroup) view).removeAllViews();
        }
    }
}
