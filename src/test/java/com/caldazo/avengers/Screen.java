package com.caldazo.avengers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.captain.HomeActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import start.Device;

/** Finding and clicking views of a screen, as the start command does. */
public class Screen {

    /** Starts the home screen with the preferences given (see Device). */
    public static HomeActivity startHome(String... prefs) throws Exception {
        Device device = new Device();
        for (String pref : prefs) device.option("pref", pref);
        device.beforeStart();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The shown views with the id, in tree order. */
    public static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v.getId() == id, found);
        return found;
    }

    /** The first shown text view with exactly this text, or null. */
    public static TextView withText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text), found);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private static void collect(View view, java.util.function.Predicate<View> match, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (match.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), match, found);
        }
    }

    /** Clicks the view or its nearest clickable parent, then runs the main thread. */
    public static void click(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Runs the main thread until it and the coroutines' worker threads have finished (5 s at most). */
    public static void settle() {
        for (int quiet = 0, round = 0; quiet < 5 && round < 250; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().startsWith("DefaultDispatcher") && thread.getState() == Thread.State.RUNNABLE;
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
