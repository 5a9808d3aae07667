/*
 * Launches EAuthActivity for a result from a Fragment, an Activity or a Context, packing the
 * caller's EAuthRequest into the intent under EAUTH_REQUEST_PARCELABLE and passing the caller's
 * request code through. Callers reach a shared instance through getInstance. Each launch method
 * does nothing when its host argument is null. The version string comes from PaeauthVersion.
 */
package com.pingan.eauthsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pingan.eauthsdk.component.EAuthActivity;
import com.pingan.paeauth.config.PaeauthVersion;

/**
 * 方法和类定义的入口
 */
public class EAuthApi {
    public final static String EAUTH_REQUEST_PARCELABLE = "EauthRequestParcelable";
    public final static String EAUTH_RESPONSE_PARCELABLE = "EauthResponseParcelable";
    private final static String INTENT_COMPONENT_EAUTHACTIVITY = EAuthActivity.class.getName();
    private static EAuthApi mEAuthApi = null;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static EAuthApi getInstance() {
        if (mEAuthApi == null) {
            mEAuthApi = new EAuthApi();
        }
        return mEAuthApi;
    }

    //打开金融级认证SDK

    public void startEAuthSDKForResult(Fragment uiFragment, EAuthRequest eAuthRequest, int reqcode) {

        if (uiFragment != null) {

            Intent intent = new Intent();
            // The fragment's host activity supplies the package context for resolving the
            // component by class name.
            intent.setClassName(uiFragment.getActivity(), INTENT_COMPONENT_EAUTHACTIVITY);
            intent.putExtra(EAUTH_REQUEST_PARCELABLE, eAuthRequest);
            // Starting from the fragment sends the result to the fragment's onActivityResult with
            // the same reqcode.
            uiFragment.startActivityForResult(intent, reqcode);
        }

    }

    public void startEAuthSDKForResult(Activity uiActivity, EAuthRequest eAuthRequest, int reqcode, String facesdk) {

        if (uiActivity != null) {
            Intent intent = new Intent();
            intent.setClassName(uiActivity, INTENT_COMPONENT_EAUTHACTIVITY);
            intent.putExtra(EAUTH_REQUEST_PARCELABLE, eAuthRequest);
            uiActivity.startActivityForResult(intent, reqcode);
        }

    }

    /**
     * Using activity start
     */
    public void startEAuthSDKForResult(Context context, EAuthRequest eAuthRequest, int reqcode) {
        // The context must be an Activity, because it is cast to one below in order to start for a
        // result.
        if (context != null) {
            Intent intent = new Intent();
            intent.setClassName(context, INTENT_COMPONENT_EAUTHACTIVITY);
            intent.putExtra(EAUTH_REQUEST_PARCELABLE, eAuthRequest);
            ((Activity) context).startActivityForResult(intent, reqcode);
        }
    }

    //sdk version

    public final static String getVersion() {

        // Delegates so that callers can read the version without an instance.
        return PaeauthVersion.getVersion();
    }
}
