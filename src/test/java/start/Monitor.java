/*
 * Runs the services the app starts, places its home-screen widgets, and prints toasts,
 * notifications and widget view trees. afterStart() places the widgets named by options, then
 * drains the started-service queue. show() drains the queue again and waits with settle(). It then
 * prints only toasts shown since its last call, and the notification-and-widget block only when it
 * differs from the last print. Steps tap a notification's content intent or click a view found in
 * the placed widgets. WidgetHost forwards provider-wide updates to each placed widget, and
 * TextCanvas records text drawn into bitmaps for the printout.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's services, notifications, toasts and home-screen widgets. Services the app starts are run;
 * option --widget=CLASS places a widget (a provider of com.caldazo.avengers.service, repeatable);
 * step notification:ID taps a notification, widget-click:ID (or ID#2) a view of the placed widgets.
 */
public class Monitor implements Device.Part {
    private final List<String> widgets = new ArrayList<>();
    /**
     * Keyed by service class name, so a repeated start of the same class reuses its controller
     * instead of creating another.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Maps the widget id from the shadow manager to the provider's simple class name, in placement
     * order.
     */
    private final Map<Integer, String> placed = new LinkedHashMap<>();
    /**
     * Count of shown toasts already printed.
     */
    private int toasts;
    /**
     * Start id counter; the first startCommand gets 1.
     */
    private int starts;
    /**
     * The last printed notification and widget block, compared so that an unchanged state is not
     * printed again.
     */
    private String shown = "";

    @Override
    public boolean option(String key, String value) {
        if (!key.equals("widget")) return false;
        // A value without a dot is taken as a class in the service package: X becomes
        // com.caldazo.avengers.service.X.
        widgets.add(value.contains(".") ? value : "com.caldazo.avengers.service." + value);
        return true;
    }

    @Override
    public void afterStart(Application app) {
        // The widgets are on the home screen when the app starts.
        for (String widget : widgets) place(app, widget);
        runServices(app);
    }

    /** Places a widget as a launcher does: the provider is enabled, then updated. */
    private void place(Application app, String name) {
        try {
            Class<? extends AppWidgetProvider> type = Class.forName(name).asSubclass(AppWidgetProvider.class);
            // The provider is created by reflection, and its onReceive is called directly with
            // ACTION_APPWIDGET_ENABLED rather than through a broadcast.
            type.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
            XmlResourceParser xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, name), PackageManager.GET_META_DATA)
                    .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (xml.next() != XmlResourceParser.START_TAG) ;
            int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            // createWidget returns the new widget id, recorded with the class's simple name for
            // printing and click lookup.
            placed.put(shadowOf(AppWidgetManager.getInstance(app)).createWidget(type, layout), type.getSimpleName());
        } catch (Exception e) {
            // Any failure, from a missing class to unreadable metadata, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Creates each service the app started, or gives a running one the start command again. */
    public void runServices(Application app) {
        Intent intent;
        // Drains the shadow's queue of started-service intents, so a service started from another
        // service's start command is handled in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    // First start of this class: it is built with the intent and created once.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                    System.out.println("== service " + name);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Every start, first or repeated, calls onStartCommand with flags 0 and the next start
            // id.
            service.withIntent(intent).startCommand(0, ++starts);
        }
    }

    /** Destroys the services run. */
    public void stopServices() {
        // Clearing the map makes a later runServices create fresh instances.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
    }

    @Override
    public boolean step(Application app, String step) {
        // The limit of 2 keeps any further colons inside the argument.
        String[] parts = step.split(":", 2);
        try {
            if (parts[0].equals("notification")) {
                NotificationManager manager = app.getSystemService(NotificationManager.class);
                shadowOf(manager).getNotification(Integer.parseInt(parts[1])).contentIntent.send();
                return true;
            }
            if (parts[0].equals("widget-click")) {
                // ID#N picks the N-th match counted from 1, over the placed widgets in placement
                // order and depth-first within each tree; a plain ID takes the first match. For
                // example, widget-click:b#2 clicks the second view with id b.
                String[] target = parts[1].split("#");
                List<View> found = new ArrayList<>();
                for (int id : placed.keySet()) find(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), target[0], found);
                found.get(target.length > 1 ? Integer.parseInt(target[1]) - 1 : 0).performClick();
                return true;
            }
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // Other steps belong to other parts.
        return false;
    }

    private static void find(View view, String id, List<View> found) {
        // Pre-order: a view is added before its descendants.
        if (id.equals(Start.idName(view))) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Lets the services' background work end, then prints what changed. */
    @Override
    public void show(Application app) {
        // Services started by the last step run before the wait, so their work shows up in what is
        // printed.
        runServices(app);
        settle();
        List<Toast> all = shadowOf(app).getShownToasts();
        // toasts carries over between calls, so only toasts shown since the previous show are
        // printed.
        for (; toasts < all.size(); toasts++) {
            Toast toast = all.get(toasts);
            StringBuilder line = new StringBuilder("-- posted toast");
            // A toast without a custom view holds its text only in the shadow's private text
            // field, read here by reflection.
            if (toast.getView() == null) line.append(" \"").append((Object) ReflectionHelpers.getField(shadowOf(toast), "text")).append('"');
            else print(toast.getView(), 2, line);
            System.out.println(line);
        }
        StringBuilder state = new StringBuilder();
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = n.getNotification();
            state.append("-- notification ").append(n.getId())
                    .append(" \"").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\" \"").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('"');
            // Prints the intent that the pending intent wraps, read from its shadow.
            if (notification.contentIntent != null) state.append(" tap: ").append(shadowOf(notification.contentIntent).getSavedIntent());
            state.append('\n');
        }
        if (state.length() == 0) state.append("-- no notification\n");
        for (Map.Entry<Integer, String> widget : placed.entrySet()) {
            state.append("-- widget ").append(widget.getValue());
            print(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget.getKey()), 2, state);
            state.append('\n');
        }
        // The block prints only when it differs from the previous one; the toasts above print
        // regardless.
        if (!state.toString().equals(shown)) System.out.print(state);
        shown = state.toString();
    }

    /** Runs the main thread until it and the coroutines' worker threads have been idle for a while (10 s at most). */
    public static void settle() {
        // The loop ends after 5 quiet rounds in a row or after 500 rounds; with a 20 ms sleep per
        // round, that is at least about 100 ms and up to about 10 s of sleeping.
        for (int quiet = 0, round = 0; quiet < 5 && round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Threads whose names start with DefaultDispatcher, the Kotlin coroutines default
                // pool, count as busy only while RUNNABLE; a blocked or waiting one does not.
                busy |= thread.getName().startsWith("DefaultDispatcher") && thread.getState() == Thread.State.RUNNABLE;
            }
            // A busy round or a non-idle looper resets the count, so the 5 quiet rounds must be
            // consecutive.
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A view tree: id name, class, text; an image's drawn texts or its drawable; (click) when it takes taps. */
    private static void print(View view, int depth, StringBuilder out) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        out.append('\n');
        // Two spaces per level, so a starting depth of 2 indents the root by four spaces.
        for (int i = 0; i < depth; i++) out.append("  ");
        String id = Start.idName(view);
        out.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
        if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            int res = shadowOf(bitmap).getCreatedFromResId();
            // Text recorded by TextCanvas takes precedence over the resource name; a bitmap that
            // was neither drawn into nor created from a resource gets no note.
            if (TextCanvas.texts.containsKey(bitmap)) {
                out.append(" text");
                for (String text : TextCanvas.texts.get(bitmap)) out.append(" \"").append(text).append('"');
            } else if (res > 0) out.append(" image ").append(view.getResources().getResourceEntryName(res));
        }
        if (view.hasOnClickListeners()) out.append(" (click)");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), depth + 1, out);
        }
    }

    /** Updates of a provider's widgets reach each placed widget of it, as the launcher shows them. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The provider is resolved to all its widget ids, and the per-id overload is used, so
            // each placed widget of that provider receives the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Keeps the texts drawn into each bitmap, as the widgets draw their values. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Weak keys let entries disappear along with their bitmaps; the map is static and shared
         * by every canvas.
         */
        public static final Map<Bitmap, List<String>> texts = new WeakHashMap<>();
        private Bitmap bitmap;

        @Override
        @Implementation
        protected void __constructor__(Bitmap bitmap) {
            super.__constructor__(bitmap);
            // Remembered so that drawText knows which bitmap it draws into.
            this.bitmap = bitmap;
        }

        @Override
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            // Canvases built without a bitmap record nothing; each drawn text is appended to its
            // bitmap's list in drawing order.
            if (bitmap != null) texts.computeIfAbsent(bitmap, b -> new ArrayList<>()).add(text);
        }
    }
}
