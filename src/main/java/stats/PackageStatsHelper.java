package stats;

import android.content.pm.PackageStats;
import android.os.RemoteException;

/**
 * Stands for the hidden IPackageStatsObserver: the callback of a package size query.
 */
public abstract class PackageStatsHelper {

    public abstract static class StatsCallback {
        public abstract void onStatsResult(PackageStats stats, boolean succeeded) throws RemoteException;
    }
}
