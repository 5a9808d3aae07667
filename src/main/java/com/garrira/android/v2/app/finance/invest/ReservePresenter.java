/*
 * Sends reserve, investment, fee and account-opening requests through ReserveRequests and routes
 * each decoded response either to the shared LoadCallback view or to a per-call ModelCallback.
 * Every method follows one pattern: build a parameter string from a JSONObject, a caller-supplied
 * JSONObject or a String.format JSON template, wrap it with UrlBuilder, and pass an anonymous
 * ResponseCallback. That callback's onMappSuccess and onMappFailure cast the JsonModel to the
 * expected model type and hand it to local handleSuccess and handleFailure helpers. Most methods
 * call view.onFinished before the request and view.onComplete in afterResponse;
 * loadCloudRecommendData and computeFee skip both and pass disabled LoadingOptions instead. The
 * view and activity fields are set once in the constructor and shared by every request.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.RecentDealInfoJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.RecentReserveListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCloudDataJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveConfirmJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCreateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveFeeComputeJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.remote.ReserveRequests;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No request bookkeeping is kept here, so results from several calls on one instance all arrive at
 * the same view through the same onSuccess and onFailure2 methods.
 */
public class ReservePresenter {

    /**
     * Receives onFinished before and onComplete after most requests, onSuccess for the methods
     * without a ModelCallback, and onFailure2 for failures in those methods and in checkReserve
     * and openLjb.
     */
    private LoadCallback view;
    /**
     * Handed to each ResponseCallback, either directly or through LoadingOptions.setActivity.
     */
    private Activity activity;

    public ReservePresenter(LoadCallback view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Posts bookingPlanId, bookingPlanType, riskLevel and productId as JSON and delivers a
     * ReserveDetailJsonDataModel to view.onSuccess on success or to view.onFailure2 on failure.
     */
    public void loadReserveDetail(String bookingPlanId, String bookingPlanType, String riskLevel, final String productId) {
        // Issued before the request so that it comes ahead of the onComplete sent from
        // afterResponse.
        view.onFinished(true, "");
        JSONObject jsonObject = new JSONObject();
        try {
            // Only bookingPlanId is defaulted: a null here becomes an empty-string field, while a
            // null bookingPlanType, riskLevel or productId makes org.json's put remove that key,
            // so the body omits it.
            jsonObject.put("bookingPlanId", bookingPlanId == null ? "" : bookingPlanId);
            jsonObject.put("bookingPlanType", bookingPlanType);
            jsonObject.put("riskLevel", riskLevel);
            jsonObject.put("productId", productId);

        } catch (JSONException e) {
            // A JSONException only stops the remaining puts; the request below is still sent with
            // whatever fields were added so far.
            e.printStackTrace();
        }

        // buildJsonParams takes the JSONObject itself, whereas the methods that already hold a
        // string go through buildParams.
        ReserveRequests.loadReserveDetail(UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                // The cast relies on loadReserveDetail producing a ReserveDetailJsonDataModel; any
                // other JsonModel subclass would throw ClassCastException here.
                handleSuccess((ReserveDetailJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((ReserveDetailJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            // Logging is skipped for a null model, but the null is still forwarded to
            // view.onSuccess.
            public void handleSuccess(ReserveDetailJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "getInvestDetail=========");
                }
                view.onSuccess(jsonModel);
            }

            // A null info only skips the log line; jsonModel, null or not, is passed to onFailure2
            // either way.
            public void handleFailure(ReserveDetailJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });
    }

    /**
     * Sends the caller's JSONObject unchanged and reports only a successful
     * ReserveCloudDataJsonDataModel, through numCallback. The view gets neither onFinished nor
     * onComplete, and a failure is logged without calling numCallback at all.
     */
    public void loadCloudRecommendData(final ModelCallback numCallback, JSONObject map) {
        LoadingOptions options = new LoadingOptions();
        // Disabled options replace the bare activity used by most methods; computeFee uses the
        // same setup.
        options.setEnabled(false);
        options.setActivity(activity);

                ReserveRequests.loadReserveCloudData(UrlBuilder.buildJsonParams(map), new ResponseCallback<JsonModel>(
                        options) {
                    @Override
                    public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                        handleSuccess((ReserveCloudDataJsonDataModel) resModel, info);
                    }

                    @Override
                    public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                        handleFailure((ReserveCloudDataJsonDataModel) resModel, info);
                    }

                    // Left empty so the view gets no onComplete for a request that never sent it
                    // onFinished.
                    @Override
                    public void afterResponse() {
                    }

                    public void handleSuccess(ReserveCloudDataJsonDataModel jsonModel, ResponseInfo info) {
                        if (jsonModel != null) {
                            Logger.debug("LuJsonV2", "getCloudRecommendData=========");
                        }
                        numCallback.onResult(jsonModel);
                    }

                    // Only logs, so a caller waiting on numCallback hears nothing when this
                    // request fails.
                    public void handleFailure(ReserveCloudDataJsonDataModel jsonModel, ResponseInfo info) {
                        if (info != null) {
                            Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                        }
                    }
                });
    }

    /**
     * Loads a RecentDealInfoJsonDataModel for sid into view.onSuccess, with maskView attached to
     * the request options. Tapping the mask calls this method again with the same sid and
     * maskView, which sends a fresh request.
     */
    public void loadRecentDealInfo(final String sid, final GarriraMaskView maskView) {
        view.onFinished(true, "");
        LoadingOptions options = new LoadingOptions();
        // Set before each request, including every retry, always with the same sid and maskView
        // captured from this call.
        maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
            @Override
            public void onMaskClick(View mask, GarriraMaskView.MaskViewType viewDataType) {
                loadRecentDealInfo(sid, maskView);
            }
        });
        options.setMaskView(maskView);
        options.setActivity(activity);

        // sid is passed straight to buildParams as the whole parameter string, not wrapped in a
        // JSON object like the formatted parameters further down.
        ReserveRequests.loadRecentDealInfo(UrlBuilder.buildParams(sid), new ResponseCallback<JsonModel>(options) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseInfo info) {
                handleSuccess((RecentDealInfoJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseInfo info) {
                handleFailure((RecentDealInfoJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(RecentDealInfoJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "getRecentDealInfo=========");
                }
                view.onSuccess(jsonModel);
            }

            public void handleFailure(RecentDealInfoJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });
    }

    /**
     * Same retry-on-mask-click flow as loadRecentDealInfo, delivering a
     * RecentReserveListJsonDataModel to view.onSuccess or view.onFailure2.
     */
    public void loadRecentReserveList(final String sid, final GarriraMaskView maskView) {
        view.onFinished(true, "");
        LoadingOptions options = new LoadingOptions();
        maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
            @Override
            public void onMaskClick(View mask, GarriraMaskView.MaskViewType viewDataType) {
                loadRecentReserveList(sid, maskView);
            }
        });
        options.setMaskView(maskView);
        options.setActivity(activity);

        ReserveRequests.loadRecentReserveList(UrlBuilder.buildParams(sid), new ResponseCallback<JsonModel>(options   ) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseInfo info) {
                handleSuccess((RecentReserveListJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseInfo info) {
                handleFailure((RecentReserveListJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(RecentReserveListJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "getRecentReserveList=========");
                }
                view.onSuccess(jsonModel);
            }

            public void handleFailure(RecentReserveListJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });
    }

    /**
     * Sends the caller's JSONObject and splits the outcome: a ReserveCheckJsonDataModel on success
     * goes to numCallback, but a failure goes to view.onFailure2, so the caller has to watch both.
     */
    public void checkReserve(final ModelCallback numCallback, JSONObject map) {
        view.onFinished(true, "");

        ReserveRequests.loadReserveCheck(UrlBuilder.buildJsonParams(map), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((ReserveCheckJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((ReserveCheckJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            // Logs only for a non-null model, yet still passes a null model on to numCallback.
            public void handleSuccess(ReserveCheckJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "reserveCheck=========");
                }
                numCallback.onResult(jsonModel);
            }

            public void handleFailure(ReserveCheckJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });
    }

    /**
     * Posts sid, bookingPlanId, bookingPlanType, amount and productId. As in loadReserveDetail,
     * only bookingPlanId turns null into an empty string, and any other null is dropped from the
     * body. The ReserveConfirmJsonDataModel goes to view.onSuccess or view.onFailure2.
     */
    public void confirmReserve(final String sid, final String amount, String bookingPlanId, String bookingPlanType, String productId) {
        view.onFinished(true, "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", sid);
            jsonObject.put("bookingPlanId", bookingPlanId == null ? "" : bookingPlanId);
            jsonObject.put("bookingPlanType", bookingPlanType);
            jsonObject.put("amount", amount);
            jsonObject.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReserveRequests.loadReserveConfirm(UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseInfo info) {
                handleSuccess((ReserveConfirmJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseInfo info) {
                handleFailure((ReserveConfirmJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(ReserveConfirmJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "getConfirmReserveDetail=========");
                }
                view.onSuccess(jsonModel);
            }

            public void handleFailure(ReserveConfirmJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });
    }

    /**
     * Serialises map to a string with the instrumentation helper's toString and sends it through
     * buildParams instead of buildJsonParams. A ReserveCreateJsonDataModel reaches numCallback on
     * success; a failure is only logged, while afterResponse still calls view.onComplete.
     */
    public void createReserve(final ModelCallback numCallback, JSONObject map) {
        view.onFinished(true, "");

        ReserveRequests.loadReserveCreate(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(map)), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((ReserveCreateJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((ReserveCreateJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(ReserveCreateJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "reserve=========");
                }
                numCallback.onResult(jsonModel);
            }

            public void handleFailure(ReserveCreateJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
            }
        });
    }

    /**
     * Fetches payment data for sid, amount and bookingPlanType, with loading choosing how the view
     * takes part. When loading is true, the view gets onFinished before and onComplete in
     * afterResponse. When it is false, the view is untouched and afterResponse instead calls
     * numCallback with null, in addition to any model that handleSuccess delivers.
     */
    public void loadInvestPayment(final ModelCallback numCallback, final String sid, final String amount, boolean loading, String bookingPlanType) {
        if (loading) {
            // Passes false, unlike every other onFinished call in this class, which passes true.
            view.onFinished(false, "");
        }
        // Arguments are inserted as-is between quotes: sid "12", amount "100.00" and type "1" give
        // {"sid":"12" , "amount":"100.00", "bookingPlanType":"1"}, and a null argument becomes the
        // text null inside the quotes.
        String param = String.format("{\"sid\":\"%s\" , \"amount\":\"%s\", \"bookingPlanType\":\"%s\"}", sid, amount, bookingPlanType);

        ReserveRequests.loadInvestPayment(UrlBuilder.buildParams(param), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseInfo info) {
                handleSuccess((ProductInvestPaymentJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseInfo info) {
                handleFailure((ProductInvestPaymentJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                // loading is read from the enclosing method, which compiles because the parameter
                // is never reassigned and so is effectively final.
                if (loading) {
                    view.onComplete();
                }else{
                    numCallback.onResult(null);
                }
            }

            public void handleSuccess(ProductInvestPaymentJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "getReserveInvestPayment=========");
                }
                numCallback.onResult(jsonModel);
            }

            // Only logs; in loading mode numCallback then gets nothing, and in non-loading mode it
            // gets only the null from afterResponse.
            public void handleFailure(ProductInvestPaymentJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
            }
        });
    }

    /**
     * Serialises the caller's map like createReserve and sends it to loadInvestSuccess. A
     * ProductInvestSuccessJsonDataModel reaches numCallback on success, and failures are only
     * logged.
     */
    public void submitReserve(final ModelCallback numCallback, JSONObject map) {
        view.onFinished(true, "");

        ReserveRequests.loadInvestSuccess(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(map)), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((ProductInvestSuccessJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((ProductInvestSuccessJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(ProductInvestSuccessJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    // Logs the same marker text as createReserve, so the two calls look identical
                    // in the debug log.
                    Logger.debug("LuJsonV2", "reserve=========");
                }
                numCallback.onResult(jsonModel);
            }

            public void handleFailure(ProductInvestSuccessJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
            }
        });
    }

    /**
     * Posts trxSid, planWorkId and orderId with no null defaults, so org.json leaves any null
     * argument out of the body. The ProductInvestDetailJsonDataModel goes to view.onSuccess or
     * view.onFailure2.
     */
    public void loadReserveInvestDetail(String trxSid, String planWorkId, String orderId) {
        view.onFinished(true, "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trxSid", trxSid);
            jsonObject.put("planWorkId", planWorkId);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReserveRequests.loadInvestDetail(UrlBuilder.buildJsonParams(jsonObject), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((ProductInvestDetailJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((ProductInvestDetailJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(ProductInvestDetailJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "getReserveInvestDetail=========");
                }
                view.onSuccess(jsonModel);
            }

            public void handleFailure(ProductInvestDetailJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });
    }

    /**
     * Same shape as submitReserve but sent to loadInvestSuccessResult. Both decode into
     * ProductInvestSuccessJsonDataModel, and neither reports a failure to any callback.
     */
    public void reserveInvest(final ModelCallback numCallback, JSONObject map) {
        view.onFinished(true, "");

        ReserveRequests.loadInvestSuccessResult(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(map)), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((ProductInvestSuccessJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((ProductInvestSuccessJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(ProductInvestSuccessJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "reserveInvest=========");
                }
                numCallback.onResult(jsonModel);
            }

            public void handleFailure(ProductInvestSuccessJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
            }
        });
    }

    /**
     * Requests an LJBOpenDetailJsonDataModel with sid fixed to the empty-string literal rather
     * than a caller value, and delivers it to view.onSuccess or view.onFailure2.
     */
    public void loadOpenLjbInfo() {
        view.onFinished(true, "");

        ReserveRequests.loadLjbOpenDetail(UrlBuilder.buildParams(String.format("{\"sid\":\"%s\"}", "")), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((LJBOpenDetailJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((LJBOpenDetailJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(LJBOpenDetailJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "getOpenLJBInfo=========");
                }
                view.onSuccess(jsonModel);
            }

            public void handleFailure(LJBOpenDetailJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });

    }

    /**
     * Success goes to numCallback as an LJBOpenJsonDataModel and failure goes to view.onFailure2,
     * the same split as checkReserve.
     */
    public void openLjb(final ModelCallback numCallback, String sid) {
        view.onFinished(true, "");

        // The sid argument is sent under the key authId, not sid.
        ReserveRequests.loadLjbOpen(UrlBuilder.buildParams(String.format("{\"authId\":\"%s\"}", sid)), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((LJBOpenJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((LJBOpenJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            public void handleSuccess(LJBOpenJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "openLJB=========");
                }
                numCallback.onResult(jsonModel);
            }

            public void handleFailure(LJBOpenJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onFailure2(jsonModel);
            }
        });
    }

    /**
     * Passes the raw JsonModel to numCallback with no cast, so the caller receives whatever model
     * loadReserveResult produces. A failure is only logged.
     */
    public void openPafAccount(final ModelCallback numCallback, String sid) {
        view.onFinished(true, "");

        ReserveRequests.loadReserveResult(UrlBuilder.buildParams(String.format("{\"sid\":\"%s\"}", sid)), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                // The null check is on resModel itself, because no typed helper wraps it in this
                // method.
                if (resModel != null) {
                    Logger.debug("LuJsonV2", "openPafAccount=========");
                }
                numCallback.onResult(resModel);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }

    /**
     * Runs without touching the view, like loadCloudRecommendData, but reports through numCallback
     * on both paths: the ReserveFeeComputeJsonDataModel on success and null on failure. A null
     * argument therefore means either a failed request or a null success model.
     */
    public void computeFee(final ModelCallback numCallback, String type, String productId, String amount) {
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(activity);
        // type is sent as bookingPlanType and amount as investAmount: type "2", productId "P1" and
        // amount "500" give {"bookingPlanType":"2" , "productId":"P1", "investAmount":"500"}.
        String param = String.format("{\"bookingPlanType\":\"%s\" , \"productId\":\"%s\", \"investAmount\":\"%s\"}", type, productId, amount);

        ReserveRequests.loadReserveFeeCompute(UrlBuilder.buildParams(param), new ResponseCallback<JsonModel>(options) {
            @Override
            public void onMappSuccess(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleSuccess((ReserveFeeComputeJsonDataModel) resModel, info);
            }

            @Override
            public void onMappFailure(JsonModel resModel, ResponseCallback.ResponseInfo info) {
                handleFailure((ReserveFeeComputeJsonDataModel) resModel, info);
            }

            @Override
            public void afterResponse() {
            }

            public void handleSuccess(ReserveFeeComputeJsonDataModel jsonModel, ResponseInfo info) {
                if (jsonModel != null) {
                    Logger.debug("LuJsonV2", "feeCompute=========");
                }
                numCallback.onResult(jsonModel);
            }

            public void handleFailure(ReserveFeeComputeJsonDataModel jsonModel, ResponseInfo info) {
                if (info != null) {
                    Logger.debug("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                // This is the only failure handler in the class that calls numCallback.
                numCallback.onResult(null);
            }
        });
    }
}
