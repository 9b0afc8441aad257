/*
 * Runs an Android app under Robolectric and drives it like a user from arguments read, one per
 * line, from the file named by the start.args.file system property. The start method sorts the
 * arguments into device options, intent extras, an activity class and steps, then launches an
 * activity and runs the steps in order. Live activities are kept as a stack of controllers whose
 * top is the one in front: follow pushes onto it, and back and finishFinished pop finished ones
 * and resume the one below. Every step ends with idle, followStarted and print, so activities
 * started by the step are brought up before the screen is printed.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command (see README): runs the app under Robolectric as Android does, then the steps
 * given on the command line, printing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2400dp", shadows = {Apps.ShadowActivityManagerStandIn.class, Storage.ShadowStorageStatsManagerStandIn.class,
        Monitor.TextCanvas.class, Monitor.WidgetHost.class, Overlays.OverlayWindows.class})
public class Start {
    // Controllers of the live activities, the top (peek) being the one in front; covered and back
    // compare window roots against its decor view.
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    // Set once in start; launcher, follow and followStarted read its package name and package
    // manager, so they must not run before it is assigned.
    private Application app;

    @Test
    public void start() throws Exception {
        // Blank lines are dropped. An argument is read as "-e" with the next line as an extra,
        // "--name[=value]" as a device option, the first dotted argument without ':' before any
        // step as the activity, and anything else as a step.
        List<String> args = new ArrayList<>(Files.readAllLines(new File(System.getProperty("start.args.file")).toPath()));
        args.removeIf(String::isEmpty);
        Device device = new Device();
        String activity = null;
        Intent intent = new Intent();
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.equals("-e")) {
                // The split limit of 2 keeps '=' in the value, so "-e" then "q=a=b" gives key "q"
                // and value "a=b".
                String[] kv = args.get(++i).split("=", 2);
                Device.putExtra(intent, kv[0], kv[1]);
            } else if (arg.startsWith("--")) {
                String[] kv = arg.substring(2).split("=", 2);
                // "--usage-access=no" calls option("usage-access", "no"); a bare "--flag" calls
                // option("flag", "").
                device.option(kv[0], kv.length > 1 ? kv[1] : "");
            } else if (activity == null && steps.isEmpty() && arg.contains(".") && !arg.contains(":")) {
                activity = arg;
            } else {
                steps.add(arg);
            }
        }
        // Frames wait for the clock, so a wait step shows an animation part way.
        ShadowChoreographer.setPaused(true);
        // With lazy application loading, getApplication creates the application, so beforeStart
        // runs before it exists and afterStart just after.
        device.beforeStart();
        app = RuntimeEnvironment.getApplication();
        device.afterStart(app);
        System.out.println("== app " + app.getClass().getName());
        // Lets work posted while the application was created run before any activity starts.
        idle(0);
        if (!device.noActivity) {
            // Without a named activity, the package's own launcher activity is resolved.
            if (activity == null) activity = launcher();
            intent.setClassName(app, activity);
            follow(intent);
        }
        // Follows activities started during the launch, and also runs when no activity was
        // launched.
        followStarted();
        print();
        device.show(app);
        for (String step : steps) {
            System.out.println("== " + step);
            // A device part may take the step; only when step returns false does run handle it.
            if (!device.step(app, step)) run(step);
            idle(0);
            followStarted();
            print();
            device.show(app);
        }
        device.afterRun();
    }

    private void followStarted() {
        Intent next;
        // getNextStartedActivity removes each recorded start intent in turn; an activity started
        // while follow sets up another is queued again, so the loop ends only when nothing more
        // was started.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            follow(next);
        }
    }

    private String launcher() {
        // Restricted to the app's package so another app's launcher is never chosen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        return info.activityInfo.name;
    }

    /** Starts the activity an intent names, or prints the intent when no activity of the app takes it. */
    private void follow(Intent intent) {
        ComponentName component = intent.getComponent();
        // An explicit component in this app is used as is; any other intent is resolved, and no
        // match or a match in another package is only printed.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("== started outside the app: " + intent);
                return;
            }
            component = new ComponentName(app, info.activityInfo.name);
        }
        // FLAG_ACTIVITY_CLEAR_TASK destroys the whole stack; otherwise the top is only paused and
        // stopped, so finishFinished can restart it later.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
        } else if (!activities.isEmpty()) {
            activities.peek().pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            System.out.println("== activity " + component.getClassName());
            // setup takes the new activity through create, start and resume; the copied intent
            // carries the resolved component.
            activities.push(Robolectric.buildActivity(type, new Intent(intent).setComponent(component)).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // idle ends with finishFinished, so an activity that finishes itself while starting is
        // popped at once.
        idle(0);
    }

    private void run(String step) throws Exception {
        // Steps are "verb:argument"; the limit of 2 keeps any further ':' in the argument.
        String[] parts = step.split(":", 2);
        switch (parts[0]) {
            case "click":
                View view = find(parts[1]);
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                break;
            case "type":
                // "type:name=Hello" sets the text directly, with no key events.
                String[] kv = parts[1].split("=", 2);
                ((EditText) find(kv[0])).setText(kv[1]);
                break;
            case "scroll":
                String[] by = parts[1].split("=", 2);
                // "scroll:list=300" scrolls the view down 300 pixels; a negative number scrolls
                // up.
                find(by[0]).scrollBy(0, Integer.parseInt(by[1]));
                break;
            case "wait":
                // "wait:2000" runs 2000 ms of frames; any shorter wait still runs idle's 700 ms
                // floor.
                idle(Long.parseLong(parts[1]));
                break;
            case "back":
                back();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void back() {
        List<View> roots = roots();
        // roots lists windows oldest first, so the last is the newest.
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        // When the newest window is not the top activity's (a dialog or popup), the back key goes
        // to that window and the activity is left alone.
        if (!activities.isEmpty() && top != activities.peek().get().getWindow().getDecorView() && top != null) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            return;
        }
        if (activities.isEmpty()) return;
        // onBackPressed may finish the activity; idle lets the finish happen, then finishFinished
        // pops it.
        activities.peek().get().onBackPressed();
        idle(0);
        finishFinished();
    }

    /** Pops finished activities and resumes the one below. */
    private void finishFinished() {
        boolean popped = false;
        // Pops from the top only; a finishing activity below a live one stays until it reaches the
        // top.
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            popped = true;
        }
        if (popped && !activities.isEmpty()) {
            // Undoes the pause and stop follow applied when another activity covered this one.
            activities.peek().restart().start().resume();
            // One frame, so that what changed while it was hidden is laid out before it is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            System.out.println("== back to " + activities.peek().get().getClass().getName());
        }
    }

    /** A view by id name ("name" or "name#2" for the second one), or by its text ("'text'"). */
    private View find(String target) {
        // "item#2" gives nth 2 and target "item"; a leading '#' or a quoted text keeps its '#' as
        // part of the target.
        int nth = 1;
        int hash = target.lastIndexOf('#');
        if (hash > 0 && !target.startsWith("'")) {
            nth = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        // Newest window first and depth first within each, so a match in a dialog comes before one
        // in the activity beneath; nth counts in that order.
        for (int i = roots.size() - 1; i >= 0; i--) collect(roots.get(i), target, found);
        if (found.size() < nth) throw new IllegalArgumentException("no view " + target + " on the screen");
        return found.get(nth - 1);
    }

    private void collect(View view, String target, List<View> found) {
        // Subtrees that are not shown are skipped whole, children included.
        if (!view.isShown()) return;
        boolean match = target.startsWith("'")
                ? view instanceof TextView && ((TextView) view).getText().toString().equals(target.substring(1, target.length() - 1))
                : target.equals(idName(view));
        if (match) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), target, found);
        }
    }

    /** Runs the main thread frame by frame for the time given, at least long enough for a page to settle. */
    void idle(long millis) {
        // 16 ms frames: idle(0) runs 44 frames (704 ms), and idle(1000) runs 63 (1008 ms).
        for (long t = 0; t < Math.max(millis, 700); t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Nothing is drawn here, so scrolls that move on each drawn frame (the pager's) are moved on as a frame would.
            for (View root : roots()) computeScroll(root);
        }
        // Pops activities that finished while the time passed.
        finishFinished();
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) computeScroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The root views of all windows, oldest first. */
    @SuppressWarnings("unchecked")
    static List<View> roots() {
        try {
            // WindowManagerGlobal is a hidden class, so its window roots list is read by
            // reflection; the copy stays valid if windows open or close while callers loop over
            // it.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print() {
        for (View root : roots()) {
            // Hidden windows, and those of activities under the top one, are not printed.
            if (root.isShown() && !covered(root)) {
                System.out.println("-- window " + root.getContext().getClass().getSimpleName());
                print(root, 1);
            }
        }
    }

    /** The window of an activity under the top one. */
    private boolean covered(View root) {
        for (ActivityController<? extends Activity> controller : activities) {
            // Matched by identity; the top activity's own window never counts as covered.
            if (controller != activities.peek() && controller.get().getWindow().getDecorView() == root) return true;
        }
        return false;
    }

    static void print(View view, int depth) {
        // A view that is invisible or gone is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // The pager's other pages are off the screen.
        if (view.getParent() instanceof ViewPager && view.getLeft() != ((ViewPager) view.getParent()).getScrollX()) return;
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean checkable = view instanceof Checkable;
        // Only views with an id name, text or checked state get a line; the rest are passed
        // through.
        boolean shown = id != null || (text != null && text.length() > 0) || checkable;
        if (shown) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) line.append("  ");
            line.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text).append('"');
                // The mask drops alpha, so 0xFF336699 prints color=#336699.
                line.append(String.format(" color=#%06X", ((TextView) view).getCurrentTextColor() & 0xFFFFFF));
            }
            if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
                line.append(String.format(" bg=#%06X", ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF));
            } else if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() > 0) {
                line.append(" bg=@").append(view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId()));
            }
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() > 0) {
                line.append(" image=@").append(view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
            }
            if (checkable) line.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            if (!view.isEnabled()) line.append(" (disabled)");
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            // Views that print no line add no indent, so a line's children are the views inside it.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), shown ? depth + 1 : depth);
        }
    }

    static String idName(View view) {
        // Ids whose top byte is 0, such as those from View.generateViewId, are not resource ids,
        // so no name lookup is tried.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
