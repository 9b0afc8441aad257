/*
 * Screen that fills a fixed layout from intent extras and sends its button to the store page of a
 * given package. The image and text views get resource ids from the extras, and the button's click
 * runs AppLauncher.openMarket with the package name read at creation.
 */
package com.caldazo.walkr.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.walkr.base.ThemeActivity;
import com.caldazo.walkr.util.AppLauncher;

import resources.IdRes;
import resources.LayoutRes;

/**
 * Upgrade offer: shows the cover, icon and texts given in the intent; the button opens the store
 * page of package_name. Back closes it.
 */
public class UltimateActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(LayoutRes.activity_ultimate);

        Intent intent = getIntent();
        // Read once here and captured by the click listener below; a missing extra gives null.
        String packageName = intent.getStringExtra("package_name");
        ((ImageView) findViewById(IdRes.ultimate_cover)).setImageResource(intent.getIntExtra("cover_res_id", 0));
        ((ImageView) findViewById(IdRes.ultimate_icon)).setImageResource(intent.getIntExtra("icon_res_id", 0));
        ((TextView) findViewById(IdRes.ultimate_title)).setText(intent.getIntExtra("title_res_id", 0));
        ((TextView) findViewById(IdRes.ultimate_subtitle)).setText(intent.getIntExtra("subtitle_res_id", 0));
        ((TextView) findViewById(IdRes.ultimate_content)).setText(intent.getIntExtra("content_res_id", 0));
        findViewById(IdRes.ultimate_button).setOnClickListener(v -> AppLauncher.openMarket(this, packageName));
    }
}
