/*
 * Runs checks before a jump handler launches: message expiry, page existence and owner permission.
 * Each check returns true to let the jump continue. A blocking check returns false and shows an
 * alert on GlobalApp.topActivity whose button reports to the given listener. JumpManager runs
 * checkExpired and checkPageExists before jumpOrLogin, and checkPermission inside it.
 */
package com.garrira.android.common.jump;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.entity.AppUpdateResponse;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.dialog.AlertHelper.AlertActionListener;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.update.UpdateDialog;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JumpChecker {

    /**
     * Returns false only when expireTime is set and DateUtils.isAfter finds the current time after
     * it. A missing handler, params or expireTime counts as not expired.
     */
    public boolean checkExpired(JumpHandler currentJump, AlertActionListener l) {
        boolean result = true;
        if (currentJump != null && currentJump.getParams() != null && StringUtils.isNotEmpty(currentJump.getParams().expireTime)) {
            String nowtime = DateUtils.getNowTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            try {
                // If parsing fails, the calendar keeps the current time from getInstance, so the
                // comparison runs against now.
                date.setTime(format.parse(currentJump.getParams().expireTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DateUtils.isAfter(nowtime, DateUtils.formatCalendar(date, 1), 5)) {
                result = false;
                if (GlobalApp.topActivity != null && !GlobalApp.topActivity.isFinishing()) {
                    AlertHelper.newBuilder(GlobalApp.topActivity).setMessage("消息已过期").setConfirmText("确定").setActionListener(l).show();
                }
            }
        }
        return result;
    }

    /**
     * Only a page with needsAuth and a non-empty ownerId is checked, and it passes when the
     * logged-in user id equals ownerId. A null handler, null params or any other case passes.
     */
    public boolean checkPermission(JumpHandler currentJump, AlertActionListener l) {
        boolean result = false;
        if (currentJump != null && currentJump.getParams() != null) {
            if (currentJump.getParams().needsAuth && StringUtils.isNotEmpty(currentJump.getParams().ownerId)) {
                boolean check = false;
                if (GlobalApp.user.getUserId() != null && GlobalApp.user.getUserId().equals(currentJump.getParams().ownerId)) {
                    check = true;
                }
                if (check == false) {
                    if (GlobalApp.topActivity != null && !GlobalApp.topActivity.isFinishing()) {
                        AlertHelper.newBuilder(GlobalApp.topActivity).setMessage("权限不足，无法查看").setConfirmText("确定").setActionListener(l).show();
                    }
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    // returns false and starts an update check when the target page does not exist
    public boolean checkPageExists(JumpHandler currentJump, AlertActionListener l) {
        boolean result = true;
        if (currentJump != null && currentJump.getParams() != null) {
            if (!currentJump.getParams().pageExists) {
                result = false;
                // The "page does not exist" alert appears only when no update is already known to
                // be available, but the update check below runs in both cases.
                if (!HybridUpdateManager.getInstance().isUpdateAvailable()) {
                    AlertHelper.newBuilder(GlobalApp.topActivity).setMessage("页面不存在").setConfirmText("确定").setActionListener(l).show();
                }
                HybridUpdateManager.getInstance().resetUpdateCheckTime();
                HybridUpdateManager.getInstance().checkAppUpdate(GlobalApp.topActivity, new HybridUpdateManager.UpdateCallback() {
                    @Override
                    public void onUpdateResult(AppUpdateResponse.AppUpdateInfo info) {
                        // Runs after this method has already returned false. A non-zero updateType
                        // opens the update dialog if the top activity is still alive.
                        if (info != null && info.updateType != 0) {
                            if (GlobalApp.topActivity != null && !GlobalApp.topActivity.isFinishing()) {
                                UpdateDialog updateDialog = new UpdateDialog(GlobalApp.topActivity, info);
                                updateDialog.startUpdate();
                            }
                        }
                    }
                });
            }
        }
        return result;
    }
}
