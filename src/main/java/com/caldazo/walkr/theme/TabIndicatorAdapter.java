/*
 * Drives the title fade between tabs of a ThemeTabLayout: each tab view holds a selected title and
 * a normal title stacked together, and the adapter changes their alpha and visibility to show
 * which tab is active. Pager scrolling cross-fades two neighbouring tabs directly. A tab click
 * records the old and new positions and plays a 400 ms animator that fades from the old tab to the
 * new one. When that animation ends or is cancelled, selectTab sets every tab to a plain selected
 * or normal state at full alpha. createTabView must run before any other callback, because it
 * stores the container that the other methods read.
 */
package com.caldazo.walkr.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.walkr.util.UiUtils;

import res.IdRes;
import res.LayoutRes;

public class TabIndicatorAdapter implements ThemeTabLayout.TabAdapter {

    private PageTitleSource titleSource;
    // The current tab view active
    private int currentPosition = 0;
    /**
     * Tab that was active before the last change; the click animation fades away from it.
     */
    private int previousPosition = 0;
    private ViewGroup container;
    /**
     * Runs from 1 to 0, so blendTabs(current, previous, offset) starts with the previous tab fully
     * selected and ends with the current tab selected.
     */
    private ValueAnimator animator;

    public interface PageTitleSource  {
        int getCount();
        String getTitle(int index);
    }

    public TabIndicatorAdapter(PageTitleSource titleSource) {
        this.titleSource = titleSource;
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(400);
        animator.addUpdateListener(animation -> updateIndicator(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Settles all tabs after the fade and clears the partial alphas that blendTabs
                // left behind.
                selectTab(currentPosition);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                selectTab(currentPosition);
            }
        });
    }

    private void updateIndicator(ValueAnimator va) {
        float offset = (float) va.getAnimatedValue();
        blendTabs(currentPosition, previousPosition, offset);
    }

    /**
     * Every index below the title source count must exist as a child of the stored container,
     * because each one is looked up by position.
     */
    private void selectTab(int index) {
        if (currentPosition != index) {
            previousPosition = currentPosition;
            currentPosition = index;
        }
        for (int i = 0; i < titleSource.getCount(); i++) {
            View tabView = container.getChildAt(i);
            View titleActive = tabView.findViewById(IdRes.tab_title_selected);
            View titleNormal = tabView.findViewById(IdRes.tab_title_normal);
            if (i == index) {
                titleActive.setVisibility(View.VISIBLE);
                titleNormal.setVisibility(View.INVISIBLE);
            } else {
                titleActive.setVisibility(View.INVISIBLE);
                titleNormal.setVisibility(View.VISIBLE);
            }
            // Alpha is reset as well as visibility, since blendTabs may have left it between 0 and
            // 1; after this step visibility alone decides which title shows.
            titleActive.setAlpha(1f);
            titleNormal.setAlpha(1f);
        }
    }

    // Cross-fades the titles of two tabs by the given offset
    private void blendTabs(int from, int to, float offset) {
        // With equal positions both titles of one tab would be set partly visible, so nothing is
        // blended.
        if (from == to) {
            return;
        }
        View fromTabView = container.getChildAt(from);
        View targetTabView = container.getChildAt(to);
        View fromTitleSelected = fromTabView.findViewById(IdRes.tab_title_selected);
        View fromTitleNormal = fromTabView.findViewById(IdRes.tab_title_normal);
        View targetTitleSelected = targetTabView.findViewById(IdRes.tab_title_selected);
        View targetTitleNormal = targetTabView.findViewById(IdRes.tab_title_normal);
        fromTitleSelected.setVisibility(View.VISIBLE);
        // At offset 0.25 the from tab shows its selected title at 0.75 and its normal title at
        // 0.25, and the target tab shows the reverse.
        fromTitleSelected.setAlpha(1f - offset);
        fromTitleNormal.setVisibility(View.VISIBLE);
        fromTitleNormal.setAlpha(offset);
        targetTitleSelected.setVisibility(View.VISIBLE);
        targetTitleSelected.setAlpha(offset);
        targetTitleNormal.setVisibility(View.VISIBLE);
        targetTitleNormal.setAlpha(1f - offset);
    }

    @Override
    public void onTabClicked(int index, ViewGroup container) {
        // Clicks on the active tab, or clicks while a fade is running, are ignored, so
        // previousPosition names the tab the running fade starts from.
        if (index != currentPosition && !animator.isRunning()) {
            previousPosition = currentPosition;
            currentPosition = index;
            animator.start();
        }
    }

    @Override
    public void onTabScrolled(int index, float offset, ViewGroup container) {
        // Never scroll for the last tab
        if (index >= titleSource.getCount() - 1) {
            return;
        }
        blendTabs(index, index + 1, offset);
    }

    @Override
    public void onTabSelected(int index, ViewGroup container) {
        selectTab(index);
    }

    @Override
    public View createTabView(int index, ViewGroup container) {
        // Keeps the container for selectTab and blendTabs, which look tabs up in it by index.
        this.container = container;
        View tabView = UiUtils.inflateInGroup(container, LayoutRes.tab_item);
        TextView titleSelected = tabView.findViewById(IdRes.tab_title_selected);
        titleSelected.setText(titleSource.getTitle(index));
        TextView titleNormal = tabView.findViewById(IdRes.tab_title_normal);
        titleNormal.setText(titleSource.getTitle(index));
        return tabView;
    }
}
