/*
 * A toolbar that shows a ThemeColorView, a title on the left and a group of icon buttons on the
 * right, and switches the title and icons as a ViewPager changes page. Binding with a pager
 * creates one stacked title per page and one icon group per distinct TabSpec title, so pages with
 * the same spec title share an icon group; only the selected page's title and group are visible.
 * On each page selection the listener cancels any fade still running, then fades from the
 * previously selected page's title and group to the new ones. Binding with no pager builds a fixed
 * title and icon row from the provider's first entry.
 */
package com.caldazo.walkr.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldazo.walkr.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.DimenRes;
import res.DrawableIds;
import res.IdRes;
import res.LayoutRes;

public class ThemeTabToolbar extends RelativeLayout implements ThemeManager.ThemeListener {

    private FrameLayout titleContainer;
    private FrameLayout rightContainer;
    /**
     * Kept so that the next page selection can cancel a fade that is still running; the cancelled
     * fade's end handler then settles its views.
     */
    private AnimatorSet animatorSet;

    /**
     * Maps each page index to its icon group; pages whose TabSpec titles match map to the same
     * view.
     */
    private SparseArray<View> tabViews = new SparseArray<>();
    /**
     * Index of the page whose title and icon group are shown; starts at the first page and keeps
     * its value across binds.
     */
    private int selectedIndex = 0;

    public ThemeTabToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeManager.getInstance().addListener(this);
        initViews(context);
    }

    @Override
    public void onDarkModeChanged(boolean isNight) {}

    @Override
    public void onColorChanged(String themeName) {}

    /**
     * titleContainer is added last, so it draws above the color view where both sit vertically
     * centred at the left edge.
     */
    private void initViews(Context context) {
        ThemeColorView colorView = new ThemeColorView(context);
        colorView.setColorMode(2);
        LayoutParams layoutParams = new LayoutParams(context.getResources().getDimensionPixelOffset(DimenRes.toolbar_color_width),
                context.getResources().getDimensionPixelOffset(DimenRes.toolbar_title_size));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(colorView, layoutParams);

        rightContainer = new FrameLayout(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(DimenRes.toolbar_margin_right);
        addView(rightContainer, layoutParams);

        titleContainer = new FrameLayout(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(DimenRes.toolbar_margin_left);
        addView(titleContainer, layoutParams);
    }

    public void bindViewPager(ViewPager pager, TabProvider tabProvider) {
        // A null pager means a single page: only index 0 of the provider is used and nothing is
        // recorded in tabViews.
        if (pager == null) {
            rightContainer.removeAllViews();
            titleContainer.removeAllViews();
            // We have a fixed title here for single tab toolbar
            ThemeTextView titleView = new ThemeTextView(getContext());
            titleView.setText(tabProvider.getTitle(0));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(DimenRes.toolbar_title_size));
            titleContainer.addView(titleView);
            TabSpec tabSpec = tabProvider.getTabSpec(0);
            LinearLayout tabContainer = new LinearLayout(getContext());
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < tabSpec.iconResIds.size(); j++) {
                View tabView = UiUtils.inflateInGroupWithAttach(tabContainer, LayoutRes.toolbar_icon_item, false);
                // clickListeners must hold at least as many entries as iconResIds, since each icon
                // takes the listener at its own index.
                tabView.setOnClickListener(tabSpec.clickListeners.get(j));
                ThemeIcon iconView = tabView.findViewById(IdRes.toolbar_icon);
                iconView.setImageResId(tabSpec.iconResIds.get(j));
                tabContainer.addView(tabView);
            }
            rightContainer.addView(tabContainer);
            return;
        }
        pager.addOnPageChangeListener(new ToolbarPageListener());
        // The pager must already have an adapter, whose count sets how many titles and tabViews
        // entries are made.
        PagerAdapter pagerAdapter = pager.getAdapter();
        rightContainer.removeAllViews();
        titleContainer.removeAllViews();
        // If two or more pages share the same spec title, we will combine them
        // So in this map we record previous generated group
        Map<String, View> tabSpecs = new HashMap<>();
        // Generate the tab views
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Create the title for each tab, invisible except the default selected one
            ThemeTextView titleView = new ThemeTextView(getContext());
            titleView.setText(tabProvider.getTitle(i));
            titleView.setVisibility(View.INVISIBLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(DimenRes.toolbar_title_size));
            titleContainer.addView(titleView);
            // Then create tab spec, if two or more pagers share the same TabSpec
            // Make it share one container here, and switch between visible and invisible by animation
            TabSpec tabSpec = tabProvider.getTabSpec(i);
            // For example, pages 0 and 1 with spec title a and page 2 with title b create two
            // groups; tabViews then maps pages 0 and 1 to the first group and page 2 to the
            // second.
            View tabContainer = tabSpecs.get(tabSpec.title);
            if ( tabContainer == null) {
                tabContainer = new LinearLayout(getContext());
                ((LinearLayout)tabContainer).setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < tabSpec.iconResIds.size(); j++) {
                    View tabView = UiUtils.inflateInGroupWithAttach(((LinearLayout)tabContainer), LayoutRes.toolbar_icon_item, false);
                    tabView.setOnClickListener(tabSpec.clickListeners.get(j));
                    ThemeIcon iconView = tabView.findViewById(IdRes.toolbar_icon);
                    iconView.setImageResId(tabSpec.iconResIds.get(j));
                    ((LinearLayout)tabContainer).addView(tabView);
                }
                rightContainer.addView(tabContainer);
                tabSpecs.put(tabSpec.title, tabContainer);
            }
            // A shared group is set invisible again for each page that reuses it; the selected
            // page's group is made visible after the loop.
            tabContainer.setVisibility(View.INVISIBLE);
            tabViews.put(i, tabContainer);
        }
        // selectedIndex is not reset here, so it must be below the new adapter's page count.
        titleContainer.getChildAt(selectedIndex).setVisibility(View.VISIBLE);
        tabViews.get(selectedIndex).setVisibility(View.VISIBLE);
    }

    // Supplies the title and tab specification for each page
    public interface TabProvider {
        // Title for the view
        String getTitle(int index);
        // Tab specification for index
        TabSpec getTabSpec(int index);
    }

    /**
     * Groups are keyed by title, so two specs with the same title share the icon group built from
     * whichever page comes first.
     */
    public static class TabSpec {
        public TabSpec() {
            // Default values
            title = "default";
            iconResIds = new ArrayList<>();
            clickListeners = new ArrayList<>();
        }
        // Two or more TabSpec share the same titles are then combined
        public String title;
        // Each icon represent a button
        public List<Integer> iconResIds;
        // Each icon refer to a click listener
        public List<View.OnClickListener> clickListeners;
    }

    // Simply implements one icon to exit
    public static class DefaultTabProvider implements TabProvider {

        private String title;

        public DefaultTabProvider(String title) {
            this.title = title;
        }

        @Override
        public String getTitle(int index) {
            // Every index gets the same title, so switching pages finds equal titles and swaps
            // them at once without a fade.
            return title;
        }

        @Override
        public TabSpec getTabSpec(int index) {
            // The clicked view's context must be an Activity; any other context makes the cast
            // throw.
            OnClickListener exitListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) v.getContext()).finish();
                }
            };
            // Each call builds a new spec with the default title, so all pages of a pager share
            // one back-icon group.
            TabSpec tabSpec = new TabSpec();
            tabSpec.iconResIds.add(DrawableIds.icon_back);
            tabSpec.clickListeners.add(exitListener);
            return tabSpec;
        }
    }

    private class ToolbarPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Cancelling runs the reset of the previous fade, which leaves that fade's new title
            // and group fully visible before the next fade is set up.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            TextView titleView = (TextView) titleContainer.getChildAt(position);
            // A visible title means this page is already shown, as when the current page is
            // selected again, so no fade runs.
            if (titleView.getVisibility() == View.INVISIBLE) {
                animateSwitch((TextView) titleContainer.getChildAt(position), (TextView) titleContainer.getChildAt(selectedIndex),
                        tabViews.get(position), tabViews.get(selectedIndex));
            }
            // Updated even when nothing is animated, so the next fade starts from this page.
            selectedIndex = position;
        }
    }

    /**
     * Fades newTitle and newTab from 0 to 1 and oldTitle and oldTab from 1 to 0 over 400 ms. On
     * end or cancel, the first pair is left visible at full alpha and the second pair invisible.
     */
    private void animateSwitch(final TextView newTitle, final TextView oldTitle,
                               final View newTab, final View oldTab) {
        List<Animator> animators = new ArrayList<>();
        // Separate title views with equal text are not faded, since the visible text would not
        // change.
        if (!TextUtils.equals(newTitle.getText(), oldTitle.getText())) {
            newTitle.setVisibility(View.VISIBLE);
            oldTitle.setVisibility(View.VISIBLE);
            animators.add(ObjectAnimator.ofFloat(newTitle, "alpha", 0f, 1f));
            animators.add(ObjectAnimator.ofFloat(oldTitle, "alpha", 1f, 0f));
        } else {
            // Equal titles swap at once, so only the selected page's title stays visible.
            newTitle.setVisibility(View.VISIBLE);
            oldTitle.setVisibility(View.INVISIBLE);
        }
        // Pages that share an icon group pass the same view here, and a view is not faded against
        // itself.
        if (newTab != oldTab) {
            newTab.setVisibility(View.VISIBLE);
            oldTab.setVisibility(View.VISIBLE);
            animators.add(ObjectAnimator.ofFloat(newTab, "alpha", 0f, 1f));
            animators.add(ObjectAnimator.ofFloat(oldTab, "alpha", 1f, 0f));
        }
        // With nothing to animate, the visibility set above stays.
        if (!animators.isEmpty()) {
            // Stored in the field so that a later page selection can cancel it.
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                private void reset() {
                    // A shared group is left as it is, because setting oldTab invisible would also
                    // hide the group the new page uses.
                    if (newTab != oldTab) {
                        newTab.setAlpha(1f);
                        oldTab.setAlpha(1f);
                        newTab.setVisibility(View.VISIBLE);
                        oldTab.setVisibility(View.INVISIBLE);
                    }
                    newTitle.setAlpha(1f);
                    oldTitle.setAlpha(1f);
                    newTitle.setVisibility(View.VISIBLE);
                    oldTitle.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    reset();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    reset();
                }
            });
            animatorSet.setDuration(400);
            animatorSet.start();
        }
    }
}
