/*
 * Fills the normal investment input panel from a JSON object. setupChildViews looks up the
 * inflated children once. bindData then reads the fields; fills the account lines, max-amount
 * shortcut, unit, placeholder, keyboard mode, button text, limit note and fund-type tips; and
 * attaches the click handlers. The max-amount label writes into the inherited input field. The
 * arrow toggles the extra account lines and reports the new state to the inherited listener.
 */
package com.garrira.android.v2.fund.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.fund.about.FundTracker;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import jv.util.SizeUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通投资层
 */
public class FundNormalInvestLayer extends FundBaseInvestLayer {

    private LinearLayout availableAmountLayout;
    private TextView accountTotalText, maxInvestText, arrowText;
    private TextView noteText, unitText, financeTypeOneTip, financeTypeTwoTip;

    public FundNormalInvestLayer(Context context) {
        super(context);
    }

    public FundNormalInvestLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRootView(Context context, ViewGroup parent) {
        // With attachToRoot set to true, the layout is added to parent and the returned view is
        // parent itself.
        return LayoutInflater.from(context).inflate(R.layout.fund_normal_invest_layer, parent, true);
    }

    @Override
    protected void setupChildViews(View root) {
        accountTotalText = (TextView) root.findViewById(R.id.invest_layer_account_total);
        maxInvestText = (TextView) root.findViewById(R.id.invest_layer_max_invest);
        arrowText = (TextView) root.findViewById(R.id.invest_layer_arrow);
        availableAmountLayout = (LinearLayout) root.findViewById(R.id.available_amount_ly);
        noteText = (TextView) root.findViewById(R.id.invest_layer_note);
        unitText = (TextView) root.findViewById(R.id.invest_layer_unit);
        financeTypeOneTip = (TextView) root.findViewById(R.id.invest_layer_tip_for_finance_type_one);
        financeTypeTwoTip = (TextView) root.findViewById(R.id.invest_layer_tip_for_finance_type_two);
    }

    @Override
    protected void bindData(JSONObject jsonObject) {
        // optString and optBoolean yield an empty string or false for missing keys, so only the
        // dataItems lookup below can throw.
        productCode = jsonObject.optString("productId");
        boolean maxInvestmentLabelVisible = jsonObject.optBoolean("maxInvestmentLabelVisible");
        String inputPlaceHolder = jsonObject.optString("inputPlaceHolder");
        String buttonText = jsonObject.optString("buttonText");
        String investLimitInformation = jsonObject.optString("investLimitInformation");
        final String amountMaximum = jsonObject.optString("amountMaximum");
        String maxInvestmentLabel = jsonObject.optString("maxInvestmentLabel");
        String maxInvestmentUnit = jsonObject.optString("maxInvestmentUnit");
        String isFinancialFund = jsonObject.optString("isFinancialFund");
        String keyboardType = jsonObject.optString("keyboardType");


        // jsonArray stays null when dataItems is missing, because getJSONArray throws before the
        // assignment; the arrow is then hidden below.
        JSONArray jsonArray = null;
        try {
            jsonArray = jsonObject.getJSONArray("dataItems");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataObj = jsonArray.getJSONObject(i);
                    if (dataObj != null) {
                        String key = dataObj.optString("key");
                        String value = dataObj.optString("value");
                        String unit = dataObj.optString("unit");
                        // The first item fills the summary line. Each later item becomes a new
                        // 11sp TextView in the collapsible layout, which is kept collapsed. For
                        // example, three items give one summary line, two hidden lines and a
                        // visible arrow.
                        if (i == 0) {
                            accountTotalText.setText(key + value + unit);
                        } else {
                            TextView textView = new TextView(getContext());
                            textView.setText(key + value + unit);
                            textView.setTextColor(getResources().getColor(R.color.color_697d91));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                            availableAmountLayout.addView(textView);
                            ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = SizeUtility.dip2px(context, 5);
                            availableAmountLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        arrowText.setTypeface(GlobalApp.iconFont);
        arrowText.setText(getResources().getString(R.string.arrow_filter));
        // The arrow appears only when there is more than one item, so there is something to
        // expand.
        arrowText.setVisibility(jsonArray != null&&jsonArray.length()>1 ? View.VISIBLE : View.GONE);
        if (maxInvestmentLabelVisible) {
            maxInvestText.setVisibility(VISIBLE);
            maxInvestText.setText(maxInvestmentLabel);
            maxInvestText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    FundTracker.trackFundInvestment(false, productCode);
                    // Strips thousands separators, so "10,000.00" becomes "10000.00", and moves
                    // the cursor to the end. An empty maximum shows a toast asking for manual
                    // input instead.
                    if (!TextUtils.isEmpty(amountMaximum)) {
                        floatEditItem.getEditText().setText(amountMaximum.replace(",", ""));
                        floatEditItem.getEditText().setSelection(floatEditItem.getEditText().length());
                    } else {
                        Toasts.showText("系统异常，请手动输入投资金额");
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            maxInvestText.setVisibility(GONE);
        }
        // Falls back to yuan when no unit is given.
        unitText.setText(TextUtils.isEmpty(maxInvestmentUnit) ? "元": maxInvestmentUnit);
        floatEditItem.setPlaceHolder(!TextUtils.isEmpty(inputPlaceHolder) ? inputPlaceHolder : "");
        // Only a keyboardType of "decimal", in any letter case, passes true and 2. Any other or
        // missing value passes false and -1.
        if("decimal".equalsIgnoreCase(keyboardType)){
            floatEditItem.setDecimalInput(true,2);
        }else{
            floatEditItem.setDecimalInput(false,-1);
        }
        // An empty buttonText keeps the button's current text.
        investButton.setText(!TextUtils.isEmpty(buttonText) ? buttonText : investButton.getText());
        if (!TextUtils.isEmpty(investLimitInformation)) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(investLimitInformation);
        } else {
            noteText.setVisibility(View.GONE);
        }
        // Both finance-type tips show only when isFinancialFund is exactly "1".
        if ("1".equals(isFinancialFund))
            setVisibilityForFinanceType(View.VISIBLE);
        else
            setVisibilityForFinanceType(View.GONE);
        arrowText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                FundTracker.trackInvestAccountDetail(productCode);
                // Flips the extra lines, shows the up arrow when they are now visible, and passes
                // true to scrollIfShown only in that case.
                availableAmountLayout.setVisibility(availableAmountLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                arrowText.setText(availableAmountLayout.getVisibility() == View.VISIBLE ? getResources().getString(R.string.arrow_filter_up) : getResources().getString(R.string.arrow_filter));
                if (listener != null) {
                    listener.scrollIfShown(availableAmountLayout.getVisibility() == View.VISIBLE ? true : false);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Keeps the two finance-type tips in the same visibility state.
     */
    private void setVisibilityForFinanceType(int visibility) {
        financeTypeOneTip.setVisibility(visibility);
        financeTypeTwoTip.setVisibility(visibility);
    }
}
