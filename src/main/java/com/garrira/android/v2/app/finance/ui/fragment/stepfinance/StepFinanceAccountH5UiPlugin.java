/*
 * Hosts an account-detail H5 page with the default title bar style, and reacts to user switches
 * while the page lives. onCreate creates and registers a UserSwitchWatcher, and onDestroy
 * unregisters it. When a switch is reported, a logged-in user is routed to the auto-transfer page
 * with isHide set to "1", and a logged-out user is sent to the finance investment list.
 */
package com.garrira.android.v2.app.finance.ui.fragment.stepfinance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class StepFinanceAccountH5UiPlugin  extends AccountInvestDetailBaseH5UiPlugin {

    /**
     * This field is set in onCreate and used again in onDestroy, so onDestroy expects onCreate to
     * have run first.
     */
    private UserSwitchWatcher mLoginRelocateUtil;


    public StepFinanceAccountH5UiPlugin(GarriraRootViewController tc) {
        super(tc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The watcher is tied to the task controller and keyed by this class's name. Its callback
        // handles both the login and the logout case.
        mLoginRelocateUtil = new UserSwitchWatcher<>(getTaskVC(), getClass().getName(),
                new UserSwitchWatcher.UserSwitchCallback() {
                    @Override
                    public void onUserSwitched(boolean isLogin) {
                        if (isLogin) {
                            try {
                                JSONObject params = new JSONObject();
                                // isHide is sent as the string "1", not as a number or a boolean.
                                params.put("isHide", "1");
                                RouteFacade.gotoLuJinBaoAutoTransferFragment(StepFinanceAccountH5UiPlugin.this.getTaskVC().getActivity(),
                                        params);
                            } catch(JSONException e) {
                                // If building the params fails, the stack trace is printed and no
                                // navigation happens.
                                e.printStackTrace();
                            }
                        } else {
                            // Logged-out users are sent to the investment list opened on the
                            // FINANCE category.
                            FinanceAppFacade.goInvestList(StepFinanceAccountH5UiPlugin.this.getTaskVC().getActivity(),
                                    FinanceHomeFragment.ProductCategory.FINANCE);
                        }
                    }
                });
        mLoginRelocateUtil.register();
    }

    @Override
    public View onCreateView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = super.onCreateView(v, inflater, container, savedInstanceState);
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return viewContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watcher is unregistered after the base teardown, so it stops calling back into this
        // page once the page is destroyed.
        mLoginRelocateUtil.unregister();
    }

    @Override
    public String getScreenName() {
        return "myaccount_znb_detail";
    }
}
