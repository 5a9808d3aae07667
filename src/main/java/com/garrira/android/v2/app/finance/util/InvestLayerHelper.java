/*
 * Shows an invest-amount layer fragment over a root view controller and relays what the user does
 * there back to the page's JavaScript through callbackToJS. showInvestLayer creates the fragment
 * with slide animations and wires its listener, or, while one is held, only pushes new data into
 * it. Amount submissions go through a login check first, and plain callbacks are forwarded
 * unchanged.
 */
package com.garrira.android.v2.app.finance.util;

import android.os.Bundle;
import android.widget.EditText;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.InvestLayerFragment;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.H5CallbackModel;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * InvestLayerHelper is a helper class for investLayer
 */
public class InvestLayerHelper {

    /**
     * Null until the first show, and null again after onKeyboardShown, so the next showInvestLayer
     * call creates a fresh fragment.
     */
    private InvestLayerFragment investLayer;

    public void showInvestLayer(final GarriraRootViewController garriraRootViewController, Bundle bundle, final JSONObject
            jsonObject) {
        if (investLayer == null) {
            investLayer = (InvestLayerFragment) JumpRouter.from(garriraRootViewController.getContext())
                    .withBundle(bundle).withAnimations(R.anim.slide_in_from_bottom,
                            R.anim.anim_alpha, R.anim.anim_alpha, R.anim.slide_out_to_bottom)
                    .showFragment(InvestLayerFragment.class);
            // The jsonObject captured here is the trigger for later callbacks, even after
            // setLayerData has supplied newer data.
            investLayer.setListener(new InvestLayerFragment.InvestLayerListener() {
                @Override
                public void onInvestRequested(String callBack, EditText inputEditText, JSONObject layerJsonObject) {
                    submitInvestAmount(garriraRootViewController, callBack, inputEditText, layerJsonObject);
                }

                @Override
                public void onCallbackRequested(String callBack, String data) {
                    callbackInvest(garriraRootViewController, callBack, data, jsonObject);
                }

                @Override
                public void onKeyboardShown() {
                    investLayer = null;
                }
            });
        } else {
            investLayer.setLayerData(jsonObject);
        }
    }

    /**
     * 提交投资 Amount
     */
    private void submitInvestAmount(final GarriraRootViewController garriraRootViewController,
                                    final String callBack, EditText inputEditText, final JSONObject triggerParam) {
        // The input is trimmed and its commas are removed; for example, " 1,000 " becomes "1000".
        final String investMoney = inputEditText.getEditableText().toString().trim().replace(",", "");
        //未登录
        if (!GlobalApp.user.isLoggedIn()) {

            // When logged out, the JS callback runs only after a login result with resultCode 1;
            // any other outcome sends nothing.
            LoginNavigator.openLoginPage(
                    garriraRootViewController.getActivity(), new LoginStateListener() {

                        @Override
                        public void onLoginResult(LoginResult loginResult) {
                            if (loginResult != null && loginResult.resultCode == 1) {
                                garriraRootViewController.callbackToJS(new H5CallbackModel(callBack, StringUtils
                                        .formatAmount(StringUtils.formatAmount(investMoney)), triggerParam));
                            }
                        }

                        @Override
                        public String getName() {
                            return "FinanceH5PluginHelper";
                        }
                    });
        } else {
            garriraRootViewController.callbackToJS(new H5CallbackModel(callBack, StringUtils.formatAmount(StringUtils
                    .formatAmount(investMoney)), triggerParam));
        }
    }

    /**
     * 回调InvestLayerH5的Callback
     */
    private void callbackInvest(GarriraRootViewController
                                        garriraRootViewController, String callBack, String result, JSONObject triggerParam) {
        garriraRootViewController.callbackToJS(new H5CallbackModel(callBack, result, triggerParam));
    }

}
