/*
 * Sets up the anydoor SDK view once for the home screen and tracks the user's state in public
 * static flags. initAnydoor passes app info to the SDK through configureAnydoor, builds a view
 * config with paddings taken from the home activity, creates the view, and registers login and
 * location listeners. The location listener starts a lookup in LocationHelper. checkUserState uses
 * the stored "UserName" key to decide whether to ask the home endpoint. It sets isLoggedIn and
 * isFinanceUser from the reply and calls the listener only when one of them is true. isRequesting
 * keeps at most one such request outstanding.
 */
package com.garrira.android.util.anydoor;

import android.app.Activity;
import android.os.Build;

import com.garrira.android.R;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.entity.ResponseEntity;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.v2.app.other.request.HomeRequests;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.module.location.PAAnydoorLocationManager;
import com.pingan.anydoor.module.login.IPAADLoginListener;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;

public class AnyDoorHelper {

    /**
     * isLoggedIn, isFinanceUser, isResponseReceived and isRequesting are written only in
     * checkUserState and its callback. isResponseReceived is set to true on a successful reply and
     * is never reset here.
     */
    public static boolean isLoggedIn = false;
    public static boolean isFinanceUser = false;
    public static boolean isResponseReceived = false;
    public static boolean isRequesting = false;
    public static boolean isInitialized = false;

    public static void initAnydoor(final Activity activity) {
        // The flag is set before any setup runs, so every later call returns at once, even if the
        // first call threw part way through.
        if (!isInitialized) {
            isInitialized = true;

            configureAnydoor(activity);

            AnyDoorViewConfig anydoorViewConfig = new AnyDoorViewConfig();
            anydoorViewConfig.setFullScreenShade(false);

            // The cast requires a HomeActivity; any other Activity throws ClassCastException. A
            // reported height of 0 falls back to the bottombar_height dimension resource.
            int bottomPadding = ((HomeActivity) activity).getBottomBarHeight();
            if (bottomPadding == 0) {
                bottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.bottombar_height);
            }

            int titlePadding = activity.getResources().getDimensionPixelSize(R.dimen.titlebar_height);

            // Below API 11 the title bar height is subtracted from the bottom padding. For
            // example, a bottom bar of 150 px and a title bar of 120 px give a bottom padding of
            // 30 px.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                bottomPadding -= titlePadding;
            }

            anydoorViewConfig.setmBottomPadding(bottomPadding);
            anydoorViewConfig.setmTopPadding(titlePadding);

            anydoorViewConfig.setmPosition("bottom");
            anydoorViewConfig.setSingleLine(false);

            anydoorViewConfig.setVisible(true);
            PAAnydoor.getInstance().createAnydoorView(activity, anydoorViewConfig);

            PAAnydoor.getInstance().hostAppEnterHomeView();
            PAAnydoorLogin.getInstance().setIPAADLoginListener(new IPAADLoginListener() {
                @Override
                public void onCallbackLogin() {
                    // Each login callback from the SDK is answered with the same key and a new
                    // LoginInfo whose status is 0; no other fields are set here.
                    PAAnydoorLogin.getInstance().setLoginKey("YOUR_ANYDOOR_LOGIN_KEY");
                    com.pingan.anydoor.module.login.model.LoginInfo loginInfo = new com.pingan.anydoor.module.login.model.LoginInfo();
                    loginInfo.status = 0;
                    PAAnydoorLogin.getInstance().setLoginInfo(loginInfo);
                }
            });
            // SDK location requests start a one-shot lookup, and the result is reported back to
            // PAAnydoorLocationManager by LocationHelper.
            PAAnydoorLocationManager.getInstance().setRequestLocationListener(new PAAnydoorLocationManager.RequestLocationListener() {
                @Override
                public void requestLocation() {
                    LocationHelper.startLocation(activity);
                }
            });
        }
    }

    /**
     * initAnydoor calls this before the view is created, so the SDK has app info first. A null
     * activity skips initialisation without any error.
     */
    public static void configureAnydoor(Activity activity) {
        if (activity != null) {
            AnydoorInfo anydoorInfo = new AnydoorInfo();
            anydoorInfo.appId = "YOUR_ANYDOOR_APP_ID";
            anydoorInfo.appVersion = DeviceUtils2.getAppVersion();
            anydoorInfo.devicedId = DeviceIdUtil.getStoredDeviceId();
            anydoorInfo.isRemoveCookie = "NO";
            anydoorInfo.environment = "prd";
            anydoorInfo.logState = "close";
            PAAnydoor.getInstance().initAnydoorInfo(activity, anydoorInfo);
        }
    }

    public static interface OnReadyListener {
        public void onReady();
    }

    /**
     * A device without a stored "UserName" counts as new: both flags are cleared at once and the
     * listener is never called. Otherwise the flags change only later, in the network callback.
     */
    public static void checkUserState(final Activity activity, final OnReadyListener listener) {
        boolean isNewUser = true;
        if (DefaultStorage.getInstance2().contains("UserName")) {
            isNewUser = false;
        }
        if (isNewUser) {
            isFinanceUser = false;
            isLoggedIn = false;
        } else {
            // While a request is in flight, further calls return without effect and their
            // listeners are never called.
            if (!isRequesting) {
                isRequesting = true;
                // isNewUser is always false by this point, so the body carries
                // "isNewUser":"false". The values are inserted without JSON escaping.
                String body = String.format("{\"platform\":\"%s\" , \"clientVersion\":\"%s\", \"isNewUser\":\"%s\"}",
                        "ANDROID", DeviceUtils2.getAppVersion(), isNewUser);
                        HomeRequests.loadHome(body, new ResponseCallback() {
                    @Override
                    public void callback(String originalUrl, String body, NetResponse response) {
                        // This is cleared first so that a new request can start whatever the
                        // outcome. A failed reply clears both flags and leaves isResponseReceived
                        // as it was.
                        isRequesting = false;
                        if (!HttpErrorHandler.handleResponseOk(activity, response, false, body)) {
                            isFinanceUser = false;
                            isLoggedIn = false;
                        } else {
                            ResponseEntity resp = new ResponseEntity();
                            resp.resolveResponse(body);
                            isLoggedIn = resp.isLoggedIn;
                            isFinanceUser = resp.isFinanceUser;

                            isResponseReceived = true;

                            // A reply in which the user is neither logged in nor a finance user
                            // updates the flags but does not notify the listener.
                            if ((isLoggedIn || isFinanceUser) && listener != null) {
                                listener.onReady();
                            }
                        }
                    }
                });
            }
        }
    }

}
