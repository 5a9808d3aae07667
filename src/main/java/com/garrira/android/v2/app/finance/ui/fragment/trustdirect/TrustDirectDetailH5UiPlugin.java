/*
 * Tailors a product-detail H5 page by installing a bottom-panel callback and then styling the
 * title bar. The callback reads productStatus and picks the panel content. ONLINE or TEMPORYFULL
 * products with extProductStatus 3 to 6 have the panel body replaced by the server's description.
 * DONE or WAITING_CONFIRM shows a sold-out text, and TEMPORARY_FULL or PAUSE shows a paused or
 * temporarily-full text. When the input becomes ready, the page data's extCanInvestTip is set as
 * its tip.
 */
package com.garrira.android.v2.app.finance.ui.fragment.trustdirect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finanace.FinanceBottomInput;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class TrustDirectDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    public TrustDirectDetailH5UiPlugin(GarriraRootViewController tc) {
        super(tc);
    }

    @Override
    public View onCreateView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = super.onCreateView(v, inflater, container, savedInstanceState);
        mSubMethod = new H5ProductBottomPanel.BottomPanelCallback() {

            @Override
            public void onBottomShown(JSONObject pageData, JSONObject productInfo, H5ProductBottomPanel.BottomViews views) {
                // A null productInfo leaves the panel untouched.
                if (productInfo != null) {
                    String productStatus = productInfo.optString("productStatus");
                    // These are exact, case-sensitive matches. TEMPORYFULL and TEMPORARY_FULL are
                    // different values here and go to different branches.
                    if ("ONLINE".equals(productStatus) || "TEMPORYFULL".equals(productStatus)) {
                        String extProductStatus = productInfo.optString("extProductStatus");
                        String extProductStatusDesc = productInfo.optString("extProductStatusDesc");
                        // Only these four string codes change the panel. Any other
                        // extProductStatus keeps the body visible, including a missing one, which
                        // optString returns as "".
                        if ("3".equals(extProductStatus) || "4".equals(extProductStatus) || "5".equals(extProductStatus) || "6".equals(extProductStatus)) {
                            // Hiding bodyLayout and showing contentText makes the description take
                            // the body's place.
                            views.bodyLayout.setVisibility(View.GONE);
                            views.contentText.setVisibility(View.VISIBLE);
                            views.contentText.setText(extProductStatusDesc);
                        }
                    } else if ("DONE".equals(productStatus) || "WAITING_CONFIRM".equals(productStatus)) {
                        views.contentText.setText("已售罄");
                    } else if ("TEMPORARY_FULL".equals(productStatus) || "PAUSE".equals(productStatus)) {
                        // Here the status is PAUSE or TEMPORARY_FULL, so PAUSE gets the paused
                        // text and TEMPORARY_FULL gets the temporarily-full text.
                        String statusDesc = productStatus.equalsIgnoreCase("PAUSE") ? "暂停投资" : "暂时满额，还有机会";
                        views.contentText.setText(statusDesc);
                    }
                }
            }

            @Override
            public void onInputReady(JSONObject pageData, EditText editText, FinanceBottomInput financeInput) {
                // The tip comes from pageData, not productInfo. When the key is absent, the tip is
                // set to an empty string.
                financeInput.setTipView(pageData.optString("extCanInvestTip"));
            }
        };

        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return viewContainer;
    }
}
