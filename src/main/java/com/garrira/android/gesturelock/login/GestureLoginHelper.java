/*
 * Sends gesture-password logins and fetches a tip for the current user. The tip is handed to a
 * listener only if it comes back quickly. login reads the stored user name, that user's lock
 * version and a stored push id, formats them with the caller's password and device values into one
 * JSON string, and sends it as a gestureLogin request whose result goes only to the caller's
 * callback. fetchLjbTip posts the user name with a fresh LjbTipCallback, which times the request
 * from its own construction. On success it forwards a non-null model to the LjbTipListener given
 * to the constructor, but only when the response took less than one second.
 */
package com.garrira.android.gesturelock.login;

import android.app.Activity;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.LoginApi;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.net.ActivityCallback;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.concurrent.TimeUnit;

public class GestureLoginHelper {
    private static final String TAG = GestureLoginHelper.class.getSimpleName();

    /**
     * Passed to each LjbTipCallback that fetchLjbTip creates, so it must be an activity that is
     * still alive when the tip request runs.
     */
    private Activity activity;

    private LjbTipListener tipListener;

    public GestureLoginHelper(Activity activity, LjbTipListener listener){
        this.activity = activity;
        this.tipListener = listener;
    }

    public void login(String password, String deviceKey, String deviceCookie, ResponseCallback<LoginJsonDataModel> callback) {
        String userName = LoginPrefs.getUserName();
        String lockVersion = LoginPrefs.getLockVersion(userName);
        // When the stored push id is empty, the cid field is sent as an empty string instead.
        String cid = StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("push_cid")) ? "" : SharedPrefsHelper.getInstance().getString2("push_cid");
        // The seven placeholders are filled in this order: user name, gesture password, lock
        // version, mobile serial from GlobalApp.user, device key, device cookie (sent as
        // deviceInfo) and push id.
        String json = String.format("{\"userName\":\"%s\",\"gesturePassword\":\"%s\",\"version\":\"%s\",\"mobileSerial\":\"%s\",\"deviceKey\":\"%s\",\"deviceInfo\":\"%s\", \"cid\":\"%s\"}", userName, password,
                lockVersion, GlobalApp.user.getMobileSerial(),
                deviceKey, deviceCookie, cid);

        // UrlBuilder.buildParams turns the JSON text into request parameters. The response is not
        // inspected here and goes straight to the caller's callback.
        ApiClient.requestAs(LoginApi.class, ApiClient.ResponseType.Json).gestureLogin(UrlBuilder.buildParams(json), callback);
    }

    public void fetchLjbTip() {
        // This LoginApi is a different class from the one imported above, so it is named in full.
        // A new callback per call gives each request its own start time.
        com.garrira.android.v2.app.user.remote.LoginApi.postLjbTip(LoginPrefs.getUserName(), new LjbTipCallback(activity));
    }

    public interface LjbTipListener{
        void onTip(LoginLJBTipModel model);
    }

    private final class LjbTipCallback extends ActivityCallback {

        /**
         * Taken when fetchLjbTip builds the callback, just before the request is posted, so the
         * measured time covers the whole round trip.
         */
        private long startTime = System.currentTimeMillis();

        public LjbTipCallback(Activity activity) {
            super(activity);
        }

        @Override public void onMappFailure(JsonModel json, ResponseCallback.ResponseInfo responseInfo) {
            // The cast assumes the response model for this request is a LoginLJBTipModel.
            LoginLJBTipModel loginLJBTipModel = (LoginLJBTipModel) json;
            onTipFailed(loginLJBTipModel, responseInfo);
        }

        @Override public void onMappSuccess(JsonModel json, ResponseCallback.ResponseInfo responseInfo) {
            LoginLJBTipModel loginLJBTipModel = (LoginLJBTipModel) json;
            onTipLoaded(loginLJBTipModel, responseInfo);
        }

        public void onTipLoaded(LoginLJBTipModel loginLJBTipModel, ResponseCallback.ResponseInfo responseInfo) {
            long requestTime = System.currentTimeMillis() - startTime;
            Logger.logFormat(TAG, "ljb requestTime: %d ms", requestTime);

            // Only show the tip when the response arrived within one second
            if (loginLJBTipModel != null && TimeUnit.MILLISECONDS.toSeconds(requestTime) < 1) {
                // toSeconds truncates, so 999 ms gives 0 and the tip is shown, while 1000 ms gives
                // 1 and the tip is dropped.
                tipListener.onTip(loginLJBTipModel);
            }
        }

        public void onTipFailed(LoginLJBTipModel loginLJBTipModel, ResponseCallback.ResponseInfo responseInfo) {

        }
    }
}
