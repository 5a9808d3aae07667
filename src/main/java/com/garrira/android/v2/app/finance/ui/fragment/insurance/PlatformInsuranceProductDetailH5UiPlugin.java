/*
 * Platform insurance product-detail H5 plugin built on the base product-detail page. It installs a
 * bottom-panel callback that caches the password info handed over by a bottom action and relabels
 * the panel for online products. A later pre-handled HTTP code of 1 reuses that cache to reopen
 * trade-password input. Trade starts go to the platform-insurance invest flow instead of the base
 * one.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class PlatformInsuranceProductDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {
    /**
     * Holds the JSON from the most recent onBottomAction and stays null until a bottom action has
     * happened. A non-null value makes onPreHandleHttpCode intercept code 1.
     */
    public JSONObject pwdInfoCacheJson;

    public PlatformInsuranceProductDetailH5UiPlugin(GarriraRootViewController taskVC) {super(taskVC);}

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(contentView, inflater, container, savedInstanceState);
        // Assigned after the base view is created; it replaces whatever bottom-panel callback the
        // base class had in mSubMethod.
        mSubMethod = new H5ProductBottomPanel.BottomPanelCallback() {

            @Override
            public void onBottomAction(JSONObject pwdInfoCacheJson) {
                PlatformInsuranceProductDetailH5UiPlugin.this.pwdInfoCacheJson = pwdInfoCacheJson;
            }

            // 在售产品时修改底部输入框提示和按钮文字
            @Override
            public void onBottomShown(JSONObject productJson, JSONObject currentProductJson, H5ProductBottomPanel.BottomViews bottomViews) {
                // The labels are changed only when both JSON and views are present and the status
                // equals ONLINE case-insensitively. For example, "online" matches, while "OFFLINE"
                // or a missing status keeps the default texts.
                if (currentProductJson != null) {
                    String productStatus = currentProductJson.optString("productStatus");
                    if (productStatus != null && bottomViews != null) {
                        if (productStatus.equalsIgnoreCase("ONLINE")) {
                            bottomViews.priceInput.setHint("投资金额");
                            bottomViews.actionButton.setText("立即投资");
                        }
                    }
                }
            }
        };

        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);

        return contentView;
    }

    @Override
    public boolean onPreHandleHttpCode(int httpCode, ResponseContext responseContext) {
        // For code 1 with cached password info, the plugin reopens trade-password input itself and
        // returns true, so the base handler does not see the event. Every other case, including
        // code 1 before any bottom action, falls through to the base class.
        if (httpCode == 1 && pwdInfoCacheJson != null) {
            taskTradePwInput(pwdInfoCacheJson);
            return true;
        } else {
            return super.onPreHandleHttpCode(httpCode, responseContext);
        }
    }

    @Override
    public void taskGoTradeProcess(JSONObject productJson) {
        // Passes the product JSON, the host controller and the channel from mH5PluginHelper to the
        // platform-insurance invest entry.
        InvestJumpHelper.startPlatformInsuranceInvestFromJson(productJson, getTaskVC(), mH5PluginHelper.channel);
    }

}
