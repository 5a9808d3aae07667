package com.brirovo.sdk;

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
 * Runtime permissions a page needs (for the account-opening page: camera and microphone for the
 * video check, storage for the photos): asks for the missing ones and explains a refusal.
 */
public class PermissionsChecker {

    private final String[] permissions;

    public PermissionsChecker(Activity activity) {
        this(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    protected PermissionsChecker(Activity activity, String[] permissions) {
        this.permissions = permissions;
    }

    /** Requests the permissions not granted yet; returns false when all are granted. */
    public boolean checkPermissions(Activity activity, int requestCode) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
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
                .setMessage("当前应用缺少必要权限，请在设置中打开所需权限。")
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
