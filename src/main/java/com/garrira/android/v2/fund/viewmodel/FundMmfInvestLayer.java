/*
 * Builds and fills a money-market fund investment panel from server JSON. bindData creates one row
 * per "dataItems" entry, each with balance text and an optional max link that writes its amount
 * into the inherited input floatEditItem. It then sets the input hint, the decimal rules, the
 * inherited investButton text, the limit note and two tip texts shown only for financial funds.
 */
package com.garrira.android.v2.fund.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.garrira.android.v2.fund.about.FundTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundMmfInvestLayer extends FundBaseInvestLayer {

    private LinearLayout availableAmountLayout;
    private TextView noteText;
    private TextView unitText;
    private TextView financeTypeOneTip;
    private TextView financeTypeTwoTip;

    public FundMmfInvestLayer(Context context) {
        super(context);
    }

    public FundMmfInvestLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createRootView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.fund_mmf_invest_layer, parent, true);

        return view;
    }

    /**
     * Always returns true, so this panel does not check the input itself.
     */
    @Override
    protected boolean isInputValid() {
        return true;
    }

    @Override
    protected void setupChildViews(View view) {
        availableAmountLayout = (LinearLayout) view.findViewById(R.id.available_amount_ly);
        noteText = (TextView) view.findViewById(R.id.invest_layer_note);
        unitText = (TextView) view.findViewById(R.id.invest_layer_unit);
        financeTypeOneTip = (TextView) view.findViewById(R.id.invest_layer_tip_for_finance_type_one);
        financeTypeTwoTip = (TextView) view.findViewById(R.id.invest_layer_tip_for_finance_type_two);
    }

    @Override
    protected void bindData(JSONObject data) {
        productCode = data.optString("productId");
        String edittextHint = data.optString("inputPlaceHolder");
        String investText = data.optString("buttonText");
        String noteInfo = data.optString("investLimitInformation");
        String unit = data.optString("maxInvestmentUnit");
        final String isFinance = data.optString("isFinancialFund");
        String keyboardType = data.optString("keyboardType");

        try {
            // getJSONArray throws when "dataItems" is missing; the catch adds no rows, and the
            // rest of bindData still runs.
            JSONArray dataItems = data.getJSONArray("dataItems");

            if (dataItems != null && dataItems.length() > 0) {
                for (int i = 0; i < dataItems.length(); i++) {
                    JSONObject jsonObject = dataItems.getJSONObject(i);
                    if (jsonObject != null) {
                        String key = jsonObject.optString("key");
                        String value = jsonObject.optString("value");
                        String dataItemUnit = jsonObject.optString("unit");
                        final String investmentAmount = jsonObject.optString("amountMaximum");
                        final String maxInvestmentLabel = jsonObject.optString("maxInvestmentLabelVisible");
                        final String maxInvestText = jsonObject.optString("maxInvestLabel");
                        String isAvailable = jsonObject.optString("isAvailable");

                        // Each row is inflated without a parent and appended to
                        // availableAmountLayout in array order.
                        RelativeLayout item = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout
                                .fund_invest_layer_paymethod, null, false);
                        TextView total = (TextView) item.findViewById(R.id.invest_layer_account_total);
                        TextView max = (TextView) item.findViewById(R.id.invest_layer_max_invest);

                        total.setText(key + value + dataItemUnit);

                        // optString never returns null, so equals is called on a string; only "1"
                        // shows the link. A tap writes amountMaximum with its commas removed and
                        // puts the cursor at the end; an empty maximum makes the tap do nothing.
                        if (maxInvestmentLabel.equals("1")) {
                            max.setVisibility(View.VISIBLE);
                            max.setText(maxInvestText);
                            max.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(investmentAmount)) {
                                        FundTracker.trackFundInvestment(true, productCode);
                                        floatEditItem.getEditText().setText(investmentAmount.replace(",", ""));
                                        floatEditItem.getEditText().setSelection(floatEditItem.getEditText().length());
                                    }
                                }
                            });
                        } else {
                            max.setVisibility(View.GONE);
                        }

                        // Any isAvailable value other than "1" disables both views, and a disabled
                        // view in Android does not deliver clicks, so the max link does nothing.
                        total.setEnabled(isAvailable.equals("1") ? true : false);
                        max.setEnabled(isAvailable.equals("1") ? true : false);
                        availableAmountLayout.addView(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        unitText.setText((!TextUtils.isEmpty(unit)) ? unit : "");
        floatEditItem.setHintText(!android.text.TextUtils.isEmpty(edittextHint) ? edittextHint : "");
        // "decimal", in any letter case, allows two decimal places; every other keyboardType
        // allows whole numbers only.
        if ("decimal".equalsIgnoreCase(keyboardType)) {
            floatEditItem.setDecimalLimit(true, 2);
        } else {
            floatEditItem.setDecimalLimit(false, -1);
        }
        investButton.setText((!TextUtils.isEmpty(investText)) ? investText : investButton.getText());

        if (!TextUtils.isEmpty(noteInfo)) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(noteInfo);
        } else {
            noteText.setVisibility(View.GONE);
        }

        // Only "1" shows the two tips; any other value, including a missing one, hides them.
        if ("1".equals(isFinance)) {
            setVisibilityForFinanceType(View.VISIBLE);
        } else {
            setVisibilityForFinanceType(View.GONE);
        }
    }

    /**
     * Keeps both tips in the same visibility state.
     */
    private void setVisibilityForFinanceType(int visibility) {
        financeTypeOneTip.setVisibility(visibility);
        financeTypeTwoTip.setVisibility(visibility);
    }

}
