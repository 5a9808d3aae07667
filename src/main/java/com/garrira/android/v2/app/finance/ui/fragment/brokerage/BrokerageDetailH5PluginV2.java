/*
 * Registers an H5 plugin under the key "Brokerage". Its constructor builds a bottom-panel callback
 * and hands it to the UI plugin when that plugin is a FinanceProductDetailBaseH5UiPlugin. Once the
 * amount input is ready, the callback shows the buy fee for the current text at once and again
 * after every edit. calculatePoundage picks a fee tier from param's productELement.buyFeeList, and
 * calculate turns the amount and rate into a yuan string. When the panel is shown for a product
 * that is neither online nor in preview, the callback swaps the panel body for the status
 * description.
 */
package com.garrira.android.v2.app.finance.ui.fragment.brokerage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finanace.FinanceBottomInput;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.base.h5.AbstractH5PluginV2;
import com.garrira.android.v2.base.h5.H5PluginKey;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

@H5PluginKey(value = "Brokerage")
public class BrokerageDetailH5PluginV2 extends AbstractH5PluginV2 {

    public BrokerageDetailH5PluginV2(GarriraRootViewController controller) {
        super(controller);

        // The callback holds all the fee logic. param and input are final so the text watcher
        // below can keep using them on later edits.
        H5ProductBottomPanel.BottomPanelCallback subMethod = new H5ProductBottomPanel.BottomPanelCallback() {
            @Override
            public void onInputReady(final JSONObject param, EditText inputEdt, final FinanceBottomInput input) {
                // Fills in the fee for text already in the field, because the watcher added below
                // reacts only to later changes.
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

                        // Only afterTextChanged does any work; the other two watcher methods are
                        // empty.
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (input != null && input.getDynamicTabItem() != null) {
                                String amount = s.toString();
                                // Needs at least one trailing digit and allows at most one dot.
                                // "12", ".5" and "1.5" pass; "", "1.", "1,000" and "-3" fail and
                                // get the placeholder instead.
                                Pattern p = Pattern.compile("^[0-9]*\\.?[0-9]+$");
                                if (p.matcher(amount).matches()) {
                                    calculatePoundage(input, s.toString(), param);
                                } else {
                                    // The tab item's value changes without a redraw, so the
                                    // adapter is notified next to make the grid show the
                                    // placeholder.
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
                // The comparison ignores case. The description replaces the body only when the
                // status is neither ONLINE nor PREVIEW and the description is non-empty; otherwise
                // the panel stays as it was.
                if (!(productStatus.equalsIgnoreCase("ONLINE") || productStatus.equalsIgnoreCase("PREVIEW")) && StringUtils.isNotEmpty(content)) {
                    viewHolder.contentText.setText(content);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.bodyLayout.setVisibility(View.GONE);
                    viewHolder.contentText.setTextColor(getTaskVC().getResources().getColor(R.color.color_common_1));
                    viewHolder.contentText.setBackgroundColor(getTaskVC().getResources().getColor(R.color.color_weak_1));
                }
            }
        };
        // instanceof is false for null, so the callback is installed only on a
        // FinanceProductDetailBaseH5UiPlugin and is discarded for any other UI plugin.
        if (getUiPlugin() != null && getUiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin) {
            ((FinanceProductDetailBaseH5UiPlugin) getUiPlugin()).setSubMethod(subMethod);
        }
    }

    @Override
    public boolean isMainPlugin() {
        return true;
    }

    /**
     * Walks the tiers in order. Each tier but the last matches the half-open range [lowerAmount,
     * upperAmount) and ends the loop on its first hit. The last tier checks only its lower bound,
     * so it has no top. For tiers [0,1000) and a last one from 1000: 500 hits the first and stops,
     * and 5000 falls through to the last. Below the last lowerAmount with no earlier hit, "--元" is
     * shown. Nothing is written if param, productELement or the list is missing or empty.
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
                        // Empty text counts as 0 rather than being parsed.
                        double investAmount = StringUtils.isEmpty(inputAccount) ? 0.000 : NumberUtils.parseDouble(inputAccount, 0);
                        if (i == length - 1) {
                            if (investAmount >= lowerAmount) {
                                String poundageRate = item.optString("buyFeeRateAfterDiscount");
                                input.getDynamicTabItem().setValue(calculate(inputAccount, poundageRate));
                                if(input.getWrapGrid().getAdapter() instanceof FinanceBottomInput.InputAdapter){
                                    ((FinanceBottomInput.InputAdapter) input.getWrapGrid().getAdapter()).notifyDataSetChanged();
                                }
                            } else {
                                // An empty amount makes calculate return the "--元" placeholder.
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
                                // Stopping here keeps the open-ended last tier from overwriting a
                                // fee already set by an earlier range.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A rate containing "%" is cut at the sign, parsed, and scaled by 0.01; any other rate is used
     * as a plain fraction. For amount "20000" and rate "0.5%", the factor is close to 0.005 and
     * the output is "100.00元". ",##0.00" adds thousands grouping and two decimals. An empty amount
     * gives "--元", and so does any exception, such as an empty or non-numeric rate.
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
                // BigDecimal multiplies the two values exactly, but the product is turned back
                // into a double, so DecimalFormat's two-place rounding sets the shown digits.
                double result = totalAmountB.multiply(percentB).doubleValue();
                bottomFee = (new DecimalFormat(",##0.00")).format(result).toString() + "元";
            }
        } catch (Exception e) {
            e.printStackTrace();
            bottomFee = "--元";
        }
        return bottomFee;
    }
}
