/*
 * Shows yesterday's income, cumulative received income, a header tip, a description block and an
 * optional list of recent daily incomes. Each time the view appears, a loading overlay is shown
 * and AccountRequests.fetchIncomesAnalytics is called with one shared callback. A success hands
 * the cast model to renderIncomes, and afterResponse dismisses the overlay. renderIncomes fills
 * only the sections whose parts of the model are non-null, so other views keep their earlier
 * content. The back key logs an analytics event before delegating.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.IncomesAnalyticsDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * 昨日，七日总收益
 */

public class IncomesAnalyticsFragment extends GarriraBaseFragmentV2 {

    /**
     * Created once per fragment and reused for every load. Both handlers cast the JsonModel to
     * IncomesAnalyticsDataModel.
     */
    private ResponseCallback incomesRequest = new ResponseCallback(getActivity()) {
        @Override
        public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
            handleFailure((IncomesAnalyticsDataModel) jsonModel, info);
        }

        @Override
        public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
            handleSuccess((IncomesAnalyticsDataModel) jsonModel, info);
        }

        // A failed response leaves every view exactly as it was.
        public void handleFailure(IncomesAnalyticsDataModel dataModel, ResponseInfo info) {
        }

        public void handleSuccess(IncomesAnalyticsDataModel dataModel, ResponseInfo info) {
            renderIncomes(dataModel);
        }

        @Override
        public void afterResponse() {
            // Pairs with the show call in loadIncomes, so each request's overlay is removed once
            // its response is handled.
            super.afterResponse();
            LoadingHelper.getInstance().dismiss(IncomesAnalyticsFragment.this.getActivity());
        }
    };
    private TextView tipView;
    private TextView recentTitleView;
    private LinearLayout recentContainerLayout;
    private TextView yesterdayTitleView;
    private TextView totalTitleView;
    private TextView totalValueView;
    private TextView yesterdayValueView;
    private LinearLayout recentIncomesLayout;
    private TextView yesterdayTipView;
    private TextView yesterdayIncomeSymbolView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_incomes_analytics, null);
        // renderIncomes writes to all of these fields, so they must be bound before a response is
        // rendered.
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        tipView = (TextView) root.findViewById(R.id.tip_tv);
        recentTitleView = (TextView) root.findViewById(R.id.recent_incomes_title_tv);
        yesterdayIncomeSymbolView = (TextView) root.findViewById(R.id.yesterday_incomes_symbol_tv);
        yesterdayTitleView = (TextView) root.findViewById(R.id.yesterday_incomes_title_tv);
        yesterdayValueView = (TextView) root.findViewById(R.id.yesterday_incomes_value_tv);
        totalTitleView = (TextView) root.findViewById(R.id.total_incomes_title_tv);
        totalValueView = (TextView) root.findViewById(R.id.total_incomes_value_tv);
        recentIncomesLayout = (LinearLayout) root.findViewById(R.id.recent_incomes_ll);
        yesterdayTipView = (TextView) root.findViewById(R.id.yesterday_incomes_tip_tv);
        recentContainerLayout = (LinearLayout) root.findViewById(R.id.recent_container_ll);
    }

    private void loadIncomes() {
        LoadingHelper.getInstance().show(getActivity());
        AccountRequests.fetchIncomesAnalytics("", incomesRequest);
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // Reloads on every appearance, so returning to the screen refreshes the figures.
        loadIncomes();
    }

    private void renderIncomes(IncomesAnalyticsDataModel dataModel) {
        if (dataModel != null) {
            //昨日收益
            if (null != dataModel.yesIncomeAmount) {
                yesterdayTitleView.setText(dataModel.yesIncomeAmount.remark);
                //根据yesIncomeAmount.textType的返回值来判断是货币类型还是其他类型
                if ("currency".equals(dataModel.yesIncomeAmount.textType)) {
                    yesterdayIncomeSymbolView.setVisibility(View.VISIBLE);
                    // Formatted from the raw text first, so if parsing fails the unsigned original
                    // is shown and the symbol keeps its previous text and colour.
                    String yesValue = NumberUtils.formatDecimal(dataModel.yesIncomeAmount.text);
                    try {
                        double yesIncomes = Double.valueOf(dataModel.yesIncomeAmount.text);
                        double yesIncomeAbs = Math.abs(yesIncomes);
                        // Zero counts as positive and gets "+". Example: "-12.5" gives the symbol
                        // "-" and the value formatted from "12.5".
                        if (yesIncomes >= 0) {
                            yesterdayValueView.setTextColor(getResources().getColor(R.color.color_fc7946));
                            yesterdayIncomeSymbolView.setTextColor(getResources().getColor(R.color.color_fc7946));
                            yesterdayIncomeSymbolView.setText("+");
                        } else {
                            yesterdayValueView.setTextColor(getResources().getColor(R.color.color_13334d));
                            yesterdayIncomeSymbolView.setTextColor(getResources().getColor(R.color.color_13334d));
                            yesterdayIncomeSymbolView.setText("-");
                        }
                        yesValue = NumberUtils.formatDecimal(String.valueOf(yesIncomeAbs));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    yesterdayValueView.setText(yesValue);
                } else {
                    yesterdayIncomeSymbolView.setVisibility(View.GONE);
                    yesterdayValueView.setText(dataModel.yesIncomeAmount.text);
                    yesterdayValueView.setTextColor(getResources().getColor(R.color.color_9dacb6));
                }
            }
            //顶部上方提示
            if (null != dataModel.deadDate) {
                tipView.setText(dataModel.deadDate.text);
            }
            //累计收益
            if (null != dataModel.receivedIncome) {
                totalTitleView.setText(dataModel.receivedIncome.remark);
                // The total is not parsed or signed; its text goes straight to formatDecimal.
                totalValueView.setText(NumberUtils.formatDecimal(dataModel.receivedIncome.text));
            }
            //昨日收益下方文字
            if (null != dataModel.yesIncomeDesc) {
                // The title comes first, then each desc entry on its own line. Example: title "T"
                // with desc ["a", "b"] gives "T\na\nb".
                StringBuilder yesterdayIncomesTip = new StringBuilder();
                yesterdayIncomesTip.append(dataModel.yesIncomeDesc.title);
                if (null != dataModel.yesIncomeDesc.desc && !dataModel.yesIncomeDesc.desc.isEmpty()) {
                    for (String desc : dataModel.yesIncomeDesc.desc) {
                        yesterdayIncomesTip.append("\n");
                        yesterdayIncomesTip.append(desc);
                    }
                }
                yesterdayTipView.setText(yesterdayIncomesTip);
            }
            //近期收益
            if (ConfigStorage.getBoolean("isShowAccountSevenIncome", true) && null != dataModel.recentIncome && null != dataModel.recentIncome.incomeDateList && !dataModel.recentIncome.incomeDateList.isEmpty()) {
                recentTitleView.setText(dataModel.recentIncome.title);
                this.recentContainerLayout.setVisibility(View.VISIBLE);
                // Cleared before rebuilding so repeated loads from onViewAppear do not stack
                // duplicate rows.
                recentIncomesLayout.removeAllViews();
                int len = dataModel.recentIncome.incomeDateList.size();
                for (int j = 0; j < len; j++) {
                    IncomesAnalyticsDataModel.IncomeDateListEntity incomeDateListEntity = dataModel.recentIncome.incomeDateList.get(j);
                    View entityView = LayoutInflater.from(getActivity()).inflate(R.layout.view_recent_income_item, null);
                    TextView date = (TextView) entityView.findViewById(R.id.date_tv);
                    TextView symbolView = (TextView) entityView.findViewById(R.id.symbol_tv);
                    TextView recentIncomesValue = (TextView) entityView.findViewById(R.id.incomes_tv);

                    date.setText(incomeDateListEntity.incomeDate);
                    try {
                        // If parsing fails, the row still shows its date, but its symbol and value
                        // keep the layout defaults.
                        double recentIncomes = Double.valueOf(incomeDateListEntity.yesIncome);
                        if (recentIncomes >= 0) {
                            symbolView.setTextColor(getResources().getColor(R.color.color_fc7946));
                            recentIncomesValue.setTextColor(getResources().getColor(R.color.color_fc7946));
                            symbolView.setText("+");
                        } else {
                            symbolView.setTextColor(getResources().getColor(R.color.color_13334d));
                            recentIncomesValue.setTextColor(getResources().getColor(R.color.color_13334d));
                            symbolView.setText("-");
                        }
                        // The sign is carried by symbolView, so only the magnitude is formatted.
                        // Example: -3.2 becomes "3.2".
                        String strIncomes = "" + Math.abs(recentIncomes);
                        recentIncomesValue.setText(NumberUtils.formatDecimal(strIncomes));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each row is a fixed 55dp tall and spans the full width.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(55.0f));
                    recentIncomesLayout.addView(entityView, layoutParams);
                    // Dividers go only between rows. Example: three entries give row, divider,
                    // row, divider, row.
                    if (j < len - 1) {
                        View divider = new View(getActivity());
                        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(0.5f));
                        // Each divider is 0.5dp tall and indented 15dp from the left.
                        dividerLayoutParams.leftMargin = DensityUtil.dpToPxRounded(15.0f);
                        divider.setBackgroundColor(getResources().getColor(R.color.color_d8e2e9));
                        recentIncomesLayout.addView(divider, dividerLayoutParams);
                    }
                }
            } else {
                this.recentContainerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "account_income";
    }


    @Override
    public boolean onKeyBack(boolean isOnClick) {
        // Logs a back event under the same category as the screen name, then lets the base class
        // decide how the key is handled.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("category", "account_income");
        paramsMap.put("title", "back");
        EventTracker.trackEvent(paramsMap);
        return super.onKeyBack(isOnClick);
    }

}
