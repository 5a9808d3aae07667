/*
 * Deprecated UI plugin for brokerage product detail pages. After the base view is built, it
 * applies the default title bar style and assigns a bottom-panel callback to the inherited
 * mSubMethod field. The callback shows the buy fee for the entered amount as soon as the input is
 * ready and after each edit. calculatePoundage chooses a tier from param's
 * productELement.buyFeeList, and calculate formats the fee in yuan. When the panel is shown for a
 * product whose status is neither ONLINE nor PREVIEW, the callback puts the status description in
 * place of the panel body.
 */
package com.garrira.android.v2.app.finance.ui.fragment.brokerage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finanace.FinanceBottomInput;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

@Deprecated
public class BrokerageDetailH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {

    public BrokerageDetailH5UiPlugin(GarriraRootViewController taskVc) {
        super(taskVc);
    }

    @Override
    public View onCreateView(View layoutView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view first; the title bar styling and callback assignment
        // follow it, and its result is returned unchanged.
        View view = super.onCreateView(layoutView, inflater, container, savedInstanceState);
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), getTaskVC().titleView);

        //底部栏回调
        mSubMethod = new H5ProductBottomPanel.BottomPanelCallback() {
            @Override
            public void onInputReady(final JSONObject param, EditText inputEdt, final FinanceBottomInput input) {
                // Computes the fee for text already present, because the watcher attached next
                // fires only on later edits.
                if (inputEdt != null && input != null) {
                    calculatePoundage(input, inputEdt.getText().toString(), param);
                }
                if (input != null && input.getInputEdt() != null) {
                    input.getInputEdt().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Guards against a missing tab item, which would leave nowhere to
                            // write the fee.
                            if (input != null && input.getDynamicTabItem() != null) {
                                String amount = s.toString();
                                // A match needs at least one digit at the end and allows one dot
                                // at most. "7", ".25" and "3.5" match; "", "3.", "-1" and "1,000"
                                // do not and show "--元".
                                Pattern p = Pattern.compile("^[0-9]*\\.?[0-9]+$");
                                if (p.matcher(amount).matches()) {
                                    calculatePoundage(input, s.toString(), param);
                                } else {
                                    // The placeholder is stored on the tab item, and the adapter
                                    // is notified after it so the grid redraws with the new value.
                                    input.getDynamicTabItem().setValue("--元");
                                    if(input.getWrapGrid().getAdapter() instanceof FinanceBottomInput.InputAdapter){
                                        ((FinanceBottomInput.InputAdapter) input.getWrapGrid().getAdapter()).notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBottomShown(JSONObject param, JSONObject productInfoInjectionData, H5ProductBottomPanel.BottomViews viewHolder) {
                String content = productInfoInjectionData.optString("extProductStatusDesc");
                String productStatus = productInfoInjectionData.optString("productStatus");
                // Case is ignored. The description takes over only when the status is neither
                // ONLINE nor PREVIEW and there is text to show; otherwise nothing changes.
                if (!(productStatus.equalsIgnoreCase("ONLINE") || productStatus.equalsIgnoreCase("PREVIEW")) && StringUtils.isNotEmpty(content)) {
                    viewHolder.contentText.setText(content);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.bodyLayout.setVisibility(View.GONE);
                    viewHolder.contentText.setTextColor(getTaskVC().getResources().getColor(R.color.color_common_1));
                    viewHolder.contentText.setBackgroundColor(getTaskVC().getResources().getColor(R.color.color_weak_1));
                }

            }
        };


        return view;
    }


    /**
     * Tiers are checked in list order. Each non-final tier covers [lowerAmount, upperAmount) and
     * ends the loop when matched. The final tier has only a lower bound. With tiers [0,500) and a
     * final one from 500: 200 takes the first, and 800 reaches the final one. An amount under the
     * final lowerAmount that missed every earlier tier shows "--元". If param, productELement or
     * the list is absent or empty, the display is left untouched.
     */
    private void calculatePoundage(FinanceBottomInput input, String inputAccount, JSONObject param) {
        if (input.getWrapGrid() != null && input.getDynamicTabItem() != null && param != null) {
            JSONObject productELement = param.optJSONObject("productELement");
            if (productELement != null) {
                JSONArray buyFeeList = productELement.optJSONArray("buyFeeList");
                if (buyFeeList != null && buyFeeList.length() > 0) {
                    int length = buyFeeList.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = buyFeeList.optJSONObject(i);
                        double lowerAmount = item.optDouble("lowerAmount");
                        double upperAmount = item.optDouble("upperAmount");
                        // Empty text counts as 0. Anything else goes to Double.parseDouble, which
                        // throws NumberFormatException for non-numeric text such as "1,000".
                        double investAmount = StringUtils.isEmpty(inputAccount) ? 0.000 : Double.parseDouble(inputAccount);
                        if (i == length - 1) {
                            if (investAmount >= lowerAmount) {
                                String poundageRate = item.optString("buyFeeRateAfterDiscount");
                                input.getDynamicTabItem().setValue(calculate(inputAccount, poundageRate));
                                if(input.getWrapGrid().getAdapter() instanceof FinanceBottomInput.InputAdapter){
                                    ((FinanceBottomInput.InputAdapter) input.getWrapGrid().getAdapter()).notifyDataSetChanged();
                                }
                            } else {
                                // An empty amount makes calculate fall back to "--元".
                                input.getDynamicTabItem().setValue(calculate("", ""));
                                if(input.getWrapGrid().getAdapter() instanceof FinanceBottomInput.InputAdapter){
                                    ((FinanceBottomInput.InputAdapter) input.getWrapGrid().getAdapter()).notifyDataSetChanged();
                                }
                            }
                        } else {
                            if (investAmount >= lowerAmount && investAmount < upperAmount) {
                                String poundageRate = item.optString("buyFeeRateAfterDiscount");
                                input.getDynamicTabItem().setValue(calculate(inputAccount, poundageRate));
                                if(input.getWrapGrid().getAdapter() instanceof FinanceBottomInput.InputAdapter){
                                    ((FinanceBottomInput.InputAdapter) input.getWrapGrid().getAdapter()).notifyDataSetChanged();
                                }
                                // The first matching range wins, so the final tier's
                                // lower-bound-only test cannot replace it.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A rate containing "%" is cut before the sign and multiplied by 0.01; a rate without it is
     * taken as a fraction already. For amount "12000" and rate "0.25%", the factor is near 0.0025
     * and the output is "30.00元". An empty amount returns "--元", and any exception also resets the
     * result to "--元", such as an empty rate reaching new BigDecimal.
     */
    private String calculate(String inputAccount, String buyfeeRateAfterDiscount) {
        String bottomFee = "--元";
        try {
            if (!StringUtils.isEmpty(inputAccount)) {
                String exceptPercent = buyfeeRateAfterDiscount;
                int index = buyfeeRateAfterDiscount.indexOf("%");
                if (index != -1) {
                    buyfeeRateAfterDiscount = buyfeeRateAfterDiscount.substring(0, index);
                    double rate = Double.parseDouble(buyfeeRateAfterDiscount);
                    exceptPercent = String.valueOf(rate * 0.01);
                }
                BigDecimal totalAmountB = new BigDecimal(inputAccount);
                BigDecimal percentB = new BigDecimal(exceptPercent);
                // The exact BigDecimal product becomes a double, and the ",##0.00" pattern then
                // groups thousands and rounds to two decimals.
                double result = totalAmountB.multiply(percentB).doubleValue();
                bottomFee = (new DecimalFormat(",##0.00")).format(result) + "元";
            }
        } catch (Exception e) {
            e.printStackTrace();
            bottomFee = "--元";
        }
        return bottomFee;
    }

}
