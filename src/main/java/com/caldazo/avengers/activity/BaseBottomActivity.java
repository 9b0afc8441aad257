/*
 * BottomDialog base that applies AppConfig's theme info to each subclass's context right after the
 * base context is attached.
 */
package com.caldazo.avengers.activity;

import android.content.Context;

import common.app.base.util.ContextHelper;

import com.caldazo.avengers.config.AppConfig;
import com.caldazo.walkr.view.BottomDialog;

public abstract class BaseBottomActivity extends BottomDialog {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        ContextHelper.apply(this, AppConfig.getInstance().getThemeInfo());
    }

}
