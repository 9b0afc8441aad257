/*
 * This Robolectric test checks that PermissionActivity opens the requested settings screen and
 * posts an AnalyticsEvent on EventBus only once access is granted. The test registers itself as a
 * subscriber and records each event as "name value". tearDown unregisters it and resets the
 * storage state that was set up through CleanManagerTest.
 */
package com.caldazo.avengers.activity;

import static com.caldazo.avengers.manager.CleanManagerTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import com.caldazo.avengers.manager.CleanManagerTest;

import de.greenrobot.event.EventBus;
import model.AnalyticsEvent;
import start.Storage;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus calls this public onEvent method for each AnalyticsEvent posted while the test is
     * registered.
     */
    public void onEvent(AnalyticsEvent event) {
        events.add(event.name + " " + event.value);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        CleanManagerTest.reset();
    }

    @Test
    public void permissionScreenPostsTheEventOnlyWhenAccessWasGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Usage access starts denied, and step grants it later.
        Storage storage = storage("usage-access=no");
        EventBus.getDefault().register(this);
        Intent ask = new Intent(app, PermissionActivity.class).putExtra("permission_name", Settings.ACTION_USAGE_ACCESS_SETTINGS);

        // Back from the settings screen without access: no event.
        PermissionActivity denied = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(denied).getNextStartedActivityForResult().intent.getAction());
        // Returning cancelled without access finishes the screen and posts nothing.
        shadowOf(denied).receiveResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), Activity.RESULT_CANCELED, null);
        assertTrue(denied.isFinishing());
        assertEquals(List.of(), events);

        PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Granting access while the second screen waits finishes it without any activity result
        // and posts exactly one event naming the permission.
        storage.step(app, "grant-usage-access");
        assertTrue(granted.isFinishing());
        assertEquals(List.of("permission_request " + Settings.ACTION_USAGE_ACCESS_SETTINGS), events);

        // Without a name there is nothing to ask.
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).setup().get().isFinishing());
    }
}
