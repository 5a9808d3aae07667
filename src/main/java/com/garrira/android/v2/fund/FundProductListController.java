/*
 * Fund list screen for public funds, which tracks under the "fund" category. It adds one action,
 * "titleSearch", which replaces the title with a search button sized to the screen width minus
 * 65dp on each side. The request is kept on the title view's tag, and tapping the title opens fund
 * search from it, tracking only when that call returns true. Every action, this one included, then
 * goes on to the base handler.
 */
package com.garrira.android.v2.fund;

import android.view.View;
import android.widget.RelativeLayout;

import com.garrira.android.fund.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.fund.bridge.FundFacade;
import com.garrira.android.v2.fund.controls.SearchButton;

import org.json.JSONObject;

public class FundProductListController extends FundProductListBaseController {

    @Override
    public boolean handleAction(String action, JSONObject requestObject) {
        if ("titleSearch".equals(action)) {
            SearchButton buttonView = (SearchButton) getLayoutInflater(null).inflate(R.layout.fund_search_enter, null);
            // Example: if dpToPx(65) gives 195 on a 1080-pixel-wide screen, the button is 1080 -
            // 390 = 690 pixels wide.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    DensityUtil.getScreenSize(getResources().getDisplayMetrics())[0] - DensityUtil.dpToPx(65) * 2,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonView.setMinimumHeight(DensityUtil.dpToPx(25));
            buttonView.setSearchData(requestObject);
            //set tag for setTitleOnClickListener
            titleView.setTag(requestObject);
            buttonView.setLayoutParams(lp);
            titleView.setCustomTitle(buttonView);
            titleView.setTitleOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the request from the tag when tapped, so the most recent titleSearch
                    // data is used.
                    if (FundFacade.gotoFundSearch(getActivity(),(JSONObject)titleView.getTag())) {
                        TrackingHelper.trackCategoryTitle("fund", "search");
                    }
                }
            });
        } else if ("shortTermDebtFundGuide".equalsIgnoreCase(action)) {  //新手引导消息
        }
        // The base class does not know "titleSearch", so that action ends up returning false after
        // the button is installed.
        return super.handleAction(action, requestObject);
    }

    protected FundType getFundType() {
        return FundType.PUBLIC_FUND;
    }

}
