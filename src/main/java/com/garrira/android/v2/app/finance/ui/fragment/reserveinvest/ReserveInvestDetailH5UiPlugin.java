/*
 * Adds login handling to the reserve-investment detail H5 page. When its view is created, it
 * registers a login-state listener on the task controller under the login channel, then builds the
 * view through the base plugin. A login result code of 1 makes the controller refresh the page
 * content; every other code is ignored.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import service.garrira.common.LoginConstants;
import service.garrira.controller.GarriraRootViewController;

public class ReserveInvestDetailH5UiPlugin extends AbstractH5UiPlugin {

    public ReserveInvestDetailH5UiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public View onCreateView(View parentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getTaskVC().registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public void onLoginResult(LoginStateListener.LoginResult result) {
                switch (result.resultCode) {
                    case 1:
                        ReserveInvestDetailH5UiPlugin.this.getTaskVC().refreshInfoContent();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public String getKey() {
                // The key is the runtime class name, so every instance of this plugin registers
                // under the same key.
                return ReserveInvestDetailH5UiPlugin.this.getClass().getName();
            }
        });

        return super.onCreateView(parentView, inflater, container, savedInstanceState);

    }
}
