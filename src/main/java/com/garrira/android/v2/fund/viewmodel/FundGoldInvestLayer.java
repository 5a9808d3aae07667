/*
 * Builds and runs a gold purchase panel in which the user enters either grams or a cash amount,
 * and the other value is shown as an estimate. bindInvestAction passes the server JSON to
 * populateFromJson, which stores units, hints, descriptions, fee tiers and the gold price, fills
 * the balance rows and then wires every listener. Each text change calls setConvertDataByInput,
 * which converts through FeeCalculator according to gramMode; the convert button flips gramMode
 * and resets the input. On submit, the typed and estimated values are written into the same JSON,
 * which is handed to listener.onSubmit. The soft keyboard opens when the panel is attached to a
 * window and closes when it is detached.
 */
package com.garrira.android.v2.fund.viewmodel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fund.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.fund.about.DecimalUtils;
import com.garrira.android.v2.fund.about.FeeCalculator;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.model.FundInfo;
import com.garrira.android.v2.fund.widget.BasicFloatEditItem;

import java.util.List;

import jv.util.SizeUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundGoldInvestLayer extends FundBaseInvestLayer {
    private String gramUnit;
    private String amountUnit;
    private String gramPlaceHolder;
    private String amountPlaceHolder;
    private String gramFeeHint;
    private String investFeeHint;
    /**
     * Parsed from "goldDiscountFee" and set back to 0 when that value is missing or is not a
     * number.
     */
    private double discountFee = 0;

    protected TextView maxInvest;
    protected TextView arrow;
    public TextView note;
    protected LinearLayout availableAmountLayout;
    protected TextView accountTotal;

    protected BasicFloatEditItem editItem;
    protected TextView inputUnit;

    protected TextView resultTitle;
    protected TextView resultText;
    public TextView resultUnit;
    protected ImageView convertIcon;
    protected FrameLayout convertLayout;
    protected TextView feeHint;
    protected LinearLayout descLayout;
    protected Button submitButton;

    private boolean gramMode = true; //判断输入类型标志位：true，输入类型为克；false，输入类型为金额
    private boolean decimalInput = false; //判断是否允许输入小数：true，允许输入小数点

    private boolean amountConverted; //是否由最大投资金额填入，换算结果直接使用原数值
    private String amountMaximum; //可投资最大金额数值
    private List<FundInfo> investRules; //投资规则档位
    /**
     * gramDescs are shown in gram mode and investDescs in amount mode; either may be null when its
     * key is absent.
     */
    private JSONArray investDescs, gramDescs;
    private double goldPrice; //黄金价格

    public FundGoldInvestLayer(Context context) {
        super(context);
    }

    public FundGoldInvestLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FundGoldInvestLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createRootView(Context context, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.fund_invest_layer_gold, this, true);
        return view;
    }

    @Override
    protected void setupChildViews(View view) {
        accountTotal = (TextView) view.findViewById(R.id.invest_layer_account_total);
        maxInvest = (TextView) view.findViewById(R.id.invest_layer_max_invest);
        arrow = (TextView) view.findViewById(R.id.invest_layer_arrow);
        note = (TextView) view.findViewById(R.id.invest_layer_note);
        availableAmountLayout = (LinearLayout) view.findViewById(R.id.invest_layer_available_amount_ll);
        editItem = (BasicFloatEditItem) view.findViewById(R.id.invest_layer_edit);
        inputUnit = (TextView) view.findViewById(R.id.invest_layer_input_unit);
        resultTitle = (TextView) view.findViewById(R.id.invest_layer_result_title);
        resultText = (TextView) view.findViewById(R.id.invest_layer_result);
        resultUnit = (TextView) view.findViewById(R.id.invest_layer_result_unit);
        convertIcon = (ImageView) view.findViewById(R.id.invest_layer_convert);
        convertLayout = (FrameLayout) view.findViewById(R.id.invest_layer_convert_fl);
        feeHint = (TextView) view.findViewById(R.id.invest_layer_has_fee);
        descLayout = (LinearLayout) view.findViewById(R.id.invest_layer_des);
        submitButton = (Button) view.findViewById(R.id.invest_layer_invest_btn);
    }

    /**
     * Left empty; the panel is filled only through bindInvestAction.
     */
    @Override
    protected void bindData(JSONObject data) { }

    @Override
    public void bindInvestAction(JSONObject json, String pageTaskParam) {
        populateFromJson(json, pageTaskParam);
    }

    public Button getBtnSubmit() {
        return this.submitButton;
    }

    public BasicFloatEditItem getBasicFloatEditItem() {
        return editItem;
    }

    /**
     * Returns true when the field has text. Otherwise it shows a toast saying the starting grams
     * or the starting amount cannot be empty, depending on gramMode.
     */
    private boolean hasInput() {
        if (!StringUtils.isEmpty(editItem.getEditString().toString())) {
            return true;
        }

        if (gramMode) {
            Toasts.showText("起投克数不能为空");
        } else {
            Toasts.showText("起投金额不能为空");
        }
        return false;
    }

    /**
     * refreshInputState runs first, so decimal limits, hints and units fit the current mode before
     * any listener is attached.
     */
    private void setupListeners(final JSONObject json, final String pageTaskParam) {
        refreshInputState();
        editItem.setPaddingForTitleAndEdit(SizeUtility.dip2px(context, 10f));
        editItem.setAbstractTextChangeWatcher(new BasicFloatEditItem.AbstractTextChangeWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String inputStr = s.toString();
                // Clearing the field also clears the estimate. Text that cannot be parsed, such as
                // a lone ".", is ignored and leaves the last estimate shown.
                if (StringUtils.isEmpty(inputStr)) {
                    resultText.setText("");
                } else {
                    try {
                        double number = Double.parseDouble(inputStr);
                        setConvertDataByInput(number);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });

        editItem.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Mirrors the submit button. "Done" is consumed even when the input is empty, but
                // the keyboard is hidden only once input exists; other actions return false so
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    FundTracker.trackGoldPurchase(productCode);
                    if (hasInput()) {
                        // With no listener nothing is submitted, yet the keyboard is still hidden.
                        if (listener != null) {
                            setResultDataAndTaskJson(json);
                            listener.onSubmit(pageTaskParam, editItem.getEditText(), json);
                        }
                        InputMethodUtil.hideSoftInput(editItem.getEditText());
                    }
                    return true;
                }
                return false;
            }
        });

        editItem.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the listener scrolls the panel down, and the clear icon appears only if
                // text is present; losing focus always hides the icon.
                if (hasFocus) {
                    if (listener != null) {
                        listener.scrollToBottom();
                    }
                    editItem.setClearIconVisibleByManual(editItem.getEditString().length() > 0);
                } else {
                    editItem.setClearIconVisibleByManual(false);
                }
            }
        });
    }

    /**
     * In gram mode, number is grams and the result is the total cash amount; in amount mode,
     * number is cash and the result is net grams. Both use goldPrice and the fee tiers.
     */
    private void setConvertDataByInput(double number) {
        if (gramMode) {
            //由最大投资金额填入时直接使用原数值
            if (amountConverted && StringUtils.isNotEmpty(amountMaximum)) {
                String value = amountMaximum.replace(",", "");
                resultText.setText(DecimalUtils.formatString(value, 2));
                amountConverted = false;
            } else {
                String result = FeeCalculator.calcTotalAmount(number, goldPrice, investRules);
                resultText.setText(result);
            }
        } else {
            String result = FeeCalculator.calcNetShares(number, goldPrice, investRules);
            resultText.setText(result);
        }
    }

    /**
     * Takes grams and amount from the field or the estimate depending on mode. inputType is false
     * for gram input and true for amount input. The caller's json is changed in place: any earlier
     * "luGoldInvestResultData" string is replaced. A JSON error is swallowed, so the key may be
     * missing.
     */
    private void setResultDataAndTaskJson(JSONObject json) {
        JSONObject tempObj = new JSONObject();
        String inputGram = null, inputAmount = null;
        if (gramMode) {
            inputGram = editItem.getEditString();
            inputAmount = resultText.getText().toString();
        } else {
            inputGram = resultText.getText().toString();
            inputAmount = editItem.getEditString();
        }
        try {
            tempObj.put("inputType", !gramMode);
            tempObj.put("inputAmount", StringUtils.stripLeadingZeros(inputAmount));
            tempObj.put("inputGram", StringUtils.stripLeadingZeros(inputGram));

            json.put("luGoldInvestResultData", tempObj.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Only "decimal", in any letter case, allows decimals in amount mode; any other value,
     * including an empty one, means whole numbers only.
     */
    private void setInputTypeSupportDecimalForAmount(String keyboardType) {
        if ("decimal".equalsIgnoreCase(keyboardType)) {
            decimalInput = true;
        } else {
            decimalInput = false;
        }
    }

    /**
     * optString gives "" for missing keys, and org.json optDouble gives NaN when goldPrice is
     * missing. Every field is assigned before setupListeners, because refreshInputState reads the
     * units and placeholders.
     */
    private void populateFromJson(final JSONObject json, final String pageTaskParam) {
        this.productCode = json.optString("productId");

        gramUnit = json.optString("gramUnit");
        amountUnit = json.optString("amountUnit");
        gramPlaceHolder = json.optString("gramPlaceHolder");
        amountPlaceHolder = json.optString("amountPlaceHolder");
        gramFeeHint = json.optString("goldGramFeeHint");
        investFeeHint = json.optString("goldInvestFeeHint");
        investDescs = json.optJSONArray("goldInvestDesc");
        gramDescs = json.optJSONArray("goldInvestGramDesc");
        investRules = FeeCalculator.parseFeeTiers(json); //投资规则档位
        goldPrice = json.optDouble("goldPrice");

        String maxInvesmentLabelVisible = json.optString("maxInvestmentLabelVisible");
        String buttonText = json.optString("buttonText");
        String limitInfo = json.optString("investLimitInformation");
        amountMaximum = json.optString("amountMaximum"); //记录可投资最大金额数值
        String maxInvestmentLabel = json.optString("maxInvestmentLabel");
        String keyboardType = json.optString("keyboardType");
        json.optString("title");

        try {
            discountFee = Double.parseDouble(json.optString("goldDiscountFee"));
        } catch (Exception e1) {
            discountFee = 0;
        }

        setInputTypeSupportDecimalForAmount(keyboardType);

        JSONArray dataItems = null;
        // getJSONArray throws when "dataItems" is absent; the catch then leaves dataItems null,
        // which keeps the arrow hidden.
        try {
            dataItems = json.getJSONArray("dataItems");
            if (dataItems != null && dataItems.length() > 0) {
                for (int i = 0; i < dataItems.length(); i++) {
                    JSONObject jsonObject = dataItems.getJSONObject(i);
                    if (jsonObject != null) {
                        String key = jsonObject.optString("key");
                        String value = jsonObject.optString("value");
                        String unit = jsonObject.optString("unit");

                        // The first item fills the always-visible total line. Later items become
                        // 11sp rows inside availableAmountLayout, which stays collapsed until the
                        // arrow is tapped.
                        if (i == 0) {
                            accountTotal.setText(key + value + unit);
                        } else {
                            final TextView tv = new TextView(getContext());
                            tv.setText(key + value + unit);
                            tv.setTextColor(getResources().getColor(R.color.color_697d91));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                            availableAmountLayout.addView(tv);
                            // The layout params exist only after addView, so the 5dp top margin is
                            // set afterwards.
                            MarginLayoutParams lp = (MarginLayoutParams) tv.getLayoutParams();
                            lp.topMargin = SizeUtility.dip2px(context, 5f);
                            availableAmountLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        arrow.setTypeface(GlobalApp.iconFont);
        arrow.setText(getResources().getString(R.string.arrow_filter));
        // The icon-font arrow is shown only when there are two or more items, that is, when there
        // are extra rows to expand.
        arrow.setVisibility(dataItems != null && dataItems.length() > 1 ? View.VISIBLE : View.GONE);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the extra rows, swaps the arrow glyph to match, and tells the listener
                // whether the rows are now shown.
                availableAmountLayout.setVisibility(availableAmountLayout.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                arrow.setText(availableAmountLayout.getVisibility() == View.VISIBLE
                        ? getResources().getString(R.string.arrow_filter_up)
                        : getResources().getString(R.string.arrow_filter));
                if (listener != null) {
                    listener.scrollIfShown(availableAmountLayout.getVisibility() == View.VISIBLE);
                }
            }
        });

        // The max-invest label appears only when the flag is exactly "1".
        if ("1".equals(maxInvesmentLabelVisible)) {
            maxInvest.setVisibility(View.VISIBLE);
            maxInvest.setText(maxInvestmentLabel);
            maxInvest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result = null;
                    // Commas are stripped before parsing. In gram mode the maximum amount becomes
                    // net grams and amountConverted is set; in amount mode the value is kept as
                    // written if decimals are allowed, otherwise it is turned into a whole number.
                    // Setting the text fires the watcher, which fills the estimate.
                    if (!TextUtils.isEmpty(amountMaximum)) {
                        String value = amountMaximum.replace(",", "");
                        try {
                            double number = Double.parseDouble(value);
                            if (gramMode) {
                                result = FeeCalculator.calcNetShares(number, goldPrice, investRules);
                                amountConverted = true;
                            } else {
                                if (decimalInput) {
                                    result = value;
                                } else {
                                    result = DecimalUtils.floatToInt((float) number) + "";
                                }
                            }
                            editItem.getEditText().setText(result);
                            editItem.getEditText().setSelection(editItem.getEditText().length());
                        } catch (Exception e) {
                            // A parse failure or an empty maximum shows a toast asking the user to
                            // enter the value manually.
                            Toasts.showText("系统异常，请手动输入");
                        }
                    } else {
                        Toasts.showText("系统异常，请手动输入");
                    }
                }
            });
        } else {
            maxInvest.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(limitInfo)) {
            note.setVisibility(View.VISIBLE);
            note.setText(limitInfo);
        } else {
            note.setVisibility(View.GONE);
        }

        setupListeners(json, pageTaskParam);

        refreshDescriptions();

        // The layout's own button text is kept when buttonText is empty.
        submitButton.setText(!TextUtils.isEmpty(buttonText) ? buttonText : submitButton.getText());

        convertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundTracker.trackGoldSwitch(productCode);
                gramMode = !gramMode;
                if (gramMode) {
                    animateRotation(convertIcon, 180f, 360f, 300);
                } else {
                    animateRotation(convertIcon, 0f, 180f, 300);
                }

                refreshInputState();
                refreshDescriptions();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundTracker.trackGoldPurchase(productCode);
                if (hasInput()) {
                    if (listener != null) {
                        setResultDataAndTaskJson(json);
                        listener.onSubmit(pageTaskParam, editItem.getEditText(), json);
                    }
                    InputMethodUtil.hideSoftInput(editItem.getEditText());
                }
            }
        });
    }

    /**
     * Gram mode allows four decimals; amount mode allows two decimals or whole numbers, depending
     * on keyboardType. The input unit and result unit swap with the mode. Each fee hint falls back
     * to a fixed sentence: in gram mode, that the estimated amount includes the fee; in amount
     * mode, that the grams are computed from the amount after fees. Both texts are cleared at the
     * end.
     */
    private void refreshInputState() {
        if (gramMode) {
            editItem.setDecimalLimit(gramMode, 4);
        } else {
            if (decimalInput) {
                editItem.setDecimalLimit(true, 2);
            } else {
                editItem.setDecimalLimit(false, -1);
            }
        }

        editItem.setTitleText(gramMode ? "" : "");
        editItem.setHintText(gramMode ? (StringUtils.isNotEmpty(gramPlaceHolder) ? gramPlaceHolder : "") : (StringUtils
                .isNotEmpty(amountPlaceHolder) ? amountPlaceHolder : ""));
        inputUnit.setText(gramMode ? (StringUtils.isNotEmpty(gramUnit) ? gramUnit : "") : (StringUtils
                .isNotEmpty(amountUnit) ? amountUnit : ""));
        resultTitle.setText(gramMode ? "" : "");
        resultUnit.setText(gramMode ? (StringUtils.isNotEmpty(amountUnit) ? amountUnit : "") : (StringUtils
                .isNotEmpty(gramUnit) ? gramUnit : ""));
        feeHint.setText(gramMode ? (StringUtils.isNotEmpty(gramFeeHint) ? gramFeeHint : "预估金额已包含手续费")
                : (StringUtils.isNotEmpty(investFeeHint) ? investFeeHint : "预估克数根据去除手续费后的投资金额计算"));

        editItem.setEditText("");
        resultText.setText("");
    }

    /**
     * Hides the block when the array for the current mode is null or empty. Otherwise it rebuilds
     * the rows, skipping empty strings, so the block can be visible with no rows.
     */
    private void refreshDescriptions() {
        JSONArray descArray = gramMode ? gramDescs : investDescs;
        if (descArray == null || descArray.length() < 1) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.removeAllViews();
            for (int i = 0; i < descArray.length(); i++) {
                String content = descArray.optString(i);
                if (!(StringUtils.isEmpty(content))) {
                    descLayout.addView(createDescView(content));
                }
            }
            descLayout.setVisibility(View.VISIBLE);
        }
    }

    private View createDescView(String desc) {
        // Inflated with no parent; descLayout.addView attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.fund_item_invest_layer_gold_des, null);
        TextView descView = (TextView) view.findViewById(R.id.invest_layer_des);
        descView.setText(desc);
        return view;
    }

    /**
     * Animates the view's "rotation" property over duration milliseconds; a null target does
     * nothing.
     */
    private void animateRotation(View target, float from, float to, long duration) {
        if (target != null) {
            target.setDrawingCacheEnabled(true);
            ObjectAnimator animation = ObjectAnimator.ofFloat(target, "rotation", from, to);
            animation.setDuration(duration);
            animation.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (editItem != null) {
            InputMethodUtil.showSoftInput(editItem.getEditText());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (editItem != null) {
            InputMethodUtil.hideSoftInput(editItem.getEditText());
        }
    }
}
