package com.caldazo.avengers.activity;

import android.app.Activity;
import android.os.Bundle;

import com.caldazo.walkr.util.AppLauncher;

/**
 * Rating prompt: opens this app's store page and closes.
 */
public class RatingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLauncher.openMarket(this, getPackageName());
        finish();
    }
}
