/*
 * Backdates the app's recorded first start-up and reports whether the prompts it gates were shown.
 * option() converts the age to milliseconds, afterStart() writes now minus that age under
 * KEY_FIRST_STARTUP, and show() prints the age in hours with two shown flags. An age of -1 means
 * unset and disables both.
 */
package start;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * The age of the app's first run, which the dated start-up prompts read.
 * Option: --first-run=AGE (days, or hours with an h suffix), e.g. --first-run=5 or --first-run=30h.
 */
public class FirstRun implements Device.Part {
    private long age = -1;

    @Override
    public boolean option(String key, String value) {
        if (!key.equals("first-run")) return false;
        // 30h gives 30 hours; 5 or 5d gives 5 days, since every d is removed before parsing.
        age = value.endsWith("h")
                ? TimeUnit.HOURS.toMillis(Long.parseLong(value.substring(0, value.length() - 1)))
                : TimeUnit.DAYS.toMillis(Long.parseLong(value.replace("d", "")));
        return true;
    }

    @Override
    public void afterStart(Application app) {
        if (age >= 0) prefs(app).edit().putLong("KEY_FIRST_STARTUP", System.currentTimeMillis() - age).commit();
    }

    @Override
    public void show(Application app) {
        if (age < 0) return;
        SharedPreferences prefs = prefs(app);
        System.out.println("-- first run " + TimeUnit.MILLISECONDS.toHours(age) + "h ago; rating shown "
                + prefs.getBoolean("KEY_RATE_SHOWN", false) + ", more apps shown " + prefs.getBoolean("KEY_DEVELOPER_SHOWN", false));
    }

    private static SharedPreferences prefs(Application app) {
        return app.getSharedPreferences("com.example.marvel", Context.MODE_PRIVATE);
    }
}
