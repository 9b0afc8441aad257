/*
 * Controls the overlay permission, refuses overlay windows while it is denied, and drives and
 * prints the overlay windows the app shows. The overlay option sets the shadow's permission flag,
 * which OverlayWindows.addView checks through Settings.canDrawOverlays. Steps either set a seek
 * bar's progress in any root window or drag an overlay with a down, move and up sequence. The main
 * looper is idled between these touch events. show() picks overlays out of Start.roots() by window
 * type and prints each one's position, size, combined alpha, first plain background colour and
 * visible texts.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The overlay permission and the overlay windows shown; without the permission an overlay window is
 * refused, as Android does.
 * Option: --overlay=yes|no (default no). Step: drag:X,Y drags the last overlay window shown
 * (drag:X,Y#N the N-th) by its top-left corner to X,Y; seek:ID=N moves a seek bar to N.
 */
public class Overlays implements Device.Part {
    /**
     * Set by the option so that show() reports the permission even when no overlay is shown.
     */
    private boolean shown;

    @Override
    public boolean option(String key, String value) {
        if (!key.equals("overlay")) return false;
        ShadowSettings.setCanDrawOverlays(value.equals("yes"));
        shown = true;
        return true;
    }

    @Override
    public boolean step(Application app, String step) {
        if (step.startsWith("seek:")) {
            // seek:ID=N sets progress N on the first view with that id in every root window; the
            // view is cast to SeekBar, and the step counts as handled even when nothing matched.
            String[] kv = step.substring(5).split("=");
            for (View root : Start.roots()) {
                View bar = find(root, kv[0]);
                if (bar != null) ((SeekBar) bar).setProgress(Integer.parseInt(kv[1]));
            }
            return true;
        }
        if (!step.startsWith("drag:")) return false;
        String[] target = step.substring(5).split("#");
        List<View> overlays = overlays();
        // #N is counted from 1; without it, the last overlay in root order is dragged.
        View window = overlays.get(target.length > 1 ? Integer.parseInt(target[1]) - 1 : overlays.size() - 1);
        String[] xy = target[0].split(",");
        long down = SystemClock.uptimeMillis();
        // Down at 0,0, then move and up at X,Y, all sharing one down time, so the window sees a
        // single gesture.
        touch(window, down, MotionEvent.ACTION_DOWN, 0, 0);
        touch(window, down, MotionEvent.ACTION_MOVE, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        touch(window, down, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        // The window slides to its place and saves it a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return true;
    }

    private static View find(View view, String id) {
        // Returns the first match in pre-order, checking the view itself before its children, or
        // null if none matches.
        if (id.equals(Start.idName(view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A touch with the window's top-left corner under the finger. */
    private static void touch(View window, long down, int action, float x, float y) {
        // The meta state is 0; the event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        // 50 ms of main-looper time after each event lets work posted by the touch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View root : Start.roots()) {
            // Only roots whose window params are of the overlay type count, kept in Start.roots()
            // order.
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(root);
            }
        }
        return overlays;
    }

    /** Adding an overlay window without the overlay permission throws, as on a device. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class OverlayWindows extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only overlay windows are checked; other window types are added as usual.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && !Settings.canDrawOverlays(view.getContext())) {
                throw new WindowManager.BadTokenException("Unable to add window -- permission denied for window type 2038");
            }
            super.addView(view, params);
        }
    }

    @Override
    public void show(Application app) {
        List<View> overlays = overlays();
        // Prints nothing when the option was never given and no overlay is shown.
        if (!shown && overlays.isEmpty()) return;
        System.out.println("-- overlays " + (Settings.canDrawOverlays(app) ? "allowed" : "not allowed") + ", " + overlays.size() + " shown");
        for (View root : overlays) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            StringBuilder line = new StringBuilder("-- overlay at " + params.x + "," + params.y + " size " + root.getWidth() + "x" + root.getHeight());
            View content = ((ViewGroup) root).getChildAt(0);
            // The content's alpha multiplies the window's: 0.5 × 0.8 gives 0.4, printed only when
            // the result is not 1.
            float alpha = root.getAlpha() * content.getAlpha();
            if (alpha != 1) line.append(" alpha=").append(alpha);
            Integer bg = background(root);
            // The alpha bits are dropped: 0x80FF8800 prints as #FF8800.
            if (bg != null) line.append(String.format(" bg=#%06X", bg & 0xFFFFFF));
            texts(root, line);
            System.out.println(line);
        }
    }

    /** The colour of the first view drawn with a plain colour or shape, in tree order. */
    private static Integer background(View view) {
        // getCurrent picks the active drawable of a state or level list, so that drawable's colour
        // is read rather than the container's.
        Drawable background = view.getBackground() == null ? null : view.getBackground().getCurrent();
        if (background instanceof ColorDrawable) return ((ColorDrawable) background).getColor();
        if (background instanceof ShapeDrawable) return ((ShapeDrawable) background).getPaint().getColor();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Integer colour = background(((ViewGroup) view).getChildAt(i));
                if (colour != null) return colour;
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped; visible non-empty texts are appended in pre-order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), line);
        }
    }
}
