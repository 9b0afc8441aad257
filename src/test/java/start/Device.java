package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The stand-in device of the start command: the state its options set (see README), the app's
 * data kept between runs, and what it prints besides the screen.
 */
class Device {
    boolean noActivity;
    private File state;
    private final Map<String, String> prefs = new LinkedHashMap<>();
    private final List<String[]> apps = new ArrayList<>();

    static long memTotal = 4L << 30;
    static long memAvail = 2L << 30;
    static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    static final Map<Integer, Long> pss = new LinkedHashMap<>();

    void option(String key, String value) {
        switch (key) {
            case "no-activity":
                noActivity = true;
                break;
            case "state":
                state = new File(value).getAbsoluteFile();
                break;
            case "pref":
                String[] kv = value.split("=", 2);
                prefs.put(kv[0], kv[1]);
                break;
            case "mem":
                List<String> mem = Start.list(value);
                memTotal = size(mem.get(0));
                memAvail = size(mem.get(1));
                break;
            case "process":
                String[] p = value.split(":");
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                        p[0], 1000 + processes.size(), new String[]{p[0].split(":")[0]});
                info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                processes.add(info);
                pss.put(info.pid, p.length > 1 ? size(p[1]) : 0);
                break;
            case "app":
                apps.add(value.split(":", 2));
                break;
            default:
                throw new IllegalArgumentException("unknown option --" + key);
        }
    }

    /** Sizes in bytes, or with a K, M or G suffix. */
    static long size(String value) {
        char unit = Character.toUpperCase(value.charAt(value.length() - 1));
        int shift = unit == 'K' ? 10 : unit == 'M' ? 20 : unit == 'G' ? 30 : 0;
        return (long) (Double.parseDouble(shift == 0 ? value : value.substring(0, value.length() - 1)) * (1L << shift));
    }

    private File dataDir() throws IOException {
        Path base = RuntimeEnvironment.getTempDirectory().create("start").getParent();
        return new File(base.toFile(), "com.caldazo.captain-dataDir");
    }

    /** Before the app starts: its data from the state folder, and the preferences given. */
    void beforeStart() throws IOException {
        File data = dataDir();
        if (state != null && state.isDirectory()) copy(state.toPath(), data.toPath());
        if (!prefs.isEmpty()) {
            File file = new File(data, "shared_prefs/com.example.marvel.xml");
            file.getParentFile().mkdirs();
            String xml = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "<map>\n</map>";
            for (Map.Entry<String, String> e : prefs.entrySet()) {
                xml = xml.replaceAll("<[^>]* name=\"" + e.getKey() + "\"(?:[^>]*/>|>[^<]*</\\w+>)\\s*", "");
                xml = xml.replace("</map>", entry(e.getKey(), e.getValue()) + "\n</map>");
            }
            Files.write(file.toPath(), xml.getBytes("UTF-8"));
        }
    }

    /** A typed preference: b:true, i:5, l:5, f:0.5 or s:text (a bare value is a string). */
    private static String entry(String key, String value) {
        String type = value.length() > 1 && value.charAt(1) == ':' ? value.substring(0, 1) : "s";
        String v = type.equals("s") && !value.startsWith("s:") ? value : value.substring(2);
        switch (type) {
            case "b":
                return "<boolean name=\"" + key + "\" value=\"" + v + "\" />";
            case "i":
                return "<int name=\"" + key + "\" value=\"" + v + "\" />";
            case "l":
                return "<long name=\"" + key + "\" value=\"" + v + "\" />";
            case "f":
                return "<float name=\"" + key + "\" value=\"" + v + "\" />";
            default:
                return "<string name=\"" + key + "\">" + v + "</string>";
        }
    }

    static void putExtra(Intent intent, String key, String value) {
        if (value.startsWith("l:")) intent.putExtra(key, Long.parseLong(value.substring(2)));
        else if (value.startsWith("i:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
        else if (value.startsWith("b:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
        else intent.putExtra(key, value.startsWith("s:") ? value.substring(2) : value);
    }

    /** After the app is created: the device state its options gave. */
    void afterStart(Application app) {
        for (String[] a : apps) {
            installApp(app, a[0], a.length > 1 ? a[1] : a[0]);
        }
    }

    private static void installApp(Application app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.name = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Steps of the device itself; false when the step is not one. */
    boolean step(Application app, String step) {
        return false;
    }

    /** What the device shows besides the windows, printed after each step. */
    void show(Application app) {
        if (!processes.isEmpty() || memAvail != 2L << 30) {
            StringBuilder line = new StringBuilder("-- device memory " + (memAvail >> 20) + "M free of " + (memTotal >> 20) + "M; processes:");
            for (ActivityManager.RunningAppProcessInfo p : processes) line.append(' ').append(p.processName);
            System.out.println(line);
        }
    }

    /** After the last step: the app's data back into the state folder. */
    void afterRun(Application app) throws IOException {
        if (state != null) {
            state.mkdirs();
            copy(dataDir().toPath(), state.toPath());
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The device's processes and memory: killing a package's processes frees their memory. */
    @Implements(ActivityManager.class)
    public static class ShadowActivityManagerStandIn extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            return new ArrayList<>(processes);
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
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
            out.threshold = memTotal / 10;
            out.lowMemory = memAvail < out.threshold;
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = (int) (pss.getOrDefault(pids[i], 0L) >> 10);
            }
            return infos;
        }
    }
}
