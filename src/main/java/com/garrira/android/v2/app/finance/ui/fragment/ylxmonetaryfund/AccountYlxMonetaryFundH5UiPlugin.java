/*
 * Adds user-switch handling and default title-bar styling to the investment-detail H5 screen built
 * by AccountInvestDetailBaseH5UiPlugin. onCreate creates a UserSwitchWatcher for the task
 * controller, keyed by the runtime class name, and registers it. onDestroy unregisters it, so the
 * watcher lives exactly between those two calls. When the watcher reports a login, the plugin asks
 * RouteFacade to show the Ljb promotion with isHide "1". Otherwise it opens the invest list in the
 * FINANCE category.
 */
package com.garrira.android.v2.app.finance.ui.fragment.ylxmonetaryfund;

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

/**
 * 投资详情
 */
public class AccountYlxMonetaryFundH5UiPlugin extends AccountInvestDetailBaseH5UiPlugin {
    /**
     * Null until onCreate runs; onDestroy dereferences it, so onDestroy relies on onCreate having
     * been called first.
     */
    private UserSwitchWatcher mLoginRelocateUtil;

    public AccountYlxMonetaryFundH5UiPlugin(GarriraRootViewController root) {
        super(root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginRelocateUtil = new UserSwitchWatcher<>(getTaskVC(), getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {

            @Override
            public void onUserSwitched(boolean login) {
                if (login) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isHide", "1");
                        // Runs only for a login; if building the JSON throws, the exception is
                        // printed and no promotion request is sent.
                        RouteFacade.sendShowLjbPromotion(getTaskVC().getActivity(), getTaskVC(), jsonObject);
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
        View v = super.onCreateView(contentView, inflater, container, savedInstanceState);
        // Styling runs after the base view is built, so it applies to the controller's title view
        // as it is then.
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoginRelocateUtil.unregister();
    }

    @Override
    public String getScreenName() {
        return "myaccount_fybb_detail";
    }
}
