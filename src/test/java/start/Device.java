package start;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The stand-in device of the start command: the app's data kept between runs, the preferences given,
 * and the parts that set the rest of the device's state from options (see README).
 */
public class Device {

    /** One part of the device: the options it takes, its steps and what it prints. */
    public interface Part {
        /** False when the option is not this part's. */
        default boolean option(String key, String value) {
            return false;
        }

        /** After the app is created, before the first activity. */
        default void afterStart(Application app) {
        }

        /** False when the step is not this part's. */
        default boolean step(Application app, String step) {
            return false;
        }

        /** Printed after the first screen and after each step. */
        default void show(Application app) {
        }
    }

    final List<Part> parts = Arrays.asList(new Apps(), new Cpu(), new Overlays(), new Storage(), new Battery(), new Monitor(), new FirstRun());
    boolean noActivity;
    private File state;
    private final Map<String, String> prefs = new LinkedHashMap<>();

    public void option(String key, String value) {
        switch (key) {
            case "no-activity":
                noActivity = true;
                return;
            case "screen":
                String[] size = value.split("x");
                RuntimeEnvironment.setQualifiers("w" + size[0] + "dp-h" + size[1] + "dp");
                return;
            case "state":
                state = new File(value).getAbsoluteFile();
                return;
            case "pref":
                String[] kv = value.split("=", 2);
                prefs.put(kv[0], kv[1]);
                return;
            default:
                for (Part part : parts) {
                    if (part.option(key, value)) return;
                }
                throw new IllegalArgumentException("unknown option --" + key);
        }
    }

    /** Sizes in bytes, or with a K, M or G suffix. */
    public static long size(String value) {
        char unit = Character.toUpperCase(value.charAt(value.length() - 1));
        int shift = unit == 'K' ? 10 : unit == 'M' ? 20 : unit == 'G' ? 30 : 0;
        return (long) (Double.parseDouble(shift == 0 ? value : value.substring(0, value.length() - 1)) * (1L << shift));
    }

    private File dataDir() throws IOException {
        Path base = RuntimeEnvironment.getTempDirectory().createIfNotExists("start").getParent();
        return new File(base.toFile(), "com.caldazo.captain-dataDir");
    }

    /** Before the app starts: its data from the state folder, and the preferences given. */
    public void beforeStart() throws IOException {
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

    void afterStart(Application app) {
        for (Part part : parts) part.afterStart(app);
    }

    boolean step(Application app, String step) {
        for (Part part : parts) {
            if (part.step(app, step)) return true;
        }
        return false;
    }

    void show(Application app) {
        for (Part part : parts) part.show(app);
    }

    /** After the last step: the app's data back into the state folder. */
    void afterRun() throws IOException {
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
}
