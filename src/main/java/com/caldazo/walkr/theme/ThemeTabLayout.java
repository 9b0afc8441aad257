/*
 * A horizontal tab strip bound to a ViewPager that draws a rounded indicator under the active tab
 * and leaves title styling to a TabAdapter. setViewPager builds one tab view per pager page
 * through the adapter and registers a shared page listener. Page scrolls then move the indicator
 * between neighbouring tabs and pass the offset to the adapter. A tab click lets the adapter play
 * its own animation and sets ignoreScroll, so the pager's scroll callbacks stop driving the
 * adapter until the pager settles on a page. The indicator color follows the theme color and
 * updates when the theme manager reports a color change.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import res.AttrRes;

public class ThemeTabLayout extends LinearLayout implements ThemeManager.ThemeListener {

    public interface TabAdapter {
        // Called when a tab is clicked
        void onTabClicked(int index, ViewGroup container);
        // Called when the pager is scrolled
        void onTabScrolled(int index, float offset, ViewGroup container);
        // Called when one of the tabs is selected
        void onTabSelected(int index, ViewGroup container);
        // Creates the view for a tab
        View createTabView(int index, ViewGroup container);
    }

    /**
     * Indicator size and gap from the bottom edge, in pixels, read from XML attributes. A zero
     * height draws no indicator, and a zero width makes the indicator span the whole tab.
     */
    private int indicatorHeight;
    private int indicatorWidth;
    private int bottomMargin;
    /**
     * When true, tabs share the strip width equally by weight; otherwise each tab wraps its
     * content.
     */
    private boolean equalWidth;
    private Paint paint;
    private RectF indicatorRect;

    /**
     * Fraction of the way from currentPosition to the next tab, 0 when the pager rests on a page.
     */
    private float positionOffset = 0f;
    private int currentPosition = 0;
    /**
     * Set by a tab click and cleared when the pager settles, so that in between the adapter does
     * not receive the pager's scroll and select callbacks.
     */
    private boolean ignoreScroll = false;
    private TabAdapter tabAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /** One listener, so binding the same pager again adds it once. */
    private final PageListener pageListener = new PageListener();

    protected ViewPager viewPager;

    public ThemeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indicator is drawn in onDraw, which a layout without a background skips otherwise.
        setWillNotDraw(false);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrRes.ThemeTabLayout);
        indicatorHeight = ta.getDimensionPixelSize(AttrRes.ThemeTabLayout_indicatorHeight, 0);
        indicatorWidth = ta.getDimensionPixelSize(AttrRes.ThemeTabLayout_indicatorWidth, 0);
        bottomMargin = ta.getDimensionPixelSize(AttrRes.ThemeTabLayout_indicatorMarginBottom, 0);
        equalWidth = ta.getBoolean(AttrRes.ThemeTabLayout_equalWidth, true);
        ta.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Uses the cached theme color, so ThemeManager.init must have run before this view is
        // inflated.
        paint.setColor(ThemeManager.getInstance().getThemeColor());
        indicatorRect = new RectF();
    }

    @Override
    public void onDarkModeChanged(boolean isNight) {}

    @Override
    public void onColorChanged(String themeName) {
        paint.setColor(ThemeManager.getInstance().getThemeColor());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        if (getChildCount() > 0) {
            View currentTab = getChildAt(currentPosition);
            // Centres a fixed-width indicator in the tab: a 200 px tab with a 40 px indicator
            // gives an offset of 80.
            int indicatorOffset = indicatorWidth == 0 ? 0 : (currentTab.getWidth() - indicatorWidth) / 2;
            int leftX = currentTab.getLeft();
            if (positionOffset > 0 && currentPosition < getChildCount() - 1) {
                View nextTab = getChildAt(currentPosition + 1);
                // Interpolates linearly between the two tabs' left edges. With lefts 0 and 200 and
                // offset 0.5, leftX is 100, and a 40 px indicator in 200 px tabs spans 180 to 220.
                leftX = (int) ((1 - positionOffset) * leftX + positionOffset * nextTab.getLeft());
                int widthOffset = indicatorWidth == 0 ? 0 : (nextTab.getWidth() - indicatorWidth) / 2;
                indicatorOffset = (int) ((1 - positionOffset) * indicatorOffset + positionOffset * widthOffset);
            }

            if (indicatorHeight != 0) {
                indicatorRect.left = indicatorOffset + leftX;
                // With a 48 px view, a 4 px indicator and a 6 px margin, the rect runs from 38 to
                // 42, and a corner radius of 2 makes both ends fully round.
                indicatorRect.top = height - indicatorHeight - bottomMargin;
                // A zero indicator width spans the whole tab.
                indicatorRect.right = indicatorRect.left + (indicatorWidth == 0 ? currentTab.getWidth() : indicatorWidth);
                indicatorRect.bottom = height - bottomMargin;
                canvas.drawRoundRect(indicatorRect, indicatorRect.height() / 2f, indicatorRect.height() / 2f, paint);
            }
        }
    }

    private void onPageScrolled(int position, float positionOffset) {
        if (!ignoreScroll) {
            tabAdapter.onTabScrolled(position, positionOffset, this);
        }
        // Position and offset are tracked even while ignoreScroll is set, so the indicator still
        // follows the pager during a click-driven change.
        currentPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    private void onPageSelected(int position) {
        if (!ignoreScroll) {
            tabAdapter.onTabSelected(position, this);
        }
        currentPosition = position;
        positionOffset = 0f;
        // Clearing the flag here ends the click-driven change that TabClickListener began.
        ignoreScroll = false;
        invalidate();
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setTabAdapter(TabAdapter adapter) {
        tabAdapter = adapter;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // The pager must already have an adapter, and setTabAdapter must have been called before
        // this method, since both are used directly.
        PagerAdapter adapter = pager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();
        // Old tab views are dropped, so the strip holds one tab per page of the current adapter.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout.LayoutParams layoutParams;
            View tabView = tabAdapter.createTabView(i, this);
            tabView.setOnClickListener(tabClickListener);
            if (equalWidth) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
            } else {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addView(tabView, layoutParams);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            ThemeTabLayout.this.onPageScrolled(position, positionOffset);
            // A zero pixel offset means the pager rests exactly on a page, and that is treated as
            // the page being selected. The pager's own onPageSelected callback is only forwarded.
            if (positionOffsetPixels == 0) {
                ThemeTabLayout.this.onPageSelected(position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // One listener is shared by all tabs, so the clicked tab is found by identity among
            // the children.
            for (int i = 0; i < getChildCount(); i++) {
                if (view == getChildAt(i)) {
                    // The flag is set before the adapter and pager are told, so the scroll
                    // callbacks that follow setCurrentItem do not reach the adapter.
                    ignoreScroll = true;
                    tabAdapter.onTabClicked(i, ThemeTabLayout.this);
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
