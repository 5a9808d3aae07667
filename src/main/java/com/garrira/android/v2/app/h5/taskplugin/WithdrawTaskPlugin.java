/*
 * Lets the withdraw H5 page read a one-time code from an incoming message. The page first calls
 * listen_otp with the name of a JavaScript callback. The plugin then runs an OtpAutoFiller, and
 * the callback and the receiver are shared between that call and the listener. before_schema only
 * flags the withdraw UI plugin. onDestroy stops the monitor that is running.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.text.TextUtils;

import com.garrira.android.common.component.OtpAutoFiller;
import com.garrira.android.v2.app.finance.ui.plugin.WithDrawH5UiPlugin;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class WithdrawTaskPlugin extends AbstractH5TaskPlugin {
    /**
     * Holds the one monitor started by listen_otp; a new listen_otp call stops the old one before
     * it replaces it.
     */
    private OtpAutoFiller receiver;
    private String callback;
    /**
     * Only messages containing this phrase are passed on to the page.
     */
    private final String mNecessaryPhrase = "示例公司";


    public WithdrawTaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public String getModuleKey() {
        return null;
    }

    /**
     * Tells the withdraw UI plugin that a schema jump has happened; nothing changes when another
     * UI plugin is attached.
     */
    @JsMethodName(value = "before_schema")
    public void beforeSchema(JSONObject params) {
        if (getTaskVC().getH5UiPlugin() instanceof WithDrawH5UiPlugin) {
            ((WithDrawH5UiPlugin) getTaskVC().getH5UiPlugin()).setHasJumpSchema(true);
        }
    }


    @JsMethodName(value = "listen_otp")
    public void getOTP(JSONObject params) {
        if (getTaskVC().getH5UiPlugin() instanceof WithDrawH5UiPlugin) {
            try {
                // A missing "callback" key throws here, before any monitor is touched, so the
                // earlier receiver and callback stay in place.
                callback = params.getString("callback");
                if (receiver != null) {
                    receiver.stopMonitor(getTaskVC().getActivity());
                }
                receiver = new OtpAutoFiller();
                receiver.startMonitor(getTaskVC().getActivity());
                receiver.setAutoDismiss(true);
                receiver.setCallback(new OtpAutoFiller.CodeListener() {
                    @Override
                    public boolean onCodeReady(String msg, String code) {
                        // The code is sent only when a callback name is pending, the message has
                        // the required phrase and a code was extracted. For code "123456" the page
                        // runs callback({"otp":"123456"}).
                        if (!TextUtils.isEmpty(callback) && msg.contains(mNecessaryPhrase) && null != receiver) {
                            JSONObject obj = new JSONObject();
                            try {
                                if (!TextUtils.isEmpty(code)) {
                                    obj.put("otp", code);
                                    getTaskVC().callJs(callback + "(" + obj.toString() + ")");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // the JS callback is used for one message only
                        callback = "";
                        return false;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The monitor is stopped only while the controller and its activity are still reachable.
        if (null != receiver && getTaskVC() != null && getTaskVC().getActivity() != null) {
            receiver.stopMonitor(getTaskVC().getActivity());
        }
        super.onDestroy();
    }
}
