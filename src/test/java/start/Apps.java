/*
 * Fakes a device's memory, running processes and installed apps for Robolectric tests, set up
 * through Device.Part option strings. Memory, processes and PSS live in static fields, so
 * ShadowActivityManagerStandIn, which Robolectric creates itself, reads and changes the same
 * state. The constructor resets that state. Callers build an Apps, pass each option, then call
 * afterStart once the Application exists; afterStart installs apps, strips launcher entries,
 * writes the whitelist and adds usage events. show prints a summary. Killing a package's processes
 * through the shadow adds their PSS back to free memory.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's memory, running processes and installed apps.
 * Options: --mem=TOTAL,AVAIL, --process=NAME:PSS, --app=PACKAGE:LABEL, --no-apps, --whitelist=PACKAGE.
 */
public class Apps implements Device.Part {
    /**
     * Default 4 GB total (4L << 30 = 4294967296 bytes) and 2 GB free, restored by each constructor
     * call.
     */
    static long memTotal = 4L << 30;
    static long memAvail = 2L << 30;
    /**
     * Processes in the order added; a process's pid is 1000 plus the list size when it was added.
     */
    static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    /**
     * PSS in bytes by pid; entries stay after a process is killed.
     */
    static final Map<Integer, Long> pss = new LinkedHashMap<>();
    /**
     * Package and optional label pairs, installed only in afterStart.
     */
    private final List<String[]> apps = new ArrayList<>();
    private final Set<String> whitelist = new HashSet<>();
    private boolean noApps;
    /**
     * Set once any option is accepted; show prints nothing until then.
     */
    private boolean shown;

    /** Each new part (each Device) starts from a plain device; the state is static for the shadow below. */
    public Apps() {
        memTotal = 4L << 30;
        memAvail = 2L << 30;
        processes.clear();
        pss.clear();
    }

    @Override
    public boolean option(String key, String value) {
        switch (key) {
            case "mem":
                // For "4G,1G", the first field is the total and the second is free memory, both
                // parsed by Device.size. A value without a comma fails on mem[1].
                String[] mem = value.split(",");
                memTotal = Device.size(mem[0]);
                memAvail = Device.size(mem[1]);
                break;
            case "process":
                // The memory follows the last ':', as process names may hold one (com.example.mail:push).
                int at = value.lastIndexOf(':');
                // For "com.example.mail:push:50M" the name is "com.example.mail:push" and the PSS
                // comes from "50M". A value whose last ':' is missing or at index 0 becomes the
                // whole name with a PSS of 0.
                String name = at > 0 ? value.substring(0, at) : value;
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                        name, 1000 + processes.size(), new String[]{name.split(":")[0]});
                // SERVICE importance is what the shadow's kill rule requires, so these processes
                // can be killed.
                info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                processes.add(info);
                pss.put(info.pid, at > 0 ? Device.size(value.substring(at + 1)) : 0);
                break;
            case "app":
                // Split at the first ':' only, so a label may contain ':'; without a label,
                // afterStart uses the package name.
                apps.add(value.split(":", 2));
                break;
            case "no-apps":
                noApps = true;
                break;
            case "whitelist":
                whitelist.add(value);
                break;
            default:
                return false;
        }
        shown = true;
        return true;
    }

    @Override
    public void afterStart(Application app) {
        if (noApps) {
            // Not even this app's own launcher entry is left.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
                // Each of this app's launcher activities loses its intent filter, so MAIN/LAUNCHER
                // queries no longer find it.
                shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, r.activityInfo.name));
            }
        }
        for (String[] a : apps) {
            install(app, a[0], a.length > 1 ? a[1] : a[0]);
        }
        if (!whitelist.isEmpty()) {
            // The whitelist is written as a string set under KEY_CLEAN_WHITELIST, only when the
            // whitelist option was given.
            app.getSharedPreferences("com.example.marvel", Context.MODE_PRIVATE).edit().putStringSet("KEY_CLEAN_WHITELIST", whitelist).commit();
        }
        // A running process's app was in use just now.
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // One ACTIVITY_RESUMED event per process, at the current time, for its first package.
            shadowOf(usage).addEvent(p.pkgList[0], System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        }
    }

    /** Installs an app with a launcher activity. */
    public static ApplicationInfo install(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return info.applicationInfo;
    }

    @Override
    public void show(Application app) {
        if (!shown) return;
        // Shifting right by 20 turns bytes into megabytes: 2L << 30 prints as 2048M.
        StringBuilder line = new StringBuilder("-- device memory " + (memAvail >> 20) + "M free of " + (memTotal >> 20) + "M; processes:");
        for (ActivityManager.RunningAppProcessInfo p : processes) line.append(' ').append(p.processName);
        System.out.println(line);
    }

    /** Killing a package's background processes frees their memory. */
    @Implements(ActivityManager.class)
    public static class ShadowActivityManagerStandIn extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            // A copy, so callers that keep the list are unaffected when a kill later removes
            // entries from the shared one.
            return new ArrayList<>(processes);
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Kills only processes whose first package matches and whose importance value is at
            // least SERVICE, the larger values being less important. Each kill adds that process's
            // PSS to free memory, capped at the total. For example, 1 GB free plus 300 MB gives
            // 1324 MB.
            processes.removeIf(p -> {
                boolean kill = p.pkgList[0].equals(packageName)
                        && p.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                if (kill) memAvail = Math.min(memTotal, memAvail + pss.get(p.pid));
                return kill;
            });
        }

        @Implementation
        protected void getMemoryInfo(ActivityManager.MemoryInfo out) {
            out.totalMem = memTotal;
            out.availMem = memAvail;
            // The threshold is a tenth of the total, about 410 MB for 4 GB; low memory means free
            // memory is below it.
            out.threshold = memTotal / 10;
            out.lowMemory = memAvail < out.threshold;
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // otherPss is in kilobytes, hence the shift by 10: 300 MB becomes 307200. Pids
                // with no entry report 0.
                infos[i].otherPss = (int) (pss.getOrDefault(pids[i], 0L) >> 10);
            }
            return infos;
        }
    }
}
