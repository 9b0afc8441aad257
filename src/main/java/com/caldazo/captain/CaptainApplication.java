/*
 * Configures the application: it supplies SingleCardPresenter and DualCardPresenter as the primary
 * and secondary presenters, and on creation initializes ThemeManager with a SupportedLanguageCheck
 * and creates an AppOpenManager with an ad unit id.
 */
package com.caldazo.captain;

import com.caldazo.ads.AppOpenManager;
import com.caldazo.avengers.MarvelApp;

import com.caldazo.avengers.presenter.SingleCardPresenter;
import com.caldazo.avengers.presenter.DualCardPresenter;
import com.caldazo.walkr.theme.ThemeManager;
import base.BasePresenter;
import app.settings.SupportedLanguageCheck;

public final class CaptainApplication extends MarvelApp {
    @Override
    public BasePresenter createPrimaryPresenter() {
        return new SingleCardPresenter();
    }

    @Override
    public BasePresenter createSecondaryPresenter() {
        return new DualCardPresenter();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeManager.getInstance().init(new SupportedLanguageCheck(), this);
        // Created after super.onCreate and theme setup, and not kept in any field of this class.
        new AppOpenManager(this, "ca-app-pub-0000000000000000/0000000000");
    }
}
