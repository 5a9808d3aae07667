/*
 * Decides which login screen to show and launches it through JumpRouter. openLoginPage checks
 * stored login state in a fixed order: a lock pattern for the cached user name, then an enabled
 * face-check flag (both skipped after a safe logout), then whether any earlier login input exists,
 * and falls back to LoginActivity. The other openLoginPage overloads and openLoginPageWithArgs all
 * end in the four-argument form. Each target screen has a one-bit code (lock 1, face check 2,
 * login 4, fast register 8), and currentPageType returns the same code for the top activity, so a
 * different login screen can be closed after the new one opens. State is read from LoginPrefs and
 * PrefsManagerV2, and setLogoutFlags writes the two flags that isLoggedOutSafely and
 * isUseOtherAccountLogin read later.
 */
package com.garrira.android.v2.app.user.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.gesturelock.LockActivity;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckLoginActivity;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import service.garrira.common.LoginConstants;

/**
 * Login Navigator
 */
public class LoginNavigator {

    /**
     * an easy way to open login page
     */
    public static void openLoginPage(Context context) {
        openLoginPage(context, null, null);
    }

    public static void openLoginPage(Context context, LoginStateListener callback) {
        openLoginPage(context, null, callback);
    }

    public static void openLoginPage(Context context, Bundle bundle) {
        openLoginPage(context, bundle, null);
    }

    public static void openLoginPage(Context context, Bundle bundle, LoginStateListener callback) {
        openLoginPage(context, bundle, callback, false);
    }

    public static void openLoginPageWithArgs(Context context, Bundle bundle, LoginStateListener callback) {
        openLoginPage(context, bundle, callback);
    }

    public static void openLoginPage(Context context, boolean disableFastLogin) {
        openLoginPage(context, null, null, disableFastLogin);
    }

    /**
     * Branch order sets priority: a lock pattern beats face check, which beats fast registration,
     * and LoginActivity is the fallback. LoginActivity is also the only branch that creates a
     * bundle when none was given. disableFastLogin only skips the third branch.
     */
    public static void openLoginPage(Context context, Bundle bundle, LoginStateListener callback, boolean disableFastLogin) {
        String cacheUserName = LoginPrefs.getCacheUserName();

        int redirect;
        Intent intent;
        // A null context falls back to the current top activity. Every later use goes through ctx,
        // including the intent, the listener registration and JumpRouter.
        Context ctx = context == null ? GlobalApp.topActivity : context;

        // Each redirect value is the same bit code that currentPageType returns for that screen,
        // so the two can be compared at the end.
        if(!TextUtils.isEmpty(cacheUserName) && hasLockPattern(cacheUserName) && !isLoggedOutSafely()) {
            intent = new Intent(ctx, LockActivity.class);
            redirect = 1;
        } else if(!TextUtils.isEmpty(cacheUserName) && hasFlagEnabled(cacheUserName) && !isLoggedOutSafely()) {
            intent = new Intent(ctx, FaceCheckLoginActivity.class);
            intent.putExtra("face_check_type", FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode());
            redirect = 2;
        } else if(!disableFastLogin && !hasLoginSession()) {
            intent = new Intent(ctx, FastRegisterActivity.class);
            redirect = 8;
        } else {
            intent = new Intent(ctx, LoginActivity.class);
            redirect = 4;

            if(bundle == null) {
                bundle = new Bundle();
            }
            // The OR keeps a hideAccount of true that the caller already put in the bundle, so
            // isUseOtherAccountLogin can only add true and never clear it.
            bundle.putBoolean("hideAccount", bundle.getBoolean("hideAccount") | isUseOtherAccountLogin());
        }
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        // The listener is registered only when the context is a GarriraBaseActivityV2; for any other
        // context it is dropped.
        if(callback != null && ctx instanceof GarriraBaseActivityV2) {
            callback.setLoggedIn(true);
            ((GarriraBaseActivityV2)ctx).registerChannel(LoginConstants.loginType, callback);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        JumpRouter.with(ctx).startForResult(intent, Activity.RESULT_OK);

        //finishes the top page if it is another login related page than the one opened
        if ((~(currentPageType() & 0xF) & redirect & 0xF) != 0) {
            if(GlobalApp.topActivity != null) {
                GlobalApp.topActivity.finish();
            }
        }
    }

    public static void openLoginFragment(Context context) {
        openLoginFragment(context, null);
    }

    public static void openLoginFragment(Context context, Bundle bundle) {
        if(bundle == null) {
            bundle = new Bundle();
        }
        // Index 1 is written after any caller value, so it always replaces a KEY_FRAGMENT_INDEX
        // already in the bundle.
        bundle.putInt("KEY_FRAGMENT_INDEX", 1);

        JumpRouter.with(context).extras(bundle).start(LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //closes current page if it is lock or face check
        if(GlobalApp.topActivity != null && (GlobalApp.topActivity instanceof LockActivity || GlobalApp.topActivity instanceof FaceCheckLoginActivity)) {
            GlobalApp.topActivity.finish();
        }
    }

    /**
     * Returns the top activity's bit code. 15 sets all four bits and stands for no login screen,
     * including when topActivity is null.
     */
    private static int currentPageType() {
        if (GlobalApp.topActivity != null) {
            if (GlobalApp.topActivity instanceof LockActivity) {
                return 1;
            } else if (GlobalApp.topActivity instanceof FaceCheckLoginActivity) {
                return 2;
            } else if (GlobalApp.topActivity instanceof LoginActivity) {
                return 4;
            } else if (GlobalApp.topActivity instanceof FastRegisterActivity) {
                return 8;
            }
        }
        return 15;
    }

    /**
     * opens the login page when a lock pattern or face check is set for the cached user
     */
    public static void redirectToLoginIfNeeded(final Activity activity) {
        // Unlike openLoginPage, this ignores the safe-logout flag and does not check for an empty
        // cached user name.
        boolean needLoadLogin = hasLockPattern( LoginPrefs.getCacheUserName()) || hasFlagEnabled(LoginPrefs.getCacheUserName());

        if(needLoadLogin) {
            openLoginPage(activity);
        }
    }

    public static boolean hasFlagEnabled(String userName) {
        boolean flagEnabled = false;
        String faceFlag = LoginPrefs.getFaceFlag();
        // Expects the stored flag to be the user name, an underscore, then the value. Example:
        // flag "abc_1" for user "abc" gives substring(4) = "1", so the result is true, while
        // "abc_0" gives false.
        if(StringUtils.isNotEmpty(faceFlag) && faceFlag.indexOf(userName) != -1) {
            String uType = faceFlag.substring(userName.length() + "_".length());
            flagEnabled = "1".equals(uType);
        }

        return flagEnabled;
    }

    public static boolean hasLockPattern(String userName) {
        return StringUtils.isNotEmpty(LoginPrefs.getLockKey(userName));
    }

    public static boolean hasLoginSession() {
        // True if any one of the four stored input values is present; the last one counts only
        // when it is exactly "1".
        return (!TextUtils.isEmpty(LoginPrefs.getLastInputInfo())) ||
                (!TextUtils.isEmpty(LoginPrefs.getInputPhone())) ||
                (!TextUtils.isEmpty(LoginPrefs.getInputUserName())) ||
                ("1".equals(LoginPrefs.getLastHasNotInputInfo()));
    }

    public static boolean isLoggedOutSafely() {
        return PrefsManagerV2.getInstance().getBoolean("userLogoutSafely");
    }

    /**
     * Both flags are overwritten together. isLoggedOutSafely reads the first to skip the lock and
     * face-check screens, and isUseOtherAccountLogin reads the second.
     */
    public static void setLogoutFlags(boolean logoutSafely, boolean useOtherAccount) {
        PrefsManagerV2.getInstance().setBoolean("userLogoutSafely", logoutSafely);
        PrefsManagerV2.getInstance().setBoolean("useOtherAccountLogin", useOtherAccount);
    }

    public static boolean isUseOtherAccountLogin() {
        // The stored preference counts only while the cached user still has a lock pattern or face
        // check, so the result is false for a user with neither even when the flag is set.
        return (hasLockPattern(LoginPrefs.getCacheUserName()) || hasFlagEnabled(LoginPrefs.getCacheUserName())) &&
                PrefsManagerV2.getInstance().getBoolean("useOtherAccountLogin");
    }
}
