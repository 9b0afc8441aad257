package start;

import android.app.Application;

import com.caldazo.boat.manager.CpuInfoManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * The device's CPU: its /sys and /proc files in a folder of their own, which CpuInfoManager reads;
 * with no temperature set there is no thermal zone. Option --cpu-temp=CELSIUS, step cpu-temp:CELSIUS.
 */
public class Cpu implements Device.Part {
    private final File root = RuntimeEnvironment.getTempDirectory().createIfNotExists("cpu").toFile();
    private Integer temp;

    public Cpu() {
        CpuInfoManager.root = root;
    }

    @Override
    public boolean option(String key, String value) {
        if (!key.equals("cpu-temp")) return false;
        temp(Integer.parseInt(value));
        return true;
    }

    @Override
    public boolean step(Application app, String step) {
        if (!step.startsWith("cpu-temp:")) return false;
        temp(Integer.parseInt(step.substring("cpu-temp:".length())));
        return true;
    }

    /** Sets the first thermal zone, in millidegrees as devices give it. */
    public void temp(int celsius) {
        File file = new File(root, "sys/class/thermal/thermal_zone0/temp");
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), (celsius * 1000 + "\n").getBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        temp = celsius;
    }

    @Override
    public void show(Application app) {
        if (temp != null) System.out.println("-- device cpu temperature " + temp + "°C");
    }
}
