/*
 * Short-lived screen that opens the system settings page named by the "permission_name" extra and
 * finishes when that page returns. On return it checks the matching permission through
 * PermissionUtil. It posts a "permission_request" AnalyticsEvent on the default EventBus only when
 * that permission is now granted.
 */
package com.caldazo.avengers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.walkr.util.PermissionUtil;

import de.greenrobot.event.EventBus;
import model.AnalyticsEvent;

public class PermissionActivity extends FragmentActivity {
    private String permissionName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any action other than the three checked below leaves this false, so no event is posted.
        boolean hasPermission = false;
        switch (permissionName) {
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                hasPermission = PermissionUtil.hasUsageAccess(this);
                break;
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                hasPermission = PermissionUtil.canDrawOverlays(this);
                break;
            case Settings.ACTION_MANAGE_WRITE_SETTINGS:
                hasPermission = PermissionUtil.canWriteSettings(this);
                break;
            default:
                break;
        }
        if (hasPermission) {
            EventBus.getDefault().post(new AnalyticsEvent("permission_request", permissionName));
        }
        // Finishes whether or not the permission was granted.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            permissionName = getIntent().getStringExtra("permission_name");
            Intent intent;
            // If the extra is missing, this equals call throws and the catch finishes the
            // activity. Usage access opens without a package URI, while the other actions target
            // this app's "package:" URI.
            if (permissionName.equals(Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
                intent = new Intent(permissionName);
            } else {
                intent = new Intent(permissionName, Uri.parse("package:" + getPackageName()));
            }
            startActivityForResult(intent, 1024);
        } catch (Exception e) {
            finish();
        }
    }
}
