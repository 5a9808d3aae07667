/*
 * A product-detail web plugin. After the base class builds the view, it installs a bottom-panel
 * callback that rewrites the panel text based on productStatus in the product JSON. It also sends
 * back navigation to the account tag when from is "success", and applies the default title bar
 * style to the task's title view.
 */
package com.garrira.android.v2.app.finance.ui.fragment.anyiplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import org.json.JSONArray;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class P2PPlusFinanceDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    public P2PPlusFinanceDetailH5UiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public View onCreateView(View markView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(markView, inflater, container, savedInstanceState);

        mSubMethod = new H5ProductBottomPanel.BottomPanelCallback() {
    
            @Override
            public void onBottomShown(JSONObject pageData, JSONObject prodData, H5ProductBottomPanel.BottomViews views) {
                // optString returns "" for a missing key, so status is never null. A missing or
                // unknown status falls through every branch and leaves the panel as it is.
                String status = prodData.optString("productStatus");
                if (status.equalsIgnoreCase("DONE")) {
                    StringBuilder sb = new StringBuilder(16);
                    String time = null;
                    String buyer = null;
                    // Trading mode "07" takes the time from updatedAt and shows no buyer.
                    // Otherwise the first raisingHistory entry supplies both; for example, time
                    // "10:00" and buyer "A" give "10:00 A 成功交易".
                    if ("07".equals(prodData.optString("tradingMode"))) {
                        time = prodData.optString("updatedAt");
                    } else {
                        JSONArray histArray = prodData.optJSONArray("raisingHistory");
                        if (histArray != null && histArray.length() > 0) {
                            JSONObject hist = histArray.optJSONObject(0);
    
                            if (hist != null) {
                                time = hist.optString("time");
                                buyer = hist.optString("buyer");
                            }
                        }
                        // time is still null only when the history is missing or empty, or its
                        // first entry is not an object. An entry without a time key yields "" and
                        // does not fall back to updatedAt.
                        if (time == null) {
                            time = prodData.optString("updatedAt");
                        }
    
                    }
                    // Empty parts are skipped, so with neither time nor buyer the text is just
                    // "成功交易".
                    if (StringUtils.isNotEmpty(time)) {
                        sb.append(time).append(' ');
                    }
                    if (StringUtils.isNotEmpty(buyer)) {
                        sb.append(buyer).append(' ');
                    }
                    sb.append("成功交易");
                    views.contentText.setText(sb);
                } else if (status.equalsIgnoreCase("TEMPORARY_FULL") || status.equalsIgnoreCase("PAUSE")) {
                    // PAUSE and TEMPORARY_FULL share one branch and a second comparison picks the
                    // text.
                    views.contentText.setText(status.equalsIgnoreCase("PAUSE") ? "暂停投资" : "暂时满额，还有机会");
                } else if (status.equalsIgnoreCase("PREVIEW")) {
                    // PREVIEW changes only the background colour and leaves the text as it was.
                    views.contentText.setBackgroundColor(0xFFF5F5F5);
                }
            }
        };
        // When the page was opened with from equal to "success", back navigation goes to the
        // account tag.
        if (StringUtils.isNotEmpty(from) && "success".equals(from))
            getTaskVC().setBackModel(BackModel.ofTag(BackModel.naviAccountTag));
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return view;
    }
}
