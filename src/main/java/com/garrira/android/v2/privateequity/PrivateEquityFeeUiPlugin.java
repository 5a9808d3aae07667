/*
 * Shows an estimated fee, labelled "含手续费：", under the amount input of an H5 product bottom panel,
 * and shows "暂停交易" for offline products. onInputReady computes the fee once from the current text.
 * It then caps the panel's input at 12 characters and recomputes on every edit. updateFeeText
 * picks the buy or subscription rate and discount, calculateFee turns them into a fee string, and
 * the result replaces the tail of one shared SpannableStringBuilder. The label prefix and the two
 * reused spans of that builder persist across calls.
 */
package com.garrira.android.v2.privateequity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finanace.FinanceBottomInput;
import com.garrira.android.privateequity.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.json.JSONObject;

public class PrivateEquityFeeUiPlugin extends H5ProductBottomPanel.BottomPanelCallback {

    /**
     * Precision for the fee division, which can give a non-terminating quotient such as 50/1.005;
     * a plain BigDecimal.divide without a MathContext would throw ArithmeticException in that
     * case.
     */
    public static final MathContext MATH_CONTEXT = new MathContext(100, RoundingMode.HALF_UP);
    /**
     * Reused buffer that always starts with feeLabel; only the part after the label is rewritten
     * on each update.
     */
    private SpannableStringBuilder feeText;
    private String feeLabel;
    private int feeLabelLength;
    ForegroundColorSpan feeColorSpan;
    AbsoluteSizeSpan feeSizeSpan;

    public PrivateEquityFeeUiPlugin() {
        super();
        initialize();
    }

    @Override
    public void onInputReady(final JSONObject productData, EditText inputEdt, final FinanceBottomInput inputBottom) {
        if (inputEdt != null && inputBottom != null) {
            updateFeeText(inputBottom, inputEdt.getText().toString(), productData);
        }
        if (inputBottom != null && inputBottom.getInputEdt() != null) {
            addLengthFilter(inputBottom.getInputEdt());
            inputBottom.getInputEdt().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateFeeText(inputBottom, editable.toString(), productData);
                }
            });
        }
    }

    private void addLengthFilter(EditText inputEdt) {
        // Copies the existing filters into an array one slot longer and puts the 12-character
        // LengthFilter last, so filters already set on the field stay in force.
        InputFilter[] preFilters = inputEdt.getFilters();
        InputFilter[] filters;
        if (preFilters != null && preFilters.length > 0) {
            filters = new InputFilter[preFilters.length + 1];
            for (int i = 0; i < preFilters.length; i++) {
                filters[i] = preFilters[i];
            }
        } else {
            filters = new InputFilter[1];
        }
        filters[filters.length - 1] = new InputFilter.LengthFilter(12);
        inputEdt.setFilters(filters);
    }

    private void initialize() {
        feeLabel = "含手续费：";
        feeText = new SpannableStringBuilder(feeLabel);
        feeLabelLength = feeLabel.length();
        // Colour and size spans are created once here and re-ranged on every update instead of
        // being recreated.
        feeColorSpan = new ForegroundColorSpan(GlobalApp.getApp().getResources().getColor(R.color.color_333333));
        feeSizeSpan = new AbsoluteSizeSpan(DensityUtil.spToPx(16.0F));
    }

    @Override
    public void onBottomShown(final JSONObject getCurrentData, final JSONObject productData, H5ProductBottomPanel.BottomViews bottomViews) {
        // optString returns "" when the key is absent, so a missing status simply skips the
        // offline text.
        String status = productData.optString("productStatus");
        if (status.equalsIgnoreCase("OFFLINE")) {
            if (bottomViews.contentText != null) {
                bottomViews.contentText.setText("暂停交易");
            }
        }
    }

    /**
     * onlineStatusFlag "1" selects buyFeeRate/buyFeeDiscount and "0" selects
     * subFeeRate/subFeeDiscount. Any other value leaves both empty, and calculateFee then returns
     * "--元" because new BigDecimal("") throws.
     */
    private void updateFeeText(FinanceBottomInput inputBottom, String value, JSONObject productData) {
        String onlineStatusFlag = productData.optString("onlineStatusFlag");
        String feeRate = "";
        String feeDiscount = "";
        if ("1".equals(onlineStatusFlag)) {
            feeRate = productData.optString("buyFeeRate");
            feeDiscount = productData.optString("buyFeeDiscount");
        } else if ("0".equals(onlineStatusFlag)) {
            feeRate = productData.optString("subFeeRate");
            feeDiscount = productData.optString("subFeeDiscount");
        }
        String fee = calculateFee(value, feeRate, feeDiscount);
        // Strip the previous fee but keep the label, so repeated edits do not pile up amounts.
        if (feeText != null && feeText.length() > feeLabel.length()) {
            feeText.delete(feeLabel.length(), feeText.length());
        }
        feeText.append(fee);
        // Setting a span object that is already attached moves it to the new range. Each span
        // therefore covers only the fee part after the label.
        feeText.setSpan(feeColorSpan, feeLabelLength, feeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        feeText.setSpan(feeSizeSpan, feeLabelLength, feeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inputBottom.setInvestAll(feeText);
    }



    /**
     * Returns the fee as amount × r / (1 + r), where r = rate × discount, rounded up to 2 decimals
     * and suffixed with 元. Example: value 10000, rate 0.01, discount 0.5 gives r = 0.005, then 50
     * / 1.005 = 49.7512…, which rounds up to 49.76 before formatting. An empty value, or any
     * unparsable number, yields "--元".
     */
    private String calculateFee(String value, String feeRate, String feeDiscount) {
        String fee = "--元";
        try {
            if (!StringUtils.isEmpty(value)) {
                BigDecimal amount = new BigDecimal(value);
                BigDecimal ratioFee = new BigDecimal(feeRate).multiply(new BigDecimal(feeDiscount));
                fee = NumberUtils.formatDecimal(String.valueOf(amount.multiply(ratioFee).divide(new BigDecimal("1").add(ratioFee), MATH_CONTEXT).setScale(2, RoundingMode.CEILING).doubleValue())) + "元";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or arithmetic failure falls back to the placeholder instead of showing a
            // partial value.
            fee = "--元";
        }

        return fee;
    }
}
