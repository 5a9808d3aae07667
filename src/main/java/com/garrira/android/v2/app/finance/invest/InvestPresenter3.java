/*
 * Drives the investment flow's network calls and one confirmation dialog. Each public method
 * builds a JSON parameter string, hands it to an InvestRequests loader with a ResponseCallback,
 * and routes the outcome to callbacks. The LoadCallback given to the constructor receives
 * onFinished before most requests, onComplete after them and most onFailure2 error models, while
 * methods that take a ModelCallback deliver their result model to that argument instead. The
 * splitOrder methods fan one step out into one request per amount or sid and share a SplitState
 * per call, so the caller gets a single result once the responses have been counted. The pre-check
 * can pause on a custom dialog, and in that case only its confirm button lets the model reach
 * onResult.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.v2.app.api.entity.finance.LJBShowUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.OtpValidateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.PhoneConfirmJsonData;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSubmitAddressJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.remote.InvestRequests;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestPresenter3 {
    /**
     * Receives onFinished and onComplete around requests and most onFailure2 error models. Methods
     * that also take a ModelCallback parameter shadow this field, so they reach it as
     * this.callback or InvestPresenter3.this.callback while their results go to the parameter.
     */
    private LoadCallback callback;
    /**
     * Used to inflate the dialog layout, create the alert builder, construct each
     * ResponseCallback, and report phone events after an investment.
     */
    private Activity activity;

    public InvestPresenter3(LoadCallback comingBackCallback, Activity activity) {
        this.callback = comingBackCallback;
        this.activity = activity;
    }

    /**
     * Shows a two-button confirm dialog whose body can embed a star rating. When popupText or
     * riskLevel is empty it returns before building anything, so actionListener is never called.
     * The left button sends action 1 and the right button sends action 4 through notifyAction,
     * which are the two numbers investPreCheck's listener switches on.
     */
    public void showConfirmPopup(final String popupText, String riskLevel, final AlertHelper.AlertActionListener actionListener) {
        if (StringUtils.isEmpty(popupText) || StringUtils.isEmpty(riskLevel)) {
            return;
        }
        // The builder is final so the two anonymous click listeners below can capture it and call
        // notifyAction on the same dialog that the listener is later set on.
        final AlertBuilder builder = AlertHelper.newBuilder(activity);
        // Inflated with a null parent, so the view is not attached anywhere until it is handed to
        // setCustomView at the end.
        View view = LayoutInflater.from(activity).inflate(R.layout.kyc_ab_test_layout, null);
        View llStars = view.findViewById(R.id.star_layout);
        IconFontTextView stars = (IconFontTextView) view.findViewById(R.id.star);
        TextView tvHint1 = (TextView) view.findViewById(R.id.tv_popup_hint_1);
        TextView tvHint2 = (TextView) view.findViewById(R.id.tv_popup_hint_2);
        TextView button1 = (TextView) view.findViewById(R.id.btn_left);
        TextView button2 = (TextView) view.findViewById(R.id.btn_right);

        // The left button gets the cancel label and reports action 1; the right button gets the
        // confirm-investment label and reports action 4. The second argument of notifyAction is
        // true for both.
        button1.setText("取消");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.notifyAction(1, true);
            }
        });
        button2.setText("确认投资");
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.notifyAction(4, true);
            }
        });

        // Splits popupText around its first "%s" marker, putting the text before it above the
        // stars and the text after it below them. For "Your risk is %s, continue?" hint1 becomes
        // "Your risk is" and hint2 becomes ", continue?", each trimmed. A marker at the very start
        // leaves hint1 empty, and any second "%s" stays literal inside hint2.
        int index = popupText.indexOf("%s");// 匹配有星星的文本内容
        if (index != -1) {
            String hint1 = popupText.substring(0, index).trim();
            // The length of "%s" is 2, so the second half starts right after the marker and the
            // marker itself is never shown.
            String hint2 = popupText.substring(index + "%s".length()).trim();
            stars.setText(FinanceUtils.buildStarText(activity, riskLevel));
            tvHint1.setText(hint1);
            tvHint2.setText(hint2);
            llStars.setVisibility(View.VISIBLE);
        } else {
            llStars.setVisibility(View.GONE);
            tvHint2.setText(popupText);
        }

        // Runs after tvHint2 has its final text on both branches, so the gravity adjustment is
        // based on the text that is actually displayed.
        ViewUtils.adjustGravityByLines(tvHint2);

        // The custom view, the caller's listener and show are chained on the same builder the
        // buttons captured, so the listener is attached before the dialog appears.
        builder.setCustomView(view, true).setListener(actionListener).show();
    }

    /**
     * Runs the pre-check for one product. post is serialized with toString before buildParams,
     * onFinished fires first and onComplete after the response. A success is tracked as
     * invest_check with no error text and a failure with the server message, and the model goes to
     * onResult either at once or only after the dialog's confirm button.
     */
    public void investPreCheck(final JSONObject post, final String productId, String ver) {
        callback.onFinished(false, "");
        InvestRequests.loadPreCheck(ver, UrlBuilder.buildParams(post.toString()), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                // Success tracking passes null as the error text, which is what separates it from
                // the failure tracking below that passes the response message.
                TrackingHelper.trackProductDetail("invest_check", post, productId, null);
                final ProductInvestPreCheckJsonDataModel model = (ProductInvestPreCheckJsonDataModel) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "investPreCheck==========" + model.code);
                }
                // The dialog branch needs both the isABTest flag on the model and a non-empty
                // server message; the message becomes the dialog text and model.riskLevel drives
                // the stars, so an empty riskLevel makes showConfirmPopup return and onResult is
                // not reached on this path.
                if (model.isABTest && StringUtils.isNotEmpty(response_info.getMessage())) {
                    // 打开从预检时的投资保护机制
                    TrackingHelper.trackProductDetail("ABTestInvest_Alert", post, null, null);
                    showConfirmPopup(response_info.getMessage(), model.riskLevel, new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder alertBuilder, int buttonNumber) {
                            // Only actions 1 and 4 are handled. Action 1 records the cancel event
                            // and nothing else, so on cancel the pre-check model is never
                            // delivered to the callback.
                            switch (buttonNumber) {
                            case 1:
                                TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Cancel");
                                break;
                            case 4:
                                TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Confirm");
                                callback.onResult(model);// 点击确认才真正进入下一流程
                                break;
                            }
                        }
                    });
                } else {// 未增加从预检投资保护机制
                    callback.onResult(model);
                }
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                // The error model goes to onFailure2 even when response_info is null; only the
                // logging and the failure tracking are skipped in that case.
                ProductInvestPreCheckJsonDataModel model = (ProductInvestPreCheckJsonDataModel) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                    TrackingHelper.trackProductDetail("invest_check", post, productId, response_info.getMessage());
                }
                callback.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                callback.onComplete();
            }
        });
    }

    /**
     * Builds the detail request JSON by hand with String.format. ver "1.0" and source "2" are
     * fixed, a null productCode becomes an empty string, and any other null argument is written as
     * the text null inside its quotes.
     */
    public void getInvestDetail(String productId, String amount, String sid, String hasInsurance, String productCode, String isInviting, String version) {
        callback.onFinished(false, "");
        // isInviting and version go to the loader as separate arguments and are not part of the
        // JSON body.
        InvestRequests.loadProductDetail(version, isInviting, UrlBuilder.buildParams(
                String.format("{\"ver\":\"%s\" , \"source\":\"%s\", \"productId\":\"%s\", \"amount\":\"%s\", \"sid\":\"%s\", \"hasInsurance\":\"%s\", \"productCode\":\"%s\"}", "1.0", "2", productId, amount, sid, hasInsurance,
                        productCode == null ? "" : productCode)), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                final ProductInvestDetailJsonDataModel model = (ProductInvestDetailJsonDataModel) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "getInvestDetail==========" + model.product.name);
                }
                callback.onResult(model);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                ProductInvestDetailJsonDataModel model = (ProductInvestDetailJsonDataModel) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                }
                callback.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                callback.onComplete();
            }
        });
    }

    /**
     * Trial calculation for one payment. With loading true the request is bracketed by onFinished
     * and onComplete on the field callback. With loading false no progress calls are made and the
     * callback argument receives onResult(null) in afterResponse, so on success it sees the model
     * and then null, and on failure only null. A failure is logged and reaches neither callback's
     * onFailure2.
     */
    public void getInvestPayment(final ModelCallback callback, JSONObject post, final boolean loading, String ver) {
        if (loading) {
            this.callback.onFinished(false, "");
        }
        InvestRequests.loadProductPayment(ver, UrlBuilder.buildParams(post.toString()), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                final ProductInvestPaymentJsonDataModel model = (ProductInvestPaymentJsonDataModel) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "getInvestPayment==========");
                }
                callback.onResult(model);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                ProductInvestPaymentJsonDataModel model = (ProductInvestPaymentJsonDataModel) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                }
            }

            @Override
            public void afterResponse() {
                // Either branch closes the call: the field callback hears onComplete when loading
                // was shown, otherwise the argument hears null as its end signal.
                if (loading) {
                    InvestPresenter3.this.callback.onComplete();
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Shorthand that passes isConfirm as the loading flag and an empty version string to
     * getInvestPayment.
     */
    public void getInvestPaymentSimple(ModelCallback callback, JSONObject post, boolean isConfirm) {
        getInvestPayment(callback, post, isConfirm, "");
    }

    /**
     * Places one investment. No onFinished is sent before the request, but afterResponse still
     * calls onComplete on the field callback. The model goes to the callback argument, an error
     * model goes to the field callback when it is non-null, and reportPhoneEvent receives true
     * after a success and false after a failure.
     */
    public void invest(final ModelCallback callback, String post, String ver) {
        InvestRequests.loadProductInvest(ver, UrlBuilder.buildParams(post), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                final ProductInvestJsonDataModel model = (ProductInvestJsonDataModel) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "invest=========");
                }
                callback.onResult(model);
                // The phone event is reported after the model has been handed to the callback, so
                // the callback runs first.
                EventReporter.reportPhoneEvent(activity, true);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                ProductInvestJsonDataModel model = (ProductInvestJsonDataModel) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                }
                if (InvestPresenter3.this.callback != null) {
                    InvestPresenter3.this.callback.onFailure2(model);
                }
                EventReporter.reportPhoneEvent(activity, false);
            }

            @Override
            public void afterResponse() {
                InvestPresenter3.this.callback.onComplete();
            }
        });
    }

    /**
     * Fetches the success page data for a finished investment; the JSON body carries trxId,
     * salesArea and investmentRequestId with the fixed ver "1.0" and source "2".
     */
    public void getInvestSuccessInfo(String trxId, String salesArea, String investmentRequestId, String fundCode, String ver) {
        callback.onFinished(false, "");
        // Unlike the other requests, this ResponseCallback is built from LoadingOptions that hold
        // the activity and setEnabled(false), instead of from the activity itself.
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        loadingOptions.setEnabled(false);
        // The loader's second argument joins fundCode and salesArea with "$$" only when both are
        // non-empty: "F1" and "A" give "F1$$A", "F1" with an empty salesArea gives "F1", and an
        // empty fundCode is passed through unchanged. The JSON body still carries salesArea
        // separately.
        InvestRequests.loadProductInvestSuccess(ver, StringUtils.isNotEmpty(fundCode) && StringUtils.isNotEmpty(salesArea) ? (fundCode + "$$" + salesArea) : fundCode, UrlBuilder.buildParams(String.format(
                "{\"ver\":\"%s\" , \"source\":\"%s\", \"trxId\":\"%s\",\"salesArea\":\"%s\",\"investmentRequestId\":\"%s\"}", "1.0", "2", trxId, salesArea, investmentRequestId)),

        new ResponseCallback(loadingOptions) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                final ProductInvestSuccessJsonDataModel model = (ProductInvestSuccessJsonDataModel) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "getInvestSuccessInfo=========");
                }
                callback.onResult(model);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                ProductInvestSuccessJsonDataModel model = (ProductInvestSuccessJsonDataModel) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                }
                callback.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                InvestPresenter3.this.callback.onComplete();
            }
        });
    }

    /**
     * Submits the address using buildJsonParams on the JSONObject itself rather than on its
     * toString. A success goes to the callback argument, while the error model and onComplete go
     * to the field callback.
     */
    public void investSubmitAddress(final ModelCallback callback, JSONObject post) {
        this.callback.onFinished(false, "");
        // onFinished has already been sent on the field callback, so the onComplete in
        // afterResponse closes that same progress pair.
        InvestRequests.loadSubmitAddress(UrlBuilder.buildJsonParams(post), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                final ProductInvestSubmitAddressJsonDataModel model = (ProductInvestSubmitAddressJsonDataModel) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "investSubmitAddress=========");
                }
                callback.onResult(model);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                ProductInvestSubmitAddressJsonDataModel model = (ProductInvestSubmitAddressJsonDataModel) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                }
                InvestPresenter3.this.callback.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                InvestPresenter3.this.callback.onComplete();
            }
        });
    }

    /**
     * Same routing as investSubmitAddress, but onFinished receives true and the body is formatted
     * from productId, productName, productType, productCategory and investmentRequestId in that
     * order.
     */
    public void openLJB(final ModelCallback callback, String productId, String productName, String productType, String productCategory, String investmentRequestId) {
        this.callback.onFinished(true, "");
        InvestRequests.loadOpenLjb(UrlBuilder.buildParams(String.format(
                "{\"productId\":\"%s\" , \"productName\":\"%s\", \"productType\":\"%s\" , \"productCategory\":\"%s\", \"investmentRequestId\":\"%s\"}", productId, productName, productType, productCategory,
                        investmentRequestId)), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                final OpenLJBDataModel model = (OpenLJBDataModel) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "openLJB=========");
                }
                callback.onResult(model);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                OpenLJBDataModel model = (OpenLJBDataModel) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                }
                InvestPresenter3.this.callback.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                InvestPresenter3.this.callback.onComplete();
            }
        });
    }

    /**
     * Validates a one-time code. The body is built by concatenation with authCode under authCode
     * and flag under otpType; the model goes to the callback argument, while failures and
     * completion go to the field callback.
     */
    public void validateOtp(final ModelCallback callback, String authCode, String flag) {
        this.callback.onFinished(true, "");
        InvestRequests
                .loadOtpValidate(UrlBuilder.buildParams("{\"authCode\":\"" + authCode + "\",\"otpType\":\"" + flag + "\"}"), new ResponseCallback(activity) {
                    @Override
                    public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                        final OtpValidateJsonDataModel model = (OtpValidateJsonDataModel) obj;
                        if (model != null) {
                            Logger.debug("LuJsonV2", "validateOtp=========");
                        }
                        callback.onResult(model);
                    }

                    @Override
                    public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                        OtpValidateJsonDataModel model = (OtpValidateJsonDataModel) obj;
                        if (response_info != null) {
                            Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                        }
                        InvestPresenter3.this.callback.onFailure2(model);
                    }

                    @Override
                    public void afterResponse() {
                        InvestPresenter3.this.callback.onComplete();
                    }
                });
    }

    /**
     * The body carries sid and productD under productId, and its passive field is always the
     * literal "01". Result, failure and completion follow the same split as validateOtp.
     */
    public void confirmPhone(final ModelCallback callback, String sid, String productD, String passive) {
        this.callback.onFinished(true, "");
        InvestRequests.loadPhoneConfirm(UrlBuilder.buildParams("{\"sid\":\"" + sid + "\",\"productId\":\"" + productD + "\",\"passive\":\"01\"}"), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                final PhoneConfirmJsonData model = (PhoneConfirmJsonData) obj;
                if (model != null) {
                    Logger.debug("LuJsonV2", "validateOtp=========");
                }
                callback.onResult(model);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                PhoneConfirmJsonData model = (PhoneConfirmJsonData) obj;
                if (response_info != null) {
                    Logger.debug("LuJsonV2", response_info.getCode() + "==========" + response_info.getMessage());
                }
                InvestPresenter3.this.callback.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                InvestPresenter3.this.callback.onComplete();
            }
        });
    }

    /**
     * isLoading gates only onFinished; onResult, onFailure2 and onComplete always go to the field
     * callback. isUpgrade is passed to the loader rather than into the request body.
     */
    public void getLJBShowUpgrade(boolean isLoading, boolean isUpgrade) {
        if (isLoading) {
            callback.onFinished(false, "");
        }
        InvestRequests.loadLjbShowUpgrade(isUpgrade, UrlBuilder.buildParams(""), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                callback.onResult((LJBShowUpgradeJsonDataModel) obj);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                callback.onFailure2((LJBShowUpgradeJsonDataModel) obj);
            }

            @Override
            public void afterResponse() {
                callback.onComplete();
            }
        });
    }

    /**
     * Same as getLJBShowUpgrade, except that onFinished always fires with true and isClick is the
     * flag passed to the loader.
     */
    public void upgradeLJB(boolean isClick) {
        callback.onFinished(true, "");
        InvestRequests.loadLjbUpgrade(isClick, UrlBuilder.buildParams(""), new ResponseCallback(activity) {
            @Override
            public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                callback.onResult((LJBUpgradeJsonDataModel) obj);
            }

            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                callback.onFailure2((LJBUpgradeJsonDataModel) obj);
            }

            @Override
            public void afterResponse() {
                callback.onComplete();
            }
        });
    }

    /**
     * Per-call tally shared by all the ResponseCallbacks of one split method. count holds the
     * responses taken into account, finished turns true once the tally is complete or an error
     * ends the call, and notified records that the closing callback has been sent. The callbacks
     * touch these fields only inside synchronized(state) blocks.
     */
    static class SplitState {
        int count;
        boolean finished;
        boolean notified;
    }

    /**
     * 拆单产品从预检
     */
    public void splitOrderInvestPreCheck(final JSONObject postSrc, final String[] amounts, String ver) {
        // A null or empty amounts array returns before onFinished, so no callback fires at all.
        // Otherwise one pre-check request goes out per amount, and the orders list fills in the
        // order that responses are counted rather than the order of amounts.
        if( amounts == null || amounts.length == 0 ) {
            return;
        }
        callback.onFinished(false, "");
        // Shared by every request of this call; it is handed whole to the one model that completes
        // the count.
        final List<ProductInvestPreCheckJsonDataModel.SplitOrder> orders = new ArrayList<ProductInvestPreCheckJsonDataModel.SplitOrder>();

        final SplitState state = new SplitState();

        // Each pass overwrites amount in the shared postSrc before building that request's
        // parameters, so the caller's object still holds the last amount after the loop. A
        // JSONException is printed and the request is still sent.
        for (final String amount : amounts) {
            try {
                postSrc.put("amount", amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // buildJsonParams receives the JSONObject itself, not a toString snapshot like the one
            // the payment and invest loops take.
            InvestRequests.loadPreCheck(ver, UrlBuilder.buildJsonParams(postSrc), new ResponseCallback(activity) {
                @Override
                public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                    // The lock keeps count, finished and the orders list consistent when responses
                    // of the same call arrive close together.
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "splitOrderInvestPreCheck=========onMappSuccess");

                        addOrder((ProductInvestPreCheckJsonDataModel) obj, false);
                    }
                }
                @Override
                public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                }

                // Counts one response unless the call is already finished, and records its sid
                // together with the amount captured for this request. For amounts {"100","200"}
                // the second counted model receives splitOrderList with two orders. It goes to
                // onFailure2 if that last response came through the flagged error path and to
                // onResult otherwise, whatever happened to the earlier ones.
                private void addOrder(ProductInvestPreCheckJsonDataModel obj, boolean splitOrderDisable) {
                    if (!state.finished) {
                        state.count++;
                        ProductInvestPreCheckJsonDataModel.SplitOrder order = new ProductInvestPreCheckJsonDataModel.SplitOrder();
                        order.sid = obj.sid;
                        // amount is the loop variable captured for this request, so each order
                        // keeps the amount it was sent with even though postSrc has since been
                        // overwritten.
                        order.amount = amount;
                        orders.add(order);
                        if (state.count == amounts.length) {
                            state.finished = true;
                            obj.splitOrderList = orders;
                            if( splitOrderDisable ) {
                                callback.onFailure2(obj);
                            } else {
                                callback.onResult(obj);
                            }
                        }
                    }
                }

                // Sends onComplete after the call is finished, and notified stops later responses
                // from repeating it. Responses that arrive while the tally is still open send
                // nothing here.
                @Override
                public void afterResponse() {
                    synchronized (state) {
                        if (state.finished) {
                            if( !state.notified ) {
                                callback.onComplete();
                                state.notified = true;
                            }
                        }
                    }
                }

                // Sorts each response by code. Code "0000" runs onMappSuccess here. Code "1111"
                // with a message containing "15,35" is counted like a success but flagged. Any
                // other code while the call is open sends onComplete, marks the call finished and
                // notified, and returns the base class result, so later responses are not counted.
                // The handled paths return true.
                @Override
                protected boolean beforeOnMappCallback(JsonModel obj, ResponseInfo response_info) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "splitOrderInvestPreCheck=========beforeOnMappCallback");
                        if ("0000".equals(response_info.getCode())) {
                            onMappSuccess(obj, response_info);
                        } else if (!state.finished) {
                            if ("1111".equals(response_info.getCode()) && StringUtils.isNotEmpty(response_info.getMessage())
                                    && response_info.getMessage().contains("15,35")) {
                                addOrder((ProductInvestPreCheckJsonDataModel) obj, true);
                                // Only the flagged response that completes the count sends
                                // onComplete and defers to the base class; earlier flagged
                                // responses fall through and return true.
                                if (state.count == amounts.length) {
                                    callback.onComplete();
                                    return super.beforeOnMappCallback(obj, response_info);
                                }
                            } else {
                                callback.onComplete();
                                state.finished = true;
                                state.notified = true;
                                return super.beforeOnMappCallback(obj, response_info);
                            }
                        }

                        return true;
                    }
                }

                // A network failure on any request ends the whole call while it is still open:
                // onComplete is sent, finished and notified are set so addOrder and afterResponse
                // stay silent, and the base class decides the return value. After the call is
                // finished, further failures just return true.
                @Override
                protected boolean beforeOnFailure(NetResponse rsp) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "splitOrderInvestPreCheck=========beforeOnFailure");
                        if (!state.finished) {
                            callback.onComplete();
                            state.finished = true;
                            state.notified = true;
                            return super.beforeOnFailure(rsp);
                        }

                        return true;
                    }
                }
            });
        }
    }

    /**
     * 拆单产品投资详情
     *
     * @param productId        产品id
     * @param amounts          投资金额列表
     * @param sids             预检sid列表
     * @param hasInsurance     是否保险
     * @param productCode      产品编码
     */
    public void splitOrderInvestDetail(String productId, String[] amounts, String[] sids, String hasInsurance,
            String productCode, String version) {
        // Requires two non-empty arrays of equal length, pairing amounts[i] with sids[i]; any
        // mismatch returns with no callback. Each pair becomes a detail request with the same
        // fixed ver and source, the same productCode handling as getInvestDetail, and an empty
        // isInviting.
        if( sids == null || sids.length == 0 || amounts == null || amounts.length == 0 || amounts.length != sids.length  ) {
            return;
        }
        callback.onFinished(false, "");
        final List<ProductInvestDetailJsonDataModel.SplitOrder> orders = new ArrayList<ProductInvestDetailJsonDataModel.SplitOrder>();
        final SplitState state = new SplitState();
        // i is not captured by the callbacks; each request's amount and sid are fixed in its
        // format string before the next pass.
        for (int i = 0; i < sids.length; i++) {
            InvestRequests.loadProductDetail(version, "", UrlBuilder.buildParams(
                    String.format("{\"ver\":\"%s\" , \"source\":\"%s\", \"productId\":\"%s\", \"amount\":\"%s\", \"sid\":\"%s\", \"hasInsurance\":\"%s\", \"productCode\":\"%s\"}",
                            "1.0", "2", productId, amounts[i], sids[i], hasInsurance, productCode == null ? "" : productCode)), new ResponseCallback(activity) {
                @Override
                public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "getSplitOrderInvestDetail=========onMappSuccess");
                        addOrder((ProductInvestDetailJsonDataModel) obj);
                    }
                }
                @Override
                public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                    callback.onFailure2((ProductInvestDetailJsonDataModel) obj);
                }

                // Each counted model contributes its trade.coinDetails and trade.totalAmount as
                // text, so an order's amount comes from the response rather than from amounts.
                // With three sids, the third counted model receives a splitOrderList of three
                // orders and goes to onResult.
                private void addOrder(ProductInvestDetailJsonDataModel obj) {
                    if (!state.finished) {
                        state.count++;
                        ProductInvestDetailJsonDataModel.SplitOrder order = new ProductInvestDetailJsonDataModel.SplitOrder();
                        order.coinDetails = obj.trade.coinDetails;
                        order.amount = String.valueOf(obj.trade.totalAmount);
                        orders.add(order);
                        if (state.count == sids.length) {
                            state.finished = true;
                            obj.splitOrderList = orders;
                            callback.onResult(obj);
                        }
                    }
                }

                // Sends onComplete once after the tally finishes, the same as in the pre-check.
                @Override
                public void afterResponse() {
                    synchronized (state) {
                        if (state.finished) {
                            if( !state.notified ) {
                                callback.onComplete();
                                state.notified = true;
                            }
                        }
                    }
                }

                // Unlike the pre-check, no error code is treated specially: any code other than
                // "0000" while the call is open sends onComplete, marks finished and notified, and
                // returns the base class result.
                @Override
                protected boolean beforeOnMappCallback(JsonModel obj, ResponseInfo response_info) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "getSplitOrderInvestDetail=========beforeOnMappCallback");
                        if ("0000".equals(response_info.getCode())) {
                            onMappSuccess(obj, response_info);
                        } else if (!state.finished) {
                            callback.onComplete();
                            state.finished = true;
                            state.notified = true;
                            return super.beforeOnMappCallback(obj, response_info);
                        }

                        return true;
                    }
                }

                // A network failure closes an open call the same way; after the call is finished
                // it only returns true.
                @Override
                protected boolean beforeOnFailure(NetResponse rsp) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "getSplitOrderInvestDetail=========beforeOnFailure");
                        if (!state.finished) {
                            callback.onComplete();
                            state.finished = true;
                            state.notified = true;
                            return super.beforeOnFailure(rsp);
                        }

                        return true;
                    }
                }
            });
        }
    }

    /**
     * 拆单投资提交地址
     *
     * @param sids    预检sid列表
     * @param postSrc 元素提交地址参数公共部分
     */
    public void splitOrderInvestSubmitAddress(final ModelCallback callback, String[] sids, final JSONObject postSrc) {
        // Submits the same address body once per sid, changing only sid in postSrc, so the
        // caller's postSrc ends holding the last sid. Only a count of successes is kept: when it
        // reaches sids.length, the last counted model goes to the callback argument, while
        // progress and failures go to the field callback.
        if (sids == null || sids.length == 0) {
            return;
        }
        this.callback.onFinished(false, "");
        final SplitState state = new SplitState();

        // A JSONException from put is printed and that request is still sent with whatever sid
        // postSrc currently holds.
        for (int i = 0; i < sids.length; i++) {
            try {
                postSrc.put("sid", sids[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InvestRequests.loadSubmitAddress(UrlBuilder.buildJsonParams(postSrc), new ResponseCallback(activity) {
                @Override
                public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "splitOrderInvestSubmitAddress=========onMappSuccess");
                        addOrder((ProductInvestSubmitAddressJsonDataModel) obj);
                    }
                }
                @Override
                public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                    InvestPresenter3.this.callback.onFailure2((ProductInvestSubmitAddressJsonDataModel) obj);
                }

                // With two sids the first success raises count to 1 and the second raises it to 2,
                // which equals sids.length and delivers that response's model; no per-order data
                // is merged.
                private void addOrder(ProductInvestSubmitAddressJsonDataModel obj) {
                    if (!state.finished) {
                        state.count++;
                        if (state.count == sids.length) {
                            state.finished = true;
                            callback.onResult(obj);
                        }
                    }
                }

                // Closes the progress pair on the field callback once, after the tally finishes.
                @Override
                public void afterResponse() {
                    synchronized (state) {
                        if (state.finished) {
                            if( !state.notified ) {
                                InvestPresenter3.this.callback.onComplete();
                                state.notified = true;
                            }
                        }
                    }
                }

                // Any code other than "0000" while the call is open ends it through the field
                // callback's onComplete and defers to the base class.
                @Override
                protected boolean beforeOnMappCallback(JsonModel obj, ResponseInfo response_info) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "splitOrderInvestSubmitAddress=========beforeOnMappCallback");
                        if ("0000".equals(response_info.getCode())) {
                            onMappSuccess(obj, response_info);
                        } else if (!state.finished) {
                            InvestPresenter3.this.callback.onComplete();
                            state.finished = true;
                            state.notified = true;
                            return super.beforeOnMappCallback(obj, response_info);
                        }

                        return true;
                    }
                }

                // A network failure ends an open call in the same way and is otherwise ignored.
                @Override
                protected boolean beforeOnFailure(NetResponse rsp) {
                    synchronized (state) {
                        Logger.debug("LuJsonV2", "splitOrderInvestSubmitAddress=========beforeOnFailure");
                        if (!state.finished) {
                            InvestPresenter3.this.callback.onComplete();
                            state.finished = true;
                            state.notified = true;
                            return super.beforeOnFailure(rsp);
                        }

                        return true;
                    }
                }
            });
        }
    }

    /**
     * 拆单风险承受
     *
     * @param callback
     * @param productId
     * @param sids      预检接口返回的sid
     */
    public void splitOrderRiskConfirmType(final ModelCallback callback, String productId, String[] sids) {
        // Asks for the risk confirmation once per sid with the same productId, each body built by
        // string concatenation. The model of the response that completes the count goes to the
        // callback argument, and the earlier models are dropped.
        if (sids == null || sids.length == 0) {
            return;
        }
        this.callback.onFinished(false, "");
        final SplitState state = new SplitState();

        // Nothing is mutated between passes here, so each body depends only on sids[i] and
        // productId.
        for (int i = 0; i < sids.length; i++) {
            InvestRequests.loadProductRisk(
                    UrlBuilder.buildParams("{\"sid\":\"" + sids[i] + "\",\"productId\":\"" + productId + "\"}"), new ResponseCallback(activity) {
                        @Override
                        public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                            synchronized (state) {
                                Logger.debug("LuJsonV2", "getSplitOrderRiskConfirmType=========onMappSuccess");
                                addOrder((ProductRiskJsonDataModel) obj);
                            }
                        }
                        @Override
                        public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                            InvestPresenter3.this.callback.onFailure2((ProductRiskJsonDataModel) obj);
                        }

                        // Counting is the same as in splitOrderInvestSubmitAddress, so only the
                        // final counted risk model is ever delivered.
                        private void addOrder(ProductRiskJsonDataModel obj) {
                            if (!state.finished) {
                                state.count++;
                                if (state.count == sids.length) {
                                    state.finished = true;
                                    callback.onResult(obj);
                                }
                            }
                        }

                        // Closes the progress pair once on the field callback after the tally is
                        // complete.
                        @Override
                        public void afterResponse() {
                            synchronized (state) {
                                if (state.finished) {
                                    if( !state.notified ) {
                                        InvestPresenter3.this.callback.onComplete();
                                        state.notified = true;
                                    }
                                }
                            }
                        }

                        // A "0000" response is counted through onMappSuccess; any other code while
                        // the call is open ends the call and defers to the base class.
                        @Override
                        protected boolean beforeOnMappCallback(JsonModel obj, ResponseInfo response_info) {
                            synchronized (state) {
                                Logger.debug("LuJsonV2", "getSplitOrderRiskConfirmType=========beforeOnMappCallback");
                                if ("0000".equals(response_info.getCode())) {
                                    onMappSuccess(obj, response_info);
                                } else if (!state.finished) {
                                    InvestPresenter3.this.callback.onComplete();
                                    state.finished = true;
                                    state.notified = true;
                                    return super.beforeOnMappCallback(obj, response_info);
                                }

                                return true;
                            }
                        }

                        // A network failure ends an open call through onComplete on the field
                        // callback.
                        @Override
                        protected boolean beforeOnFailure(NetResponse rsp) {
                            synchronized (state) {
                                Logger.debug("LuJsonV2", "getSplitOrderRiskConfirmType=========beforeOnFailure");
                                if (!state.finished) {
                                    InvestPresenter3.this.callback.onComplete();
                                    state.finished = true;
                                    state.notified = true;
                                    return super.beforeOnFailure(rsp);
                                }

                                return true;
                            }
                        }
                    });
        }
    }

    /**
     * 拆单投资试算
     *
     * @param callback
     * @param postSrc  元素提交地址参数公共部分
     * @param sids     预检接口返回的sid
     * @param loading  投资金额滚动试算无loading
     * @param btnFlag  订单序号, 其余订单不使用金币
     */
    public void splitOrderInvestPayment(final ModelCallback callback, final JSONObject postSrc, String[] sids, final boolean loading, final int btnFlag, String version) {
        // With sids null or empty it returns before anything else. loading decides both whether
        // onFinished is sent and how the call closes: onComplete on the field callback when true,
        // onResult(null) on the argument when false.
        if (sids == null || sids.length == 0) {
            return;
        }
        if (loading) {
            this.callback.onFinished(false, "");
        }
        final SplitState state = new SplitState();

        // The original coins value is read before the loop because the loop overwrites that key on
        // every pass.
        final Object coins = postSrc.opt("coins");
        for (int i = 0; i < sids.length; i++) {
            try {
                // Only the order at index btnFlag keeps the original coins; every other order
                // sends an empty array. For three sids and btnFlag 1, requests 0 and 2 carry []
                // and request 1 carries the saved value, while a btnFlag outside 0 to
                // sids.length-1 gives [] to every request. If postSrc had no coins, opt returned
                // null, and putting null removes the key for that order.
                if (i != btnFlag) {
                    postSrc.put("coins", new JSONArray(new ArrayList()));
                } else {
                    postSrc.put("coins", coins);
                }
                postSrc.put("sid", sids[i]);
                // postSrc.toString() fixes this request's body now, so changing coins and sid on
                // the next pass does not alter it; the caller's postSrc ends with the last sid and
                // its coins value.
                InvestRequests.loadProductPayment(version, UrlBuilder.buildParams(postSrc.toString()), new ResponseCallback(activity) {
                    @Override
                    public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                        synchronized (state) {
                            Logger.debug("LuJsonV2", "getSplitOrderInvestPayment=========onMappSuccess");
                            addOrder((ProductInvestPaymentJsonDataModel) obj);
                        }
                    }
                    @Override
                    public void onMappFailure(JsonModel obj, ResponseInfo response_info) {
                        InvestPresenter3.this.callback.onFailure2((ProductInvestPaymentJsonDataModel) obj);
                    }

                    // Delivers only the model of the response that completes the count; the other
                    // orders' calculations are not combined.
                    private void addOrder(ProductInvestPaymentJsonDataModel obj) {
                        if (!state.finished) {
                            state.count++;
                            if (state.count == sids.length) {
                                state.finished = true;
                                callback.onResult(obj);
                            }
                        }
                    }

                    // With loading false the argument first gets the final model from addOrder and
                    // then null here, so it needs to accept null as the end of the calculation.
                    @Override
                    public void afterResponse() {
                        synchronized (state) {
                            if (state.finished) {
                                if( !state.notified ) {
                                    if (loading) {
                                        InvestPresenter3.this.callback.onComplete();
                                    } else {
                                        callback.onResult(null);
                                    }
                                    state.notified = true;
                                }
                            }
                        }
                    }

                    // A code other than "0000" while the call is open closes it with the same
                    // loading-dependent signal as afterResponse, then marks finished and notified.
                    @Override
                    protected boolean beforeOnMappCallback(JsonModel obj, ResponseInfo response_info) {
                        synchronized (state) {
                            Logger.debug("LuJsonV2", "getSplitOrderInvestPayment=========beforeOnMappCallback");
                            if ("0000".equals(response_info.getCode())) {
                                onMappSuccess(obj, response_info);
                            } else if (!state.finished) {
                                if (loading) {
                                    InvestPresenter3.this.callback.onComplete();
                                } else {
                                    callback.onResult(null);
                                }
                                state.finished = true;
                                state.notified = true;
                                return super.beforeOnMappCallback(obj, response_info);
                            }

                            return true;
                        }
                    }

                    // A network failure closes an open call with onComplete on the field callback
                    // and leaves the decision to the base class.
                    @Override
                    protected boolean beforeOnFailure(NetResponse rsp) {
                        synchronized (state) {
                            Logger.debug("LuJsonV2", "getSplitOrderInvestPayment=========beforeOnFailure");
                            if (!state.finished) {
                                InvestPresenter3.this.callback.onComplete();
                                state.finished = true;
                                state.notified = true;
                                return super.beforeOnFailure(rsp);
                            }

                            return true;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拆单正式投资
     *
     * @param postSrc  元素提交地址参数公共部分
     * @param sids     预检接口返回的sid
     * @param btnFlag  订单序号, 其余订单不使用金币
     */
    public void splitOrderInvest(final ModelCallback callback, final JSONObject postSrc, String[] sids, final int btnFlag, String version) {
        // No onFinished is sent here. Each sid is placed as its own investment, with only the
        // order at btnFlag keeping coinString and the others sending an empty string, and postSrc
        // keeps the last sid and coinString afterwards. Every response, success or error, is
        // counted toward sids.length, and only the first success that carries both trxId and
        // investmentRequestId reaches the callback argument.
        if (sids == null || sids.length == 0) {
            return;
        }
        final SplitState state = new SplitState();
        // Saved before the loop for the same reason as coins in splitOrderInvestPayment; if the
        // key was missing, opt returns null and the btnFlag order is sent without it.
        final Object coinString = postSrc.opt("coinString");
        for (int i = 0; i < sids.length; i++) {
            try {
                if (i != btnFlag) {
                    postSrc.put("coinString", "");
                } else {
                    postSrc.put("coinString", coinString);
                }
                postSrc.put("sid", sids[i]);
                InvestRequests.loadProductInvest(version, UrlBuilder.buildParams(postSrc.toString()), new ResponseCallback(activity) {
                    @Override
                    public void onMappSuccess(final JsonModel obj, final ResponseInfo response_info) {
                        synchronized (state) {
                            Logger.debug("LuJsonV2", "splitOrderInvest=========onMappSuccess");
                            final ProductInvestJsonDataModel model = (ProductInvestJsonDataModel) obj;
                            // notified here means a placed order has already been delivered, so
                            // later successes only advance the count; a success without both ids
                            // is counted but never delivered.
                            if(!state.notified && model != null && StringUtils.isNotEmpty(model.trxId) && StringUtils.isNotEmpty(model.investmentRequestId)) {
                                state.notified = true;
                                callback.onResult(model);
                            }
                            advance();
                        }
                    }

                    // Each error model goes to onFailure2 before it is counted, one call per
                    // failed order, even after a placed order has been delivered.
                    @Override
                    public void onMappFailure(final JsonModel obj, final ResponseInfo response_info) {
                        InvestPresenter3.this.callback.onFailure2((ProductInvestJsonDataModel) obj);
                        synchronized (state) {
                            Logger.debug("LuJsonV2", "splitOrderInvest=========onMappFailure");
                            advance();
                        }
                    }

                    // Counts one response and marks finished on the last; nothing is delivered
                    // here, so finishing with no qualifying success leaves onResult unsent.
                    private void advance() {
                        if (!state.finished) {
                            state.count++;
                            if (state.count == sids.length) {
                                state.finished = true;
                            }
                        }
                    }

                    // onComplete goes to the field callback as soon as a placed order has been
                    // delivered or every response has been counted.
                    @Override
                    public void afterResponse() {
                        synchronized (state) {
                            if (state.finished || state.notified) {
                                InvestPresenter3.this.callback.onComplete();
                            }
                        }
                    }

                    // A "0000" response is counted through onMappSuccess and returns true; once
                    // the call is finished, other codes also return true without further handling.
                    @Override
                    protected boolean beforeOnMappCallback(JsonModel obj, ResponseInfo response_info) {
                        synchronized (state) {
                            Logger.debug("LuJsonV2", "splitOrderInvest=========beforeOnMappCallback");
                            if ("0000".equals(response_info.getCode())) {
                                onMappSuccess(obj, response_info);
                            } else if (!state.finished) {
                                // Each error code goes to super, which shows its message, so an
                                // order that failed beside a placed one is not passed over;
                                // onMappFailure counts it.
                                return super.beforeOnMappCallback(obj, response_info);
                            }

                            return true;
                        }
                    }

                    // With three sids: a network failure first sees count 0, not 2, and advances
                    // to 1; a success with both ids is delivered and advances to 2; a final
                    // network failure sees count 2 but notified set, so it advances to 3 and
                    // finishes the call.
                    @Override
                    protected boolean beforeOnFailure(NetResponse rsp) {
                        synchronized (state) {
                            Logger.debug("LuJsonV2", "splitOrderInvest=========beforeOnFailure");
                            if (!state.finished) {
                                // A network failure goes to super only as the last outstanding
                                // response with no result delivered, and is otherwise counted.
                                if (state.count == sids.length - 1 && !state.notified) {
                                    return super.beforeOnFailure(rsp);
                                }
                                advance();
                            }

                            return true;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
