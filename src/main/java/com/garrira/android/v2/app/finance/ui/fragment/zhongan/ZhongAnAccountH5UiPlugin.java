/*
 * Investment-detail H5 screen that adds two things to AccountInvestDetailBaseH5UiPlugin: the
 * default title-bar style and a reaction to user switches. A UserSwitchWatcher is built and
 * registered in onCreate and unregistered in onDestroy. While it is registered, a login sends the
 * Ljb promotion request with isHide "1", and any other switch opens the FINANCE invest list.
 * getScreenName returns a fixed tracking name.
 */
package com.garrira.android.v2.app.finance.ui.fragment.zhongan;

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
public class ZhongAnAccountH5UiPlugin extends AccountInvestDetailBaseH5UiPlugin {
    /**
     * Set only in onCreate; onDestroy calls unregister on it, so the two lifecycle calls must come
     * in that order.
     */
    private UserSwitchWatcher mLoginRelocateUtil;
    public ZhongAnAccountH5UiPlugin(GarriraRootViewController root) {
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
                        // A JSONException here is only printed, and in that case the promotion
                        // request is skipped.
                        RouteFacade.sendShowLjbPromotion(getTaskVC().getActivity(), getTaskVC(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Every callback with login false leads here, so the user leaves this page for
                    // the invest list.
                    FinanceAppFacade.goInvestList(getTaskVC().getActivity(), FinanceHomeFragment.ProductCategory.FINANCE);
                }
            }
        });
        mLoginRelocateUtil.register();
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(contentView, inflater, container, savedInstanceState);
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
        return "myaccount_zhongan_account_detail";
    }
}
