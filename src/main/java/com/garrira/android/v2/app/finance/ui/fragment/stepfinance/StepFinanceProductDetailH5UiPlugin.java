/*
 * Customises a finance product-detail H5 page. onCreateView sets a custom back tag, installs a
 * bottom-panel callback that replaces the panel text for paused or temporarily full products, and
 * styles the title bar. taskFullScreenGuide either shows a guide image placed below the title bar
 * or dismisses it; both use GUIDE_KEY. When navigation comes back carrying the same back tag, the
 * web view runs a JavaScript hook that opens the invest page.
 */
package com.garrira.android.v2.app.finance.ui.fragment.stepfinance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class  StepFinanceProductDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    /**
     * The same key is used to show and to dismiss the guide, so both calls act on one overlay.
     */
    private static final String GUIDE_KEY = "stepfinance_2_334";

    public StepFinanceProductDetailH5UiPlugin(GarriraRootViewController tc) {
        super(tc);
    }

    @Override
    public View onCreateView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = super.onCreateView(v, inflater, container, savedInstanceState);
        // This tag must match the string checked in onBackToTarget. If only one of them changes,
        // the invest-page hook no longer fires.
        getTaskVC().setBackCustomTag("step_finance_2_detail_page");
        mSubMethod = new H5ProductBottomPanel.BottomPanelCallback() {

            @Override
            public void onBottomShown(JSONObject pageData, JSONObject productInfo, H5ProductBottomPanel.BottomViews views) {
                String productStatus = productInfo.optString("productStatus");
                // The comparison ignores case, so "pause" also matches. For any other status, this
                // callback leaves the panel text unchanged.
                if ("PAUSE".equalsIgnoreCase(productStatus) || "TEMPORARY_FULL".equalsIgnoreCase(productStatus)) {
                    // optString returns an empty string when extProductStatusDesc is missing,
                    // which blanks the text.
                    views.contentText.setText(productInfo.optString("extProductStatusDesc"));
                }
            }

        };
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);
        return viewContainer;
    }

    /**
     * height and offsetX are in dp. When shouldDismiss is true, the method only removes the guide.
     */
    public void taskFullScreenGuide(int height, int offsetX, boolean shouldDismiss) {
        if (shouldDismiss) {
            GuideManager.getInstance().dismiss(GUIDE_KEY);
        } else {
            int[] location = new int[2];
            this.getTaskVC().titleView.getLocationInWindow(location);
            int locationY = location[1];
            // bottom is the window y of the title bar's bottom edge plus offsetX converted to
            // pixels. For example, a title bar at y=50 px that is 48 px tall, with offsetX 10 dp
            // at density 2, gives 50+48+20=118. That value goes to setRectLeft unchanged.
            int bottom = locationY + getTaskVC().titleView.getHeight() + DensityUtil.dpToPx(offsetX);
            // The guide is attached to the activity's decor view, so it covers the whole window.
            // The Y margin is height in dp, and the X offset is fixed at 16 dp.
            GuideManager.GuideParams guideParams = new GuideManager.GuideBuilder(getTaskVC().getActivity(), getTaskVC().getActivity().getWindow().getDecorView(), GUIDE_KEY, R.drawable.fresh_guide_step_finance_invest)
                    .setRectLeft(bottom).setMarginY(DensityUtil.dpToPx(height))
                    .setOffsetX(DensityUtil.dpToPx(16 / 1.0f)).setUseRect(true).build();
            GuideManager.getInstance().show(guideParams);
        }
    }

    @Override
    public boolean onBackToTarget(BackModel resultData) {
        // The result of super.onBackToTarget is ignored; this method always returns true.
        super.onBackToTarget(resultData);
        // Only a custom tag equal to the one set in onCreateView triggers the JavaScript call.
        if (resultData != null && resultData.isCustomTag()
                && "step_finance_2_detail_page".equals(resultData.getBackTag())) {
            getTaskVC().getJvWebView().callJS("LuHooks.StepFinance.goToInvestPage()");
        }
        return true;
    }


}
