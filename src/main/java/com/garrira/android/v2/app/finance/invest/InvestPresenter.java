/*
 * Runs the requests behind an insurance investment screen and routes each parsed model back to the
 * caller. Results of the pre-check, account status, detail and success-info requests go to the
 * shared LoadCallback's onSuccess, while address submission, invest and openLjb hand theirs to a
 * per-call ModelCallback. Failures in every request go to view.onFailure2, and each callback's
 * afterResponse calls view.onComplete. Most requests first call view.onFinished(false, "");
 * openLjb passes true, and invest makes no such call. The pre-check can hold its result behind a
 * confirmation dialog built by showAbTestDialog, and two requests screen the response code before
 * the usual success or failure dispatch.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.insurance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.AccountInsuranceStatusModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestSubmitAddressJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.handler.MyInsuranceRedirectHandler;
import com.garrira.android.v2.app.finance.remote.InsuranceApi;
import com.garrira.android.v2.app.finance.remote.InvestRequests;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;

import org.json.JSONObject;

public class InvestPresenter {

    /**
     * Receives every outcome: onFinished before most requests, then onSuccess or onFailure2, and
     * onComplete from each callback's afterResponse.
     */
    private LoadCallback view;
    /**
     * Passed to each ResponseCallback, either directly or through LoadingOptions. It is also the
     * context for inflating and building the A/B dialog, and it goes to EventReporter in invest.
     */
    private Activity activity;

    /**
     * Neither argument is checked, so view must be non-null before any request method runs, since
     * every afterResponse calls view.onComplete on it.
     */
    public InvestPresenter(LoadCallback view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Sends the pre-check with json serialized into URL parameters, so json must be non-null: a
     * null value fails the instanceof test and json.toString() then throws. The same json and
     * productId are reused for tracking in both outcomes.
     */
    public void investPreCheck(final JSONObject json, final String productId) {
        view.onFinished(false, "");
        InsuranceApi.getInsuranceInvestPreCheck(
                UrlBuilder.buildParams(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()),
                new ResponseCallback(activity) {

                    @Override
                    public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                        handlePreCheckFailure((InsuranceInvestPreCheckJsonDataModel) model, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                        handlePreCheckSuccess((InsuranceInvestPreCheckJsonDataModel) model, responseInfo);
                    }

                    public void handlePreCheckSuccess(final InsuranceInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
                        // Success is tracked with a null message, while the failure path passes
                        // the server message in that last argument.
                        TrackingHelper.trackProductDetail("invest_check", json, productId, null);
                        if (model != null) Logger.debug("LuJsonV2", "investPreCheck==========" + model.code);
                        // The pre-check result reaches view.onSuccess only after action 4
                        // (confirm) in the dialog. Cancel only tracks the event. Without the A/B
                        // flag, a message or a risk level, it is delivered at once.
                        if (model != null && model.isABTest && !TextUtils.isEmpty(responseInfo.getMessage())
                                && !TextUtils.isEmpty(model.riskLevel)) {
                            // The alert event is tracked without productId, unlike the
                            // invest_check events.
                            TrackingHelper.trackProductDetail("ABTestInvest_Alert", json, null, null);
                            showAbTestDialog(responseInfo.getMessage(), model.riskLevel, new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder builder, int action) {
                                    // Only action 1 (left button) and action 4 (right button) are
                                    // handled. Any other action is ignored and leaves the model
                                    // undelivered.
                                    switch (action) {
                                        case 1:
                                            TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Cancel");
                                            break;
                                        case 4:
                                            TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Confirm");
                                            view.onSuccess(model);
                                            break;
                                    }
                                }
                            });
                        } else {
                            // A null model also lands here, because the A/B condition requires a
                            // non-null model, so the view can receive onSuccess(null).
                            view.onSuccess(model);
                        }
                    }

                    public void handlePreCheckFailure(InsuranceInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
                        // Tracking needs the message, so a failure without responseInfo is neither
                        // logged nor tracked but still reaches onFailure2.
                        if (responseInfo != null) {
                            Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                            TrackingHelper.trackProductDetail("invest_check", json, productId, responseInfo.getMessage());
                        }
                        view.onFailure2(model);
                    }

                    @Override
                    public void afterResponse() {
                        view.onComplete();
                    }
                });
    }

    /**
     * Builds the dialog from kyc_ab_test_layout and shows it through AlertBuilder. listener gets
     * action 1 from the left button and action 4 from the right one. An empty message or riskLevel
     * returns before anything is built, so listener is never called in that case.
     */
    public void showAbTestDialog(String message, String riskLevel, AlertHelper.AlertActionListener listener) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(riskLevel)) return;
        final AlertBuilder builder = AlertHelper.newBuilder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.kyc_ab_test_layout, null);
        View starLayout = view.findViewById(R.id.star_layout);
        IconFontTextView star = (IconFontTextView) view.findViewById(R.id.star);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_popup_hint_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_popup_hint_2);
        TextView btnLeft = (TextView) view.findViewById(R.id.btn_left);
        TextView btnRight = (TextView) view.findViewById(R.id.btn_right);
        btnLeft.setText("取消");
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                builder.notifyAction(1, true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        btnRight.setText("确认投资");
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                builder.notifyAction(4, true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // "%s" in the message marks where the risk-level stars go
        int i = message.indexOf("%s");
        // Only the first "%s" is used. For "Risk level %s exceeds yours", tv1 gets "Risk level",
        // tv2 gets "exceeds yours", and the star text built from riskLevel sits between them; a
        // second "%s" would stay in tv2 as literal text.
        if (i != -1) {
            String left = message.substring(0, i).trim();
            String right = message.substring(i + "%s".length()).trim();
            star.setText(FinanceUtils.buildStarText(activity, riskLevel));
            tv1.setText(left);
            tv2.setText(right);
            starLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a marker, the whole message goes to tv2, the star row is hidden and tv1 is
            // not set.
            starLayout.setVisibility(View.GONE);
            tv2.setText(message);
        }
        ViewUtils.adjustGravityByLines(tv2);
        builder.setCustomView(view, true).setListener(listener).show();
    }

    /**
     * Requests the account's insurance status. A null json is replaced by an empty object, so here
     * the serializer's instanceof branch always applies.
     */
    public void loadAccountInsuranceStatus(JSONObject json) {
        view.onFinished(false, "");
        json = json == null ? new JSONObject() : json;
        InsuranceApi.getAccountInsuranceStatus(
                UrlBuilder.buildParams(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()),
                new ResponseCallback(activity) {
                    @Override
                    protected boolean beforeOnMappCallback(JsonModel model, ResponseInfo responseInfo) {
                        return checkResultCode((AccountInsuranceStatusModel) model, responseInfo);
                    }


                    @Override
                    public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                        handleFailure((AccountInsuranceStatusModel) model, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                        handleSuccess((AccountInsuranceStatusModel) model, responseInfo);
                    }

                    public void handleSuccess(final AccountInsuranceStatusModel model, ResponseInfo responseInfo) {
                        view.onSuccess(model);
                    }

                    public void handleFailure(AccountInsuranceStatusModel model, ResponseInfo responseInfo) {
                        if (responseInfo != null) {
                            Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                        }
                        view.onFailure2(model);
                    }

                    @Override
                    public void afterResponse() {
                        view.onComplete();
                    }

                    // any code other than "0000" is reported as an empty status
                    protected boolean checkResultCode(final AccountInsuranceStatusModel model, ResponseInfo responseInfo) {
                        // getCode() must be non-null. On a non-"0000" code, the view gets a
                        // freshly constructed model and true is returned at once. For "0000", the
                        // base class decides exactly as if this override were absent.
                        if (!responseInfo.getCode().equals("0000")) {
                            AccountInsuranceStatusModel model1 = new AccountInsuranceStatusModel();
                            view.onSuccess(model1);
                            return true;
                        }
                        return super.beforeOnMappCallback(model, responseInfo);
                    }
                });
    }

    /**
     * Same as fetchInvestDetail with a null context, so the "7111" check never matches and that
     * code takes the normal path.
     */
    public void loadInvestDetail(final JSONObject params, final String productId) {
        fetchInvestDetail(params, productId, null);
    }

    /**
     * Loads the product detail for productId, with params serialized by buildJsonParams. context
     * is read only by the "7111" check and may be null.
     */
    public void fetchInvestDetail(JSONObject params, final String productId, final Context context) {
        view.onFinished(false, "");
        InsuranceApi.getInsuranceInvestDetail(productId,
                UrlBuilder.buildJsonParams(params),
                new ResponseCallback(activity) {
                    @Override
                    protected boolean beforeOnMappCallback(JsonModel model, ResponseInfo responseInfo) {
                        return checkRedirect((InsuranceInvestDetailJsonDataModel) model, responseInfo);
                    }

                    @Override
                    public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                        handleFailure((InsuranceInvestDetailJsonDataModel) model, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                        handleSuccess((InsuranceInvestDetailJsonDataModel) model, responseInfo);
                    }

                    public void handleSuccess(final InsuranceInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                        // Reads model.product.name for the log, so a non-null model is expected to
                        // carry its product.
                        if (model != null) Logger.debug("LuJsonV2", "getInvestDetail==========" + model.product.name);
                        view.onSuccess(model);
                    }

                    public void handleFailure(InsuranceInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                        if (responseInfo != null) {
                            Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                        }
                        view.onFailure2(model);
                    }

                    @Override
                    public void afterResponse() {
                        view.onComplete();
                    }

                    // code "7111" is handed to the activity's response handler
                    protected boolean checkRedirect(final InsuranceInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                        // A null context fails the instanceof test, so the code comparison only
                        // runs when an Activity was passed in.
                        if (context instanceof Activity && responseInfo.getCode().equals("7111")) {
                            // This local shadows the presenter's activity field, so the redirect
                            // handler is built on the caller's context, which may be a different
                            // Activity.
                            Activity activity = (Activity) context;
                            ResponseHandler responseHandler = ResponseHandler.create(activity, 1).handleHttpCode(new MyInsuranceRedirectHandler(activity));
                            // The handler lookup's result becomes the override's return value.
                            return responseHandler.findHandler(responseInfo.getMessage());
                        }
                        // Every other case returns false directly without asking the base class,
                        // unlike the status request's override, which defers to super.
                        return false;
                    }
                }
        );
    }

    /**
     * Submits the address in json. Success goes only to callback, not to view.onSuccess, while
     * failure still goes to view.onFailure2.
     */
    public void submitInvestAddress(final ModelCallback callback, JSONObject json) {
        view.onFinished(false, "");
        InsuranceApi.getInsuranceSubmitAddress(UrlBuilder.buildJsonParams(json), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((InsuranceInvestSubmitAddressJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((InsuranceInvestSubmitAddressJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(final InsuranceInvestSubmitAddressJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) Logger.debug("LuJsonV2", "investSubmitAddress=========");
                callback.onResult(model);
            }

            public void handleFailure(InsuranceInvestSubmitAddressJsonDataModel model, ResponseInfo responseInfo) {
                if (responseInfo != null) {
                    Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                }
                view.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }

    /**
     * Places the investment with productId alone as the request parameters. Unlike most requests,
     * it makes no view.onFinished call first.
     */
    public void invest(final ModelCallback callback, String productId) {
        InsuranceApi.getProductInvest(UrlBuilder.buildParams(productId), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((ProductInvestJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((ProductInvestJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(final ProductInvestJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) Logger.debug("LuJsonV2", "invest=========");
                callback.onResult(model);
                // The phone event is reported with true after the callback has run; the failure
                // path reports it with false.
                EventReporter.reportPhoneEvent(activity, true);
            }

            public void handleFailure(ProductInvestJsonDataModel model, ResponseInfo responseInfo) {
                if (responseInfo != null) {
                    Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                }
                // This failure path is the only place in the file that tests view for null before
                // calling it.
                if (view != null) {
                    view.onFailure2(model);
                }
                EventReporter.reportPhoneEvent(activity, false);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }

    /**
     * Shorthand for fetchInvestSuccessInfo with isFinancialInvest set to true.
     */
    public void fetchInvestSuccess(JSONObject json, String productId, String contractURL) {
        fetchInvestSuccessInfo(json, productId, contractURL, true);
    }

    public void fetchInvestSuccessInfo(JSONObject json, String productId, String contractURL, boolean isFinancialInvest) {
        view.onFinished(false, "");
        // Unlike the other requests, this callback is constructed from LoadingOptions that carry
        // activity and setEnabled(false), rather than from activity directly.
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        options.setEnabled(false);
        if (isFinancialInvest) {
            InsuranceApi.getProductInvestSuccess(
                    UrlBuilder.buildParams(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()),
                    new ResponseCallback(options) {
                        @Override
                        public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                            handleFailure((ProductInvestSuccessJsonDataModel) model, responseInfo);
                        }

                        @Override
                        public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                            handleSuccess((ProductInvestSuccessJsonDataModel) model, responseInfo);
                        }

                        public void handleSuccess(final ProductInvestSuccessJsonDataModel model, ResponseInfo responseInfo) {
                            if (model != null) Logger.debug("LuJsonV2", "getInvestSuccessInfo=========");
                            view.onSuccess(model);
                        }

                        public void handleFailure(ProductInvestSuccessJsonDataModel model, ResponseInfo responseInfo) {
                            if (responseInfo != null) {
                                Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                            }
                            view.onFailure2(model);
                        }

                        @Override
                        public void afterResponse() {
                            view.onComplete();
                        }
                    });

        }
    }

    /**
     * Opens the account for a product, with the five values sent as one JSON body. view.onFinished
     * gets true here, unlike the other requests. Success goes to callback and failure to
     * view.onFailure2.
     */
    public void openLjb(final ModelCallback callback, String productId, String productName, String orderType,
                        String productCategory, String investmentRequestId) {
        view.onFinished(true, "");
        // values are JSON-quoted so that they cannot break the request body
        InvestRequests.loadOpenLjb(UrlBuilder.buildParams(String.format("{\"productId\":%s , \"productName\":%s, " +
                        "\"productType\":%s , \"productCategory\":%s, \"investmentRequestId\":%s}",
                JSONObject.quote(String.valueOf(productId)), JSONObject.quote(String.valueOf(productName)),
                JSONObject.quote(String.valueOf(orderType)), JSONObject.quote(String.valueOf(productCategory)),
                JSONObject.quote(String.valueOf(investmentRequestId)))),
                new ResponseCallback(activity) {
                    @Override
                    public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                        handleFailure((OpenLJBDataModel) model, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                        handleSuccess((OpenLJBDataModel) model, responseInfo);
                    }

                    public void handleSuccess(final OpenLJBDataModel model, ResponseInfo responseInfo) {
                        if (model != null) Logger.debug("LuJsonV2", "openLJB=========");
                        callback.onResult(model);
                    }

                    public void handleFailure(OpenLJBDataModel model, ResponseInfo responseInfo) {
                        if (responseInfo != null) {
                            Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                        }
                        view.onFailure2(model);
                    }

                    @Override
                    public void afterResponse() {
                        view.onComplete();
                    }
                });
    }
}
