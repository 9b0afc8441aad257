package com.caldazo.captain;

import com.caldazo.ads.AppOpenManager;
import com.caldazo.avengers.MarvelApp;

import config.PrimaryCardPresenter;
import config.SecondaryCardPresenter;
import config.ThemeManager;
import presenter.BasePresenter;

public final class CaptainApplication extends MarvelApp {
    @Override
    public BasePresenter createPrimaryPresenter() {
        return new PrimaryCardPresenter();
    }

    @Override
    public BasePresenter createSecondaryPresenter() {
        return new SecondaryCardPresenter();
    }

    @Override
    public void onCreate() {
        // The base application setup finishes before the theme manager is initialised.
        super.onCreate();
        ThemeManager.getInstance().init(this);
        // The manager is not kept in a field, so only the effects of its constructor remain.
        new AppOpenManager(this, "ca-app-pub-0000000000000000/0000000000");
    }
}
