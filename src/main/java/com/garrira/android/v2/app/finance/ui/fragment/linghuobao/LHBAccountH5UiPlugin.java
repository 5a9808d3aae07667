/*
 * Adds login-aware behaviour to an H5 account-detail page. onCreate registers a UserSwitchWatcher
 * keyed by this class's name, and onDestroy unregisters it, so the callback lasts only as long as
 * the plugin. When the watcher reports a logged-in user, the page is refreshed through
 * RouteFacade.updatePage with isHide set to "1". When the user is logged out, the user is sent to
 * the finance category of the investment list instead. onCreateView applies the default title bar
 * style after the base view is built.
 */
package com.garrira.android.v2.app.finance.ui.fragment.linghuobao;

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

public class LHBAccountH5UiPlugin extends AccountInvestDetailBaseH5UiPlugin {
    /**
     * Assigned in onCreate and dereferenced in onDestroy without a null check, so onDestroy relies
     * on onCreate having run first.
     */
    private UserSwitchWatcher mLoginRelocateUtil;

    public LHBAccountH5UiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public void onCreate(android.os.Bundle state) {
        super.onCreate(state);
        mLoginRelocateUtil = new UserSwitchWatcher<>(getTaskVC(), getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {
            @Override
            public void onUserSwitched(boolean isLoggedIn) {
                if (isLoggedIn) {
                    try {
                        JSONObject params = new JSONObject();
                        // The only parameter sent with the refresh; a JSONException here is just
                        // printed and the page is not updated.
                        params.put("isHide", "1");
                        RouteFacade.updatePage(getTaskVC(), getTaskVC().getView(), params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    FinanceAppFacade.goInvestList(getTaskVC().getActivity(), FinanceHomeFragment.ProductCategory.FINANCE);
                }
            }
        });
        mLoginRelocateUtil.register();
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(contentView, inflater, container, savedInstanceState);
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoginRelocateUtil.unregister();
    }

    @Override
    public String getScreenName() {
        return "myaccount_lhb_detail";
    }
}
