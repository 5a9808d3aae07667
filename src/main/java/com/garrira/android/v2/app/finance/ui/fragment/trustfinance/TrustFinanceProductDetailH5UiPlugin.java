/*
 * Tailors a finance product-detail H5 page with a bottom-panel callback that maps productStatus to
 * fixed panel text, then styles the title bar. DONE and WAITING_CONFIRM show a sold-out text,
 * PAUSE shows a paused text, and TEMPORARY_FULL shows a temporarily-full text. Any other status
 * leaves the panel text as it was.
 */
package com.garrira.android.v2.app.finance.ui.fragment.trustfinance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class TrustFinanceProductDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    public TrustFinanceProductDetailH5UiPlugin(GarriraRootViewController tc) {
        super(tc);
    }

    @Override
    public View onCreateView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = super.onCreateView(v, inflater, container, savedInstanceState);
        mSubMethod = new H5ProductBottomPanel.BottomPanelCallback() {

            @Override
            public void onBottomShown(JSONObject pageData, JSONObject productInfo, H5ProductBottomPanel.BottomViews views) {
                String productStatus = productInfo.optString("productStatus");
                // Matching ignores case, so "done" counts as DONE. A missing productStatus becomes
                // "" and matches no branch.
                if (productStatus.equalsIgnoreCase("DONE") || productStatus.equalsIgnoreCase("WAITING_CONFIRM")) {
                    views.contentText.setText("已售罄");
                } else if (productStatus.equalsIgnoreCase("TEMPORARY_FULL") || productStatus.equalsIgnoreCase("PAUSE")) {
                    // Only PAUSE or TEMPORARY_FULL reach this line, so any status other than PAUSE
                    // gets the temporarily-full text.
                    String statusDesc = productStatus.equalsIgnoreCase("PAUSE") ? "暂停投资" : "暂时满额，还有机会";
                    views.contentText.setText(statusDesc);
                }
            }

        };

        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return viewContainer;
    }
}
