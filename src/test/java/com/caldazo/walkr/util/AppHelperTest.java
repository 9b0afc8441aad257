/*
 * Checks that AppHelper lists launcher apps once per package, accepts a label that is not a
 * String, and keeps the list cached. launcher adds a ResolveInfo for the MAIN/LAUNCHER intent and
 * installs its package. launcherApps calls AppHelper's suspending appInfo from Java and returns
 * the sorted labels. tearDown hands AppHelper an empty list so the cache does not reach the next
 * test.
 */
package com.caldazo.walkr.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.SpannableString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @After
    public void tearDown() {
        AppHelper.INSTANCE.cacheAppInfos(new ArrayList<>());
    }

    private static List<String> launcherApps() throws InterruptedException {
        List<String> labels = new ArrayList<>();
        // runBlocking with an empty context runs the suspend lambda on this thread until it
        // finishes. The lambda receives the scope and the continuation that appInfo needs as its
        // last argument.
        for (AppHelper.AppInfo info : BuildersKt.<List<AppHelper.AppInfo>>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> AppHelperAppInfoKt.appInfo(AppHelper.INSTANCE, cont))) {
            labels.add(info.getLabel());
        }
        // Sorting in natural order keeps the assertion free of the package manager's result order.
        labels.sort(null);
        return labels;
    }

    /**
     * The activity name is the package plus the given suffix. The package is installed as well, so
     * the package manager knows the app the entry points to. The label comes through
     * nonLocalizedLabel.
     */
    private static ResolveInfo launcher(String pkg, String activity, CharSequence label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + activity;
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        info.activityInfo.applicationInfo = installed.applicationInfo;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void launcherAppsAreListedOncePerPackageAndCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A styled label is no String; it must not stop the scan. Game has two launcher activities.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher("com.example.chat", ".Main", new SpannableString("Chat")));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher("com.example.game", ".Main", "Game"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher("com.example.game", ".Second", "Game"));
        // Captain is listed without being added here, so it comes from this app's own launcher
        // entry. Game appears once despite its two launcher activities.
        assertEquals("[Captain, Chat, Game]", launcherApps().toString());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher("com.example.mail", ".Main", "Mail"));
        // Mail, added after the first listing, is missing from the second, which shows the cached
        // list was returned.
        assertEquals("[Captain, Chat, Game]", launcherApps().toString());
    }
}
