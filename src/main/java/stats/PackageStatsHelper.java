package stats;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

/**
 * The callback of a package size query, an IPackageStatsObserver, so that the hidden system query
 * can call it back too.
 */
public abstract class PackageStatsHelper {

    public abstract static class StatsCallback extends IPackageStatsObserver.Stub {
        public abstract void onStatsResult(PackageStats stats, boolean succeeded) throws RemoteException;

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
            onStatsResult(stats, succeeded);
        }
    }
}
