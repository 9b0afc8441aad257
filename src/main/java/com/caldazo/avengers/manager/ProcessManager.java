/*
 * Builds, on the calling thread, a fresh list of recent apps, loading each app's icon and label
 * through PackageManager, in the order AppUtils returns them. The single instance is created when
 * the class loads.
 */
package com.caldazo.avengers.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import app.system.AppUtils;

import com.caldazo.avengers.MarvelApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recently used apps (AppUtils.getRecentAppPackages) with their icon and label.
 */
public class ProcessManager {
    private static final ProcessManager instance = new ProcessManager();

    public static ProcessManager getInstance() {
        return instance;
    }

    /**
     * Packages that can no longer be looked up are left out.
     */
    public List<ProcessEntry> getEntries() {
        PackageManager pm = MarvelApp.instance.getPackageManager();
        List<ProcessEntry> entries = new ArrayList<>();
        for (String packageName : AppUtils.getRecentAppPackages(MarvelApp.instance)) {
            // A package removed since it was listed throws NameNotFoundException; it is skipped
            // and the loop goes on.
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                ProcessEntry entry = new ProcessEntry();
                entry.icon = ai.loadIcon(pm);
                entry.label = ai.loadLabel(pm).toString();
                entry.packageName = packageName;
                entries.add(entry);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    /**
     * A holder whose three fields are all set by getEntries before the entry is added to the list.
     */
    public static class ProcessEntry {
        public Drawable icon;
        public String label;
        public String packageName;
    }
}
