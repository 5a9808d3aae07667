/*
 * Copies an account id to the clipboard, shows a two-button dialog and, on the confirm button,
 * launches another app's launcher activity so the user can paste the id there. The id comes from
 * the ConfigStorage key "weChatId", with a fixed fallback when that value is empty. Button presses
 * are reported through reportEvent only when pageName equals "AccountSettingsFragment".
 */
package com.garrira.android.common.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.garrira.android.config.ConfigStorage;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信公众号相关辅助类
 */
public class WeChatUtils {
    public static void showWeChatGuide(final Activity activity, final String pageName) {
        String weChatId = ConfigStorage.getString("weChatId", "");
        if (StringUtils.isNotEmpty(weChatId)) {
            ClipboardUtils.copyText(activity, weChatId);
        } else {
            ClipboardUtils.copyText(activity, "example_service");
        }
        AlertHelper.newBuilder(activity).setMessage("公众号已复制，您可直接打开微信粘贴搜索，以完成关注")
                .setButtons("取消", "去粘贴").setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int actionIndex) {

                        // 4: "去粘贴", 1: "取消"
                        if (actionIndex == 4) {

                            Intent intent = new Intent();
                            // Targets an explicit package and class with MAIN, LAUNCHER and
                            // NEW_TASK. If that app is missing, startActivity throws
                            // ActivityNotFoundException and a toast is shown instead, but the
                            // paste event is still reported.
                            ComponentName cmp =
                                    new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toasts.showText("本机未安装微信APP");
                            }
                            if ("AccountSettingsFragment".equals(pageName)) {
                                reportEvent("onlineservice_paste");
                            }
                        } else if (actionIndex == 1) {
                            if ("AccountSettingsFragment".equals(pageName)) {
                                reportEvent("onlineservice_cancel");
                            }
                        }

                    }
                }).show();

    }

    private static void reportEvent(String event) {
        // Every event is recorded with category "account_setting" and the given name as its title;
        // the literal "category" and "title" strings and two empty strings are passed as
        // trackEvent's positional arguments.
        Map<String, Object> map = new HashMap<>();
        map.put("category", "account_setting");
        map.put("title", event);
        EventTracker.trackEvent("category", "title", "", "", map);

    }
}
