/*
 * Turns InvestPasswordParams into a JSON body, shows the confirm widget's loading state and sends
 * the body through InvestPresenter.invest. The callback passed to invest closes the widget and
 * forwards the result to the listener. The exception is result codes "53" and "54", which only
 * show the server message as a toast and leave the widget open with the listener uncalled. The
 * widget and the listener may each be null.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装投资请求的 json 并提交
 */
public class InvestSubmitter {

    public static void submitInvest(
            InvestJumpHelper2.InvestPasswordParams investPasswordParams,
            final PaymentConfirmWidget widget,
            boolean isNeedPassword,
            final InvestPaymentController.InvestListener investListener,
            InvestPresenter presenter) {

        JSONObject json = new JSONObject();

        try {
            json.put("from",investPasswordParams.from);
            json.put("",investPasswordParams.sid);
            json.put("productId", investPasswordParams.productId);
            json.put("password", investPasswordParams.password);
            json.put("coinString", investPasswordParams.coinString);
            json.put("paymentMethod", investPasswordParams.paymentMethod);
            // needWithholding is true only when paymentMethod equals "2"; any other value,
            // including null, gives false.
            json.put("needWithholding",
                    "2".equals(investPasswordParams.paymentMethod));
            json.put("isSetPassword",investPasswordParams.isSetPassword);
            json.put("",investPasswordParams.otpType);
            json.put("otpValidationCode",investPasswordParams.otpValidationCode);

            json.put("productCategory",investPasswordParams.productCategory);
            json.put("supportedMethods", investPasswordParams.supportedMethods);
            // When salesArea is empty it is left out of the body entirely instead of being sent as
            // an empty value.
            if (StringUtils.isNotEmpty(investPasswordParams.salesArea)) {
                json.put("salesArea", investPasswordParams.salesArea);
            }
            if(investListener!=null){
                investListener.onJsonFailure(json);
            }

            if(widget!=null){
                widget.showLoading();
            }

            ModelCallback investCallback =
                    new com.garrira.android.v2.app.finance.callback.ModelCallback() {
                        @Override
                        public void onResult(JsonModel response) {
                            // The cast comes before the null check, which works because casting
                            // null succeeds.
                            ProductInvestJsonDataModel result = (ProductInvestJsonDataModel) response;
                            if (response == null) {
                                if(widget!=null){
                                    widget.dismiss();
                                }
                            } else {
                                // For these two codes the widget stays visible and onInvestResult
                                // is not called.
                                if ("53".equals(result.code) || "54".equals(result.code)) {
                                    Toasts.showText(result.message);
                                } else {
                                    if(widget!=null){
                                        widget.dismiss();
                                    }

                                    if(investListener!=null){
                                        investListener.onInvestResult(result);
                                    }
                                }
                            }

                        }
                    };

            // 为 true 时不提交请求
            if (isNeedPassword) {
                json.remove("");

            } else {
                // json is always a JSONObject here, so the instanceof test always picks the
                // instrumentation's toString branch.
                presenter.invest(investCallback, json instanceof JSONObject ?   NBSJSONObjectInstrumentation.toString( json) : json.toString());
            }

        } catch (JSONException e) {
            // A JSONException only prints its stack trace; neither the listener nor the widget's
            // dismiss is called.
            e.printStackTrace();
        }

    }
}
