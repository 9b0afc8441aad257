/*
 * Base for activities shown as a bottom sheet over a dimmed backdrop. onCreate inflates the
 * subclass layout hidden, wraps it in a SwipeLayout and starts slideIn, which raises the sheet
 * while fading the dim view in. A downward drag follows the finger and, on release, either snaps
 * back or slides out. A tap on the dim view, a back press or dismiss also slides out, and slideOut
 * finishes the activity when its animation ends.
 */
package com.caldazo.walkr.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.util.NavigationBarUtil;
import com.caldazo.walkr.util.StatusBarUtil;
import com.caldazo.walkr.util.UiUtils;

import walkrres.IdRes;

public abstract class SwipeActivity extends FragmentActivity implements ThemeManager.ThemeListener {
    protected View rootView;
    protected View dimView;
    protected View sheetView;
    protected SwipeLayout swipeContainer;

    /**
     * True for the length of slideIn or slideOut; while it is set, any further slideIn, slideOut,
     * dismiss or back press does nothing.
     */
    protected boolean isAnimating = false;

    private final View.OnClickListener clickListener = this::handleClick;

    /**
     * Only the dim view dismisses; the sheet shares this listener so that taps on it are consumed
     * without closing anything.
     */
    private void handleClick(View view) {
        if (view.getId() == IdRes.dim_view) {
            dismiss();
        }
    }

    private class SwipeLayout extends FrameLayout {
        private float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        /**
         * A release more than 120dp below the down point closes the sheet; anything shorter snaps
         * it back.
         */
        private int closeDistance = UiUtils.dpToPx(120f, getContext());
        /**
         * Copy of the last ACTION_DOWN, used as the reference point for every drag distance; the
         * previous copy is recycled before a new one is taken.
         */
        private MotionEvent downEvent;
        /**
         * True while snapBack runs; it blocks a second snap and makes onTouchEvent ignore events
         * until the animation ends.
         */
        private boolean isSnapping;

        public SwipeLayout(Context context) {
            this(context, null);
        }

        public SwipeLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Moves the sheet linearly from startOffset back to zero as progress goes from 0 to 1;
         * with startOffset 100 and progress 0.25 the sheet sits at 75.
         */
        private void onSnapUpdate(float startOffset, ValueAnimator valueAnimator) {
            float progress = (float) valueAnimator.getAnimatedValue();
            setSheetOffset(startOffset * (1f - progress));
        }

        private void snapBack() {
            if (isSnapping) return;
            float startOffset = ViewCompat.getTranslationY(sheetView);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> onSnapUpdate(startOffset, animation));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isSnapping = false;
                }
            });
            valueAnimator.start();
            isSnapping = true;
        }

        private void setSheetOffset(float offset) {
            sheetView.setTranslationY(offset);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While the sheet can still scroll up, the drag belongs to its content, so nothing is
            // intercepted.
            if (ViewCompat.canScrollVertically(sheetView, -1)) {
                return false;
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (downEvent != null) downEvent.recycle();
                    downEvent = MotionEvent.obtain(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downEvent == null) return false;
                    float dY = ev.getRawY() - downEvent.getRawY();
                    // Only a downward move beyond touch slop is taken over; with a slop of 8px a
                    // 10px downward move intercepts, while an upward move never does.
                    if (dY > touchSlop) return true;
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isSnapping) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int h = sheetView.getHeight();
                    float dY = event.getRawY() - downEvent.getRawY();
                    // The offset is clamped to the range 0 to the sheet height, so dragging above
                    // the start leaves the sheet in place and it never moves past its own height.
                    if (dY < 0) dY = 0;
                    if (dY > h) dY = h;
                    setSheetOffset(dY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The unclamped distance from the down point is compared with closeDistance
                    // and, truncated to an int, becomes slideOut's starting offset.
                    if (event.getRawY() - downEvent.getRawY() > closeDistance) {
                        slideOut((int) (event.getRawY() - downEvent.getRawY()));
                    } else {
                        snapBack();
                    }
                    break;
            }
            return true;
        }
    }

    private void onSlideUpdate(ValueAnimator valueAnimator) {
        // Frames that arrive before the sheet has been measured are skipped, so the root is shown
        // only once a real offset can be applied.
        if (sheetView.getHeight() == 0) return;
        float progress = (float) valueAnimator.getAnimatedValue();
        // The translation falls from the sheet height to 0 as progress rises, while the dim alpha
        // rises from 0 to 1.
        sheetView.setTranslationY(sheetView.getHeight() * (1f - progress));
        ViewCompat.setAlpha(dimView, progress);
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void onDismissUpdate(int offset, ValueAnimator valueAnimator) {
        float progress = (float) valueAnimator.getAnimatedValue();
        // Progress runs from 1 to 0, moving the sheet from offset to its full height; with height
        // 800, offset 200 and progress 0.5 it sits at 200 + 600 * 0.5 = 500.
        sheetView.setTranslationY(offset + (sheetView.getHeight() - offset) * (1f - progress));
        ViewCompat.setAlpha(dimView, progress);
    }

    private void slideIn() {
        if (isAnimating) return;
        isAnimating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(400L);
        valueAnimator.addUpdateListener(this::onSlideUpdate);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        valueAnimator.start();
    }

    private void slideOut(int offset) {
        if (isAnimating) return;
        isAnimating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(400L);
        valueAnimator.addUpdateListener(animation -> onDismissUpdate(offset, animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                finish();
            }
        });
        valueAnimator.start();
    }

    public void dismiss() {
        slideOut(0);
    }

    protected boolean useLightStatusBar() {
        return true;
    }

    protected abstract int getLayoutResId();

    protected int getThemeColor() {
        return ThemeManager.getInstance().getBackgroundColor();
    }

    protected void setupViews() {}

    protected void applySystemBars() {
        StatusBarUtil.setTranslucent(this);
        NavigationBarUtil.setColor(this, getThemeColor());
        // Light icons are set only when the subclass opts in and the theme is not dark; otherwise
        // both bars get dark icons.
        if (useLightStatusBar() && !ThemeManager.getInstance().isDarkMode()) {
            StatusBarUtil.setLightIcons(this);
            NavigationBarUtil.setLightIcons(this);
        } else {
            StatusBarUtil.setDarkIcons(this);
            NavigationBarUtil.setDarkIcons(this);
        }
    }

    @Override
    public void onColorChanged(String backTheme) {
    }

    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        applySystemBars();
    }

    @Override
    public void onBackPressed() {
        // Back slides the sheet out instead of finishing at once, and finish follows at the end of
        // the animation.
        slideOut(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().addListener(this);
        applySystemBars();
        rootView = UiUtils.inflateFromContext(this, getLayoutResId());
        // The root stays invisible until onSlideUpdate's first measured frame, so the sheet does
        // not appear in place before it slides.
        rootView.setVisibility(View.INVISIBLE);
        dimView = rootView.findViewById(IdRes.dim_view);
        dimView.setOnClickListener(clickListener);
        sheetView = rootView.findViewById(IdRes.sheet_view);
        sheetView.setOnClickListener(clickListener);

        swipeContainer = new SwipeLayout(this);
        swipeContainer.addView(rootView);
        setContentView(swipeContainer);

        setupViews();
        slideIn();
    }
}
