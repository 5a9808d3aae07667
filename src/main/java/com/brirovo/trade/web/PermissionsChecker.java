package com.brirovo.trade.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Runtime permissions the trade pages need (phone state for the device id the pages are given):
 * asks for the missing ones and explains a refusal.
 */
public class PermissionsChecker {

    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private final Activity activity;

    public PermissionsChecker(Activity activity) {
        this.activity = activity;
    }

    /** Requests the permissions not granted yet; returns false when all are granted. */
    public boolean checkPermissions(Activity activity, int requestCode) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return false;
        activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        return true;
    }

    /** Tells the user a permission is missing and offers the app's settings page. */
    public Dialog showMissingPermissionDialog(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("权限不足")
                .setMessage("当前应用缺少必要权限，请在设置中打开电话权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
