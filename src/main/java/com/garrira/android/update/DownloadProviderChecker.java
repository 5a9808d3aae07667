/*
 * Decides whether the system downloads provider package is enabled and, when it is not, offers to
 * open that package's settings. isDownloadEnabled reads the package's enabled setting; on a
 * disabled state it shows a confirm dialog when the context is an Activity. The result is returned
 * either way, so callers simply stop on false.
 */
package com.garrira.android.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;

public class DownloadProviderChecker {
    private static final String DOWNLOADS_PROVIDER_PACKAGE = "com.android.providers.downloads";

    public static boolean isDownloadEnabled(Context context) {
        boolean enabled = isProviderEnabled(context);
        if (!enabled) {
            promptEnableProvider(context);
        }
        return enabled;
    }

    private static boolean isProviderEnabled(Context context) {
        int downloadSettings = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PROVIDER_PACKAGE);
        // Above API 18, DISABLED_UNTIL_USED also counts as disabled; on older levels only
        // DISABLED_USER and DISABLED do. DEFAULT and ENABLED always pass.
        boolean hasApi = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (hasApi) {
            return !(downloadSettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    downloadSettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    downloadSettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        }

        return !(downloadSettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                downloadSettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void promptEnableProvider(final Context context) {
        // With any other context no dialog appears, and the caller just receives false.
        if (!(context instanceof Activity)) { //没有宿主Activity，直接返回
            return;
        }
        AlertHelper.newBuilder(context)
                .setTitle("提示")
                .setMessage("下载管理器被关闭，请开启")
                .setButtons("确定", "取消")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alertBuilder, int button) {
                        // Only the button value 1 opens the settings page; any other value does
                        // nothing here.
                        if (button == 1) {
                            openProviderSettings(context);
                        }
                    }
                })
                .show();
    }

    private static void openProviderSettings(Context context) {
        IntentUtils.openAppSettings(context, DOWNLOADS_PROVIDER_PACKAGE);
    }
}
