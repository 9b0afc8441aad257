// Stand-in for the app-open ad manager of the maker's ad package: it loads and shows no ad.
package com.caldazo.ads;

import android.app.Application;

public class AppOpenManager {
    public AppOpenManager(Application application, String adUnitId) {
    }
}
