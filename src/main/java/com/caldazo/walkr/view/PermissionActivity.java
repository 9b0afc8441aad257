/*
 * Opens one system settings screen named by the "permission_name" extra, then on return checks
 * whether the matching permission is now held. Only when granted is a "permission_request"
 * analytics event posted on the default EventBus; the activity finishes either way.
 */
package com.caldazo.walkr.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.walkr.util.PermissionUtil;

import model.AnalyticsEvent;
import de.greenrobot.event.EventBus;

public class PermissionActivity extends FragmentActivity {

    private String permissionName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted: the permission itself is checked again, and an unknown
        // action leaves granted false.
        super.onActivityResult(requestCode, resultCode, data);
        boolean granted = false;
        switch (permissionName) {
            case "android.settings.USAGE_ACCESS_SETTINGS": {
                granted = PermissionUtil.hasUsageAccess(this);
                break;
            }
            case "android.settings.action.MANAGE_WRITE_SETTINGS": {
                granted = PermissionUtil.canWriteSettings(this);
                break;
            }
            case "android.settings.action.MANAGE_OVERLAY_PERMISSION": {
                granted = PermissionUtil.canDrawOverlays(this);
                break;
            }
            default:
                break;
        }
        if (granted) {
            EventBus.getDefault().post(new AnalyticsEvent("permission_request", permissionName));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            permissionName = getIntent().getStringExtra("permission_name");
            // The usage access screen is opened with no data; the other actions get a "package:"
            // URI so the screen targets this app.
            Intent intent = permissionName.equals("android.settings.USAGE_ACCESS_SETTINGS")
                ? new Intent(permissionName)
                : new Intent(permissionName, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1024);
        } catch (Exception e) {
            // A missing extra or a screen that cannot be started finishes at once.
            finish();
        }
    }
}
