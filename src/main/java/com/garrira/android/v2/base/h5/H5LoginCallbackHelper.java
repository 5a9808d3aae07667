/*
 * Broadcasts a login outcome on EventBus2 under a fixed module key, as JSON holding login_action
 * and login_from. LoginBusCallback objects registered on the bus receive it in loginCallback. They
 * forward it to their JavaScript target only when the login was triggered by a 401. When the
 * target is a controller, it must also have its listen flag set to "1". onLoginResult and
 * notifyCallback both just call notifyLoginResult.
 */
package com.garrira.android.v2.base.h5;

import android.text.TextUtils;

import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * H5 页面登录结果回调帮助类
 */
public class H5LoginCallbackHelper {

    /**
     * 通知本helper登录结果
     * 
     * @param cancel 是否登录已经取消
     * @param is401 是否由401触发的登录
     */
    public static void notifyLoginResult(boolean cancel, boolean is401) {

        // Example: cancel=false and is401=true give
        // {"login_action":"login_ok","login_from":"login_from_401"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_action", cancel?LoginAction.LOGIN_CANCEL.getKey():LoginAction.LOGIN_OK.getKey());
            jsonObject.put("login_from", is401?LoginFrom.LOGIN_FROM_401.getKey():LoginFrom.LOGIN_FROM_NORMAL.getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 发送登录结果事件，由监听者自行决定是否处理
        EventBus2.getInstance().post(LoginBusCallback.MODULE_KEY, jsonObject);
    }

    /**
     * Same effect as notifyLoginResult.
     */
    public static void onLoginResult(boolean cancel, boolean is401) {
        notifyLoginResult(cancel, is401);
    }

    /**
     * Same effect as notifyLoginResult.
     */
    public static void notifyCallback(boolean cancel, boolean is401) {
        notifyLoginResult(cancel, is401);
    }

    /**
     * 登录来自类型
     */
    public enum LoginFrom {
        LOGIN_FROM_401("login_from_401", "401触发的登录"),
        LOGIN_FROM_NORMAL("login_from_normal", "通用登录");


        /**
         * 构造方法
         * 
         * @param key 关键字
         * @param description 描述
         */
        private LoginFrom(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String getKey() {
            return key;
        }

        /**
         * Only key is written into the JSON; description is not read in the code here.
         */
        String key;
        String description;
    }

    /**
     * 登录行为类型
     */
    public enum LoginAction {
        LOGIN_OK("login_ok", "登录成功"),
        LOGIN_CANCEL("login_cancel", "取消登录");

        private LoginAction(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String getKey() {
            return key;
        }

        String key;
        String description;
    }

    /**
     * 监听登录结果，并回调给 JS
     */
    public static class LoginBusCallback extends BusTarget {

        private static final String MODULE_KEY = "H5LoginCallbackHelper/loginCallback";

        /**
         * Weak, so the subscription does not keep the target alive. It stays null when the
         * constructor gets a null callback.
         */
        public WeakReference<JsCallbackTarget> mCallbackRef;

        /**
         * 构造方法
         * 
         * @param callback 回调目标
         * 
         */
        public LoginBusCallback(JsCallbackTarget callback) {
            if (callback != null) {
                mCallbackRef = new WeakReference<>(callback);
            }
        }


        /**
         * 登录结果回调
         * 
         * @param json  登录结果
         */
        @BusInterface(MODULE_KEY)
        public void loginCallback(JSONObject json) {

            try {
                // Returns silently when there is no target, the target was collected, or the
                // payload is null.
                if (mCallbackRef == null || mCallbackRef.get() == null || json == null) {
                    return;
                }

                JsCallbackTarget target = mCallbackRef.get();

                // controller 需要开启登录回调监听才处理
                if (target instanceof GarriraRootViewController && !TextUtils.equals("1", ((GarriraRootViewController) target).getListenLoginCallback())) {
                    return;
                }

                final String loginFrom = json.optString("login_from");
                // Only 401-triggered logins reach JavaScript; normal logins are dropped even when
                // the target is listening.
                if (TextUtils.equals(LoginFrom.LOGIN_FROM_401.getKey(), loginFrom) && target != null) {
                    target.callbackToJS(createH5CallbackModel(json));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private H5CallbackModel createH5CallbackModel(JSONObject json){
            JSONObject extra = new JSONObject();
            try {
                // Produces extra {"version":"2","task":"onLogin"}.
                extra.put("version", 2 + "");
                extra.put("task", "onLogin");
            }catch (Exception e){
                e.printStackTrace();
            }
            // The type is empty and the callback id stays null, because setCallbackId is not
            // called here.
            return new H5CallbackModel("", json, extra) ;
        }
    }
}
