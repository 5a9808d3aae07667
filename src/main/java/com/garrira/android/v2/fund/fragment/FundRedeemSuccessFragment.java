/*
 * Shows the result page after a fund redemption is submitted. onCreateView inflates a list with a
 * header and a footer, then parses the "taskJson" argument into display fields and a BackModel
 * aimed at MyFundInvestFragment.detailRootTag. showTimeline turns those fields into a two-step
 * timeline whose wording depends on redeemType. The finish action and the details button both
 * return through BackStackManager with that BackModel, differing only in "goRecord" (false or
 * true), while the other-product button opens the fund list URL.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel.Extra.InvestFinishSteps;
import com.garrira.android.v2.app.finance.ui.adapter.TimelineAdapter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.fund.MyFundInvestFragment;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

public class FundRedeemSuccessFragment extends GarriraBaseFragmentV2 implements View.OnClickListener {

    private TitleView titleView;
    private ListView timeLineListView;
    private RelativeLayout investTopLayout;
    private TextView investSuccessResultText;
    private TextView investInfoText;
    private Button toOtherProductButton;
    private Button toDetailsButton;

    private String productId;
    private String amount;
    private String fundName;
    private String fundCode;
    private String estimateTime;
    private String applyTime;
    /**
     * redeemType "1" selects the alternate timeline wording, and the value is also passed back in
     * the BackModel arguments.
     */
    private String redeemType;

    /**
     * Built only when arguments exist and taskJson parses; while it is null, the finish and
     * details actions do nothing.
     */
    private BackModel backModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fund_fragment_redeem_success_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setRightText(getString(R.string.text_finish));
        titleView.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backModel != null) {
                	// goRecord false marks finishing, as opposed to the details button, which
                	// sends true. setBackModel records the model before BackStackManager handles
                	// the return.
                	backModel.getArgument().putBoolean("goRecord", false);
                    setBackModel(backModel);
                    BackStackManager.handleBack(getActivity(), backModel);
                }
            }
        });

        timeLineListView = (ListView) view.findViewById(R.id.time_line_listview);

        View headerView = View.inflate(getActivity(), R.layout.fund_fragment_redeem_success_header_layout, null);
        investTopLayout = (RelativeLayout) headerView.findViewById(R.id.invest_top_layout);
        investSuccessResultText = (TextView) headerView.findViewById(R.id.invest_success_result_text);
        investSuccessResultText.setText("赎回申请已提交");
        investInfoText = (TextView) headerView.findViewById(R.id.invest_info);
        // The header and footer are added here, before showTimeline sets the adapter.
        timeLineListView.addHeaderView(headerView);

        View footerView = View.inflate(getActivity(), R.layout.fund_fragment_redeem_success_footer_layout, null);
        toOtherProductButton = (Button)footerView.findViewById(R.id.to_other_product_btn);
        toOtherProductButton.setOnClickListener(this);
        toDetailsButton = (Button)footerView.findViewById(R.id.to_details_btn);
		toDetailsButton.setText("查看申请");
        toDetailsButton.setOnClickListener(this);
        timeLineListView.addFooterView(footerView);

        Bundle arguments = getArguments();
        try {
            if (arguments != null) {
                // Any JSON parse failure lands in the catch below, leaving backModel null, the
                // info text unset and no timeline adapter.
                JSONObject jsonObject = new JSONObject(arguments.getString("taskJson"));
                backModel = new BackModel();
                backModel.setBackTag(MyFundInvestFragment.detailRootTag);
                backModel.setCustomTag(true);
                redeemType = jsonObject.optString("redeemType");
        		Bundle bundle = new Bundle();
        		bundle.putString("from", "fundRedeemSuccess");
        		bundle.putString("redeemType", redeemType);
        		bundle.putString("callback", jsonObject.optString("callback"));
                backModel.setArgument(bundle);

                productId = jsonObject.optString("productId");
                fundName = jsonObject.optString("fundName");
                fundCode = jsonObject.optString("fundCode");
                amount = jsonObject.optString("amount");
                applyTime = jsonObject.optString("applyTime");
                estimateTime = jsonObject.optString("estimateTime");
                
                // optString returns an empty string for missing keys, so absent fields show as
                // blanks instead of failing.
                investInfoText.setText(NumberUtils.getFormatter(2, true).format(amount)+"份 | " + fundName + " " + (fundCode == null ? "" : fundCode));
                showTimeline();
                // Hiding the left title text makes onKeyBack return true; if parsing failed, the
                // text keeps its default visibility.
                titleView.getLeftTextView().setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds two steps: applyTime followed by "（今日）", then estimateTime. With redeemType "1", the
     * second title gets "前" appended and the items read "提交申请" and "发起赎回". Any other value gives
     * "提交申请，资金冻结" and "确认份额 （短信通知）".
     */
    private void showTimeline() {

        List<InvestFinishSteps> stepsList = new ArrayList<ProductInvestSuccessJsonDataModel.Extra.InvestFinishSteps>();

        InvestFinishSteps investApplySteps = new InvestFinishSteps();
        investApplySteps.title = applyTime + "（今日）";
        List<String> investApplyItemList = new ArrayList<String>();
        investApplyItemList.add("1".equals(redeemType)? "提交申请" : "提交申请，资金冻结");
        investApplySteps.result = investApplyItemList;

        InvestFinishSteps itemProductForecastIncome = new InvestFinishSteps();
        itemProductForecastIncome.title = estimateTime + ("1".equals(redeemType)? "前" : "");
        List<String> productForecastItemList = new ArrayList<String>();
        productForecastItemList.add("1".equals(redeemType)? "发起赎回" : "确认份额 （短信通知）");
        itemProductForecastIncome.result = productForecastItemList;

        stepsList.add(investApplySteps);
        stepsList.add(itemProductForecastIncome);

        // The adapter renders the steps between the header and footer views added in onCreateView.
        TimelineAdapter timelineAdapter = new TimelineAdapter(getActivity(), stepsList);
        timeLineListView.setAdapter(timelineAdapter);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.to_other_product_btn) {
            // Opens the fund list by URL instead of returning through the back stack, so backModel
            // plays no part here.
            JumpRouter.openUrl(getActivity(), "garrira://financelist?listtype=jijinmain");
        } else if (v.getId() == R.id.to_details_btn) {
            if (backModel != null) {
            	backModel.getArgument().putBoolean("goRecord", true);
                setBackModel(backModel);
                BackStackManager.handleBack(getActivity(), backModel);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public boolean onKeyBack(boolean disableDefaultBackKey) {
        // The result depends only on the left title text: true once onCreateView has hidden it,
        // false while it is visible.
        return titleView.getLeftTextView().getVisibility() != View.VISIBLE;
    }
}
