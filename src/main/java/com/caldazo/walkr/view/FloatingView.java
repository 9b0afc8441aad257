/*
 * A draggable overlay window that hosts one content view and moves itself by rewriting
 * windowParams.x and y and passing them to WindowManager through updateWindowLayout. A press
 * starts a DragHandler loop that every 10 ms clamps the finger-derived target into bounds, and
 * queues a LongPressHandler message that fires long clicks after one second. Release either snaps
 * the window with an 800 ms animation or replays the tap as a click through the content tree.
 * updateLayout recomputes bounds from the window size and orientation, then places the window by
 * moveDirection. setContentView must come before show or showAt, because updateLayout and showAt
 * dereference contentView.
 */
package com.caldazo.walkr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.caldazo.walkr.util.StatusBarUtil;
import com.caldazo.walkr.util.UiUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class FloatingView extends FrameLayout {

    private View contentView;
    private final WindowManager.LayoutParams windowParams;
    /**
     * Only x and y are used: they keep the last position set or animated to, and DIRECTION_NONE
     * clamps the window back to them whenever updateLayout runs.
     */
    private final WindowManager.LayoutParams animParams;
    private final WindowManager windowManager;
    /**
     * Top edge of the bounds in portrait, so the window cannot be dragged under the status bar.
     */
    private final int statusBarHeight;
    /**
     * Filled by getMetrics, whose size is used for the portrait bounds; screenWidth and
     * screenHeight may instead hold the full real size.
     */
    private final DisplayMetrics displayMetrics = new DisplayMetrics();
    private int screenWidth;
    private int screenHeight;
    private int orientation;

    /**
     * When both this and isDraggable are false, dispatchTouchEvent swallows every touch.
     */
    private boolean isClickable = false;
    private boolean isDraggable;

    /**
     * Screen coordinates at the press, compared against rawX and rawY to detect when the finger
     * has moved past the drag threshold.
     */
    private float downRawX;
    private float downRawY;
    private float rawX;
    private float rawY;
    private long downTime;
    /**
     * Finger position inside the view at the press; subtracting it from the raw coordinates gives
     * the window's top-left, e.g. rawX 500 with offset 30 puts the window at x 470.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private boolean isDragging;

    /**
     * Anchor from setPosition: the window's center in DIRECTION_CENTER, and swapped with positionY
     * on rotation.
     */
    private int positionX = 0;
    private int positionY = 0;
    /**
     * Set by showAt so that the next sized updateLayout animates in from pendingX and pendingY
     * instead of jumping.
     */
    private boolean hasPendingShow = false;
    private int pendingX = 0;
    private int pendingY = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final LongPressHandler longPressHandler;
    private final DragHandler dragHandler;
    private final Rect bounds;
    private ValueAnimator animator;
    private MoveDirection moveDirection;
    private MoveListener moveListener;
    /**
     * Set when the long press fires, so the following release does not also dispatch a click.
     */
    private boolean longPressTriggered;

    /**
     * 拖拽边界处理消息处理器
     */
    private static class DragHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the view reachable.
         */
        private final WeakReference<FloatingView> viewRef;
        /**
         * Latest unclamped window position wanted by the finger; written by dispatchTouchEvent and
         * read on every tick.
         */
        private float targetX;
        private float targetY;

        DragHandler(FloatingView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        private static Message obtainMessage(int what, int arg1) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            return message;
        }

        /**
         * Starts the position loop; handleMessage keeps it alive by reposting itself.
         */
        public void sendMessageNow(int what) {
            sendMessage(obtainMessage(what, 1));
        }

        public void setTargetPosition(float x, float y) {
            targetX = x;
            targetY = y;
        }

        @Override
        public void handleMessage(Message msg) {
            FloatingView view = viewRef.get();
            // Once the view is gone, pending ticks are dropped, which ends the loop.
            if (view == null) {
                removeMessages(1);
                return;
            }
            Rect rect = view.bounds;
            // Clamps into bounds, e.g. with left 0 and right 960 a target of -40 becomes 0 and
            // 1000 becomes 960.
            view.windowParams.x = Math.min(Math.max(rect.left, (int) targetX), rect.right);
            view.windowParams.y = Math.min(Math.max(rect.top, (int) targetY), rect.bottom);
            view.updateWindowLayout();
            // Reposts every 10 ms, so the loop runs until dispatchTouchEvent calls
            // removeMessages(1) on release or on the next press.
            sendMessageAtTime(obtainMessage(1, 2), SystemClock.uptimeMillis() + 10L);
        }
    }

    /**
     * 长按检测
     */
    private static class LongPressHandler extends Handler {
        private final WeakReference<FloatingView> viewRef;

        LongPressHandler(FloatingView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatingView view = viewRef.get();
            if (view == null) {
                removeMessages(0);
                return;
            }
            view.triggerLongClick();
        }
    }

    /**
     * Chooses where updateLayout places the window and where snapToEdge sends it after a drag.
     */
    public enum MoveDirection {
        DIRECTION_CENTER,   // centered on the set position
        DIRECTION_DEFAULT,  // move to nearest edge
        DIRECTION_LEFT,     // always move to left edge
        DIRECTION_RIGHT,    // always move to right edge
        DIRECTION_TOP,      // always move to top edge
        DIRECTION_NONE      // stay where dropped, kept inside the bounds
    }

    /**
     * onTouchDown fires on each press; onTouchUp after release or cancel of that same gesture;
     * onSnapTo with the clamped end point as soon as an animation starts, not when it ends.
     */
    public interface MoveListener {
        void onTouchDown();

        void onTouchUp();

        void onSnapTo(int x, int y);
    }

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        orientation = context.getResources().getConfiguration().orientation;
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        measureScreen();
        windowParams = new WindowManager.LayoutParams();
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        animParams = new WindowManager.LayoutParams();
        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26; older releases fall back to
        // TYPE_SYSTEM_ERROR.
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // NOT_FOCUSABLE leaves key input to the windows below, and NOT_TOUCH_MODAL lets touches
        // outside this window reach them.
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        dragHandler = new DragHandler(this);
        longPressHandler = new LongPressHandler(this);
        moveDirection = MoveDirection.DIRECTION_DEFAULT;
        bounds = new Rect();
        isDraggable = true;
    }

    private void cancelAnimation() {
        if (!isAnimating()) {
            return;
        }
        // Nulling the animator makes isAnimating false, so updateLayout stops deferring.
        animator.cancel();
        animator = null;
    }

    private int getXByTouch() {
        return (int) (rawX - touchOffsetX);
    }

    private int getYByTouch() {
        return (int) (rawY - touchOffsetY);
    }

    private boolean isAnimating() {
        return animator != null && animator.isStarted();
    }

    /**
     * Clamps the release point, then picks the end point; CENTER and NONE keep the clamped point
     * and only ease into it.
     */
    private void snapToEdge() {
        int currentX = Math.min(Math.max(bounds.left, getXByTouch()), bounds.right);
        int currentY = Math.min(Math.max(bounds.top, getYByTouch()), bounds.bottom);
        int targetX = currentX;
        int targetY = currentY;
        if (moveDirection == MoveDirection.DIRECTION_DEFAULT) {
            // Picks the nearer side, e.g. screenWidth 1080 and width 120 give a midpoint of 480,
            // so a release at x 600 goes to bounds.right.
            targetX = currentX > (screenWidth - getWidth()) / 2 ? bounds.right : bounds.left;
        } else if (moveDirection == MoveDirection.DIRECTION_LEFT) {
            targetX = bounds.left;
        } else if (moveDirection == MoveDirection.DIRECTION_RIGHT) {
            targetX = bounds.right;
        } else if (moveDirection == MoveDirection.DIRECTION_TOP) {
            targetY = bounds.top;
        }
        startAnimateTo(currentX, currentY, targetX, targetY);
    }

    /**
     * Starts from getMetrics, which may leave out system bars, then overwrites with getRealSize
     * when the reflective call works. displayMetrics holds the values for the portrait bounds and
     * is read again on rotation.
     */
    private void measureScreen() {
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        try {
            Point point = new Point();
            Method method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(windowManager.getDefaultDisplay(), point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Uses the on-screen location plus the measured size, with edges counted as inside.
     */
    private boolean isPointInView(View view, int x, int y) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int left = locations[0];
        int top = locations[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    private void showContent() {
        contentView.setVisibility(VISIBLE);
    }

    /**
     * The animator runs 0 to 100, so ratio is 0 to 1; start 100, end 900 at ratio 0.5 gives x 500.
     * Copying into animParams lets DIRECTION_NONE later keep this spot.
     */
    private void onAnimationUpdate(int startX, int endX, int startY, int endY, ValueAnimator valueAnimator) {
        float ratio = (Float) valueAnimator.getAnimatedValue() / 100.0f;
        windowParams.x = (int) (startX + (endX - startX) * ratio);
        windowParams.y = (int) (startY + (endY - startY) * ratio);
        animParams.x = windowParams.x;
        animParams.y = windowParams.y;
        updateWindowLayout();
        // Content hidden by showAt is made visible on the first frame, posted so it happens after
        // the window has moved.
        if (contentView.getVisibility() != VISIBLE) {
            contentView.post(this::showContent);
        }
    }

    /**
     * Clamps the end point into bounds before animating; the start point is not clamped.
     */
    private void startAnimateTo(int startX, int startY, int endX, int endY) {
        int targetX = Math.min(Math.max(bounds.left, endX), bounds.right);
        int targetY = Math.min(Math.max(bounds.top, endY), bounds.bottom);
        animator = ValueAnimator.ofFloat(0.0f, 100.0f);
        animator.addUpdateListener(valueAnimator -> onAnimationUpdate(startX, targetX, startY, targetY, valueAnimator));
        animator.setDuration(800L);
        animator.start();
        // Clears the drag state so the finished gesture cannot affect later moves.
        touchOffsetX = 0.0f;
        touchOffsetY = 0.0f;
        downRawY = 0.0f;
        downRawX = 0.0f;
        isDragging = false;
        if (moveListener != null) {
            moveListener.onSnapTo(targetX, targetY);
        }
    }

    /**
     * Clicks the view itself when it is visible, under the point and performClick returns true.
     * Otherwise each visible child under the point gets performClick, and a child group that does
     * not handle it has each of its own children tried recursively.
     */
    private void dispatchClick(View view, float rawX, float rawY) {
        int x = (int) rawX;
        int y = (int) rawY;
        if (isPointInView(view, x, y) && view.getVisibility() == VISIBLE && view.performClick()) {
            return;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (isPointInView(child, x, y) && child.getVisibility() == VISIBLE && !child.performClick() && (child instanceof ViewGroup)) {
                ViewGroup childGroup = (ViewGroup) child;
                for (int j = 0; j < childGroup.getChildCount(); j++) {
                    dispatchClick(childGroup.getChildAt(j), rawX, rawY);
                }
            }
        }
    }

    /**
     * Sets the flag before performing, so a release during the long click still sees it.
     */
    private void triggerLongClick() {
        longPressTriggered = true;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).performLongClick();
        }
    }

    private void updateLayout() {
        // With no size yet the content is hidden; onSizeChanged calls this again once measured.
        if (getWidth() != 0 && getHeight() != 0) {
            if (isAnimating()) {
                // Clears every pending post on mainHandler so only one retry is queued, then tries
                // again 50 ms later, once the animation is over.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(this::updateLayout, 50L);
                return;
            }
            int width = getWidth();
            int height = getHeight();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait bounds come from the getMetrics size below the status bar; landscape
                // uses the full screen size. With width 1080 and a 120 px window, bounds.right is
                // 960.
                bounds.set(0, statusBarHeight, displayMetrics.widthPixels - width, displayMetrics.heightPixels - height);
            } else {
                bounds.set(0, 0, screenWidth - width, screenHeight - height);
            }
            if (moveDirection == MoveDirection.DIRECTION_CENTER) {
                // Centers on the anchor, e.g. positionX 540 and width 120 give x 480.
                windowParams.x = positionX - width / 2;
                windowParams.y = positionY - height / 2;
            } else if (moveDirection == MoveDirection.DIRECTION_DEFAULT) {
                windowParams.x = windowParams.x > (screenWidth - width) / 2 ? bounds.right : bounds.left;
            } else if (moveDirection == MoveDirection.DIRECTION_LEFT) {
                windowParams.x = bounds.left;
            } else if (moveDirection == MoveDirection.DIRECTION_RIGHT) {
                windowParams.x = bounds.right;
            } else if (moveDirection == MoveDirection.DIRECTION_TOP) {
                windowParams.y = bounds.top;
            } else {
                windowParams.x = Math.min(Math.max(bounds.left, animParams.x), bounds.right);
                windowParams.y = Math.min(Math.max(bounds.top, animParams.y), bounds.bottom);
            }
            if (hasPendingShow) {
                hasPendingShow = false;
                // Animates from the showAt point to the spot just computed.
                startAnimateTo(pendingX, pendingY, windowParams.x, windowParams.y);
            } else {
                contentView.setVisibility(VISIBLE);
                updateWindowLayout();
            }
        } else {
            contentView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getVisibility() != VISIBLE) {
            return true;
        }
        if (!isDraggable && !isClickable) {
            return true;
        }
        this.rawX = event.getRawX();
        this.rawY = event.getRawY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelAnimation();
            downRawX = rawX;
            downRawY = rawY;
            touchOffsetX = event.getX();
            touchOffsetY = event.getY();
            isDragging = false;
            // Seeding the target with the current window position stops the first tick from
            // jumping.
            dragHandler.setTargetPosition(getXByTouch(), getYByTouch());
            dragHandler.removeMessages(1);
            // No drag loop runs in DIRECTION_CENTER or when dragging is off.
            if (isDraggable && moveDirection != MoveDirection.DIRECTION_CENTER) {
                dragHandler.sendMessageNow(1);
            }
            longPressHandler.removeMessages(0);
            // A long press fires after 1000 ms unless release or drag removes the message first.
            longPressHandler.sendEmptyMessageDelayed(0, 1000L);
            // The down time identifies the gesture; later MOVE, UP or CANCEL events from a
            // different gesture are ignored.
            downTime = event.getDownTime();
            if (moveListener != null) {
                moveListener.onTouchDown();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (isDragging) {
                longPressTriggered = false;
                longPressHandler.removeMessages(0);
            }
            if (downTime != event.getDownTime()) {
                return true;
            }
            // The drag slop is 8 dp, e.g. 24 px at three pixels per dp; until either axis reaches
            // it, the move is treated as part of a tap.
            float threshold = UiUtils.dpToPx(8.0f, getContext());
            if (!isDragging && Math.abs(rawX - downRawX) < threshold && Math.abs(rawY - downRawY) < threshold) {
                return true;
            }
            int currentX = getXByTouch();
            int currentY = getYByTouch();
            // When dragging is off, moves beyond the slop do nothing and isDragging stays false,
            // so release still counts as a click.
            if (isDraggable) {
                isDragging = true;
                dragHandler.setTargetPosition(currentX, currentY);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Read before being cleared, so a long-pressed release skips the click.
            boolean longPressed = longPressTriggered;
            longPressTriggered = false;
            longPressHandler.removeMessages(0);
            if (downTime != event.getDownTime()) {
                return true;
            }
            // The drag loop is stopped before snapping, otherwise its ticks would overwrite the
            // animation.
            dragHandler.removeMessages(1);
            if (isDragging) {
                snapToEdge();
            } else if (!longPressed) {
                dispatchClick(contentView, event.getRawX(), event.getRawY());
            }
            if (moveListener != null) {
                moveListener.onTouchUp();
            }
        }
        return true;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        // Returns the window parameters rather than the layout parameters this view has inside its
        // parent.
        return windowParams;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public View getContentView() {
        return contentView;
    }

    public void dismiss() {
        try {
            // Failures, such as the view not being attached, are swallowed.
            windowManager.removeView(this);
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rotation swaps width and height, so the anchor and screen size are swapped rather than
        // measured again; the portrait bounds' metrics are read again.
        if (configuration.orientation != orientation) {
            orientation = configuration.orientation;
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int tempX = positionX;
            positionX = positionY;
            positionY = tempX;
            int tempWidth = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tempWidth;
        }
        updateLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Removing the listeners stops a running animation from writing positions for a
            // detached window.
            animator.removeAllUpdateListeners();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateLayout();
    }

    public void setPosition(int x, int y) {
        // Records the current orientation so onConfigurationChanged detects a later rotation
        // against it.
        orientation = getContext().getResources().getConfiguration().orientation;
        positionX = x;
        positionY = y;
        windowParams.x = x;
        windowParams.y = y;
        animParams.x = x;
        animParams.y = y;
    }

    public void setContentView(View view) {
        // Holds exactly one child: any previous content is removed first.
        removeAllViews();
        addView(view);
        contentView = view;
    }

    public void setDraggable(boolean draggable) {
        isDraggable = draggable;
    }

    public void setIsClickable(boolean clickable) {
        isClickable = clickable;
        if (clickable) {
            // Clearing FLAG_NOT_TOUCHABLE lets the window receive touches; setting it passes every
            // touch through to what lies below.
            windowParams.flags = windowParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            windowParams.flags = windowParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        updateWindowLayout();
    }

    public void setMoveDirection(MoveDirection direction) {
        moveDirection = direction;
        // Re-places the window at once under the new rule.
        updateLayout();
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void show() {
        try {
            // Any error while adding is swallowed, leaving the view unshown.
            windowManager.addView(this, windowParams);
            updateLayout();
        } catch (Throwable e) {
            // ignore
        }
    }

    public void showAt(int x, int y) {
        try {
            hasPendingShow = true;
            pendingX = x;
            pendingY = y;
            // Hidden until onAnimationUpdate shows it, so nothing appears at the old position
            // first.
            contentView.setVisibility(INVISIBLE);
            windowManager.addView(this, windowParams);
            updateLayout();
        } catch (Throwable e) {
            // ignore
        }
    }

    public void updateWindowLayout() {
        try {
            // Errors are swallowed, so calls made while the view is not added change nothing on
            // screen.
            windowManager.updateViewLayout(this, windowParams);
        } catch (Throwable e) {
            // ignore
        }
    }

}
