/*
 * Runs the group-investment screens' network calls through GroupInvestApi and hands each reply
 * back to the UI. Each public method builds a parameter string with UrlBuilder.buildParams and
 * passes it to one GroupInvestApi call, with an anonymous ResponseCallback bound to the stored
 * activity. Before sending, most methods call view.onFinished(true, ""); the afterResponse hook
 * then calls view.onComplete. Replies go to view.onSuccess / view.onFailure2 or to a
 * caller-supplied ModelCallback, depending on the method. The view and activity fields are set
 * once in the constructor and shared by every request, so both must be non-null before any method
 * is called.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.CommonInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestKycCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.MyGroupInvestListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.model.TextItemData;
import com.garrira.android.v2.app.finance.remote.GroupInvestApi;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

public class GroupInvestPresenter {

    /**
     * Receives every loading, success, failure and completion notification from all requests
     * started here, including those answered through a ModelCallback.
     */
    private LoadCallback view;
    /**
     * Passed to each ResponseCallback constructor; the presenter itself only stores it.
     */
    private Activity activity;

    public GroupInvestPresenter(LoadCallback view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    // 队列列表
    public void getGroupInvestList(int pageIndex, int pageSize, String height, String width) {
        // Called before the request is sent, so the view hears onFinished(true, "") before any
        // reply callback for this call.
        view.onFinished(true, "");
        // %d is wrapped in quotes, so the page numbers go out as JSON strings: pageIndex 2,
        // pageSize 20, height "100", width "50" gives {"pageIndex":"2" , "pageSize":"20",
        // "height":"100", "width":"50"}.
        GroupInvestApi.getGroupInvestList(UrlBuilder.buildParams(String.format("{\"pageIndex\":\"%d\" , \"pageSize\":\"%d\", \"height\":\"%s\", \"width\":\"%s\"}", pageIndex, pageSize, height, width)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                // The cast assumes GroupInvestApi delivers a GroupInvestListJsonDataModel (or
                // null) for this endpoint; any other JsonModel subtype would throw
                // ClassCastException here.
                handleFailure((GroupInvestListJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((GroupInvestListJsonDataModel) model, responseInfo);
            }

            // The null check only guards the log line; view.onSuccess still receives the model
            // when it is null, so the view must handle a null success result.
            public void handleSuccess(GroupInvestListJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "getGroupInvestList=========");
                }
                view.onSuccess(model);
            }

            // responseInfo is checked only for logging; the possibly null model is forwarded to
            // onFailure2 either way.
            public void handleFailure(GroupInvestListJsonDataModel model, ResponseInfo responseInfo) {
                if (responseInfo != null) {
                    Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                }
                view.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                // Runs for both outcomes of this request, so the view can close whatever state
                // onFinished opened.
                view.onComplete();
            }
        });
    }

    // invest info precheck
    public void investPreCheck(String tradingOrderId) {
        view.onFinished(true, "");
        // The order id is passed to buildParams as is, not wrapped in a JSON object as in the list
        // and detail calls, so callers must supply it in whatever form buildParams expects for
        // this endpoint.
        GroupInvestApi.getGroupInvestPreCheck(UrlBuilder.buildParams(tradingOrderId), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((GroupInvestPreCheckJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((GroupInvestPreCheckJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(GroupInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "investPreCheck=========");
                }
                // The reply goes to the shared view rather than a callback, so the view tells
                // results apart by the model's type.
                view.onSuccess(model);
            }

            public void handleFailure(GroupInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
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

    // 获取队列详情
    public void getGroupInvestDetail(String tradingOrderId, String productCategory) {
        view.onFinished(true, "");
        // ver and source are fixed at "1.0" and "2"; only the order id and category vary, e.g.
        // ("A1", "P") gives {"ver":"1.0" , "source":"2","tradingOrderId":"A1",
        // "productCategory":"P"}.
        GroupInvestApi.getGroupInvestDetail(UrlBuilder.buildParams(String.format("{\"ver\":\"%s\" , \"source\":\"%s\",\"tradingOrderId\":\"%s\", \"productCategory\":\"%s\"}", "1.0", "2", tradingOrderId, productCategory)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((GroupInvestDetailJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((GroupInvestDetailJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(GroupInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "getGroupInvestDetail=========");
                }
                view.onSuccess(model);
            }

            public void handleFailure(GroupInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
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

    // 排队保险检查
    public void checkInsurance(final ModelCallback modelCallback, String tradingOrderId) {
        view.onFinished(true, "");
        // Goes to getGroupInvestKycCheck. Success and failure are split: a success reaches the
        // caller's ModelCallback, a failure reaches the view's onFailure2, so modelCallback is not
        // called when the request fails.
        GroupInvestApi.getGroupInvestKycCheck(UrlBuilder.buildParams(tradingOrderId), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((GroupInvestKycCheckJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((GroupInvestKycCheckJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(GroupInvestKycCheckJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "insuranceCheck=========");
                }
                // Forwards the model even when it is null, so the callback must accept null as a
                // success result.
                modelCallback.onResult(model);
            }

            public void handleFailure(GroupInvestKycCheckJsonDataModel model, ResponseInfo responseInfo) {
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

    // KYC检查
    public void checkKyc(final ModelCallback modelCallback, String tradingOrderId) {
        view.onFinished(true, "");
        // Goes to getProductRisk with the order id wrapped as {"tradingOrderId":"..."}, unlike
        // checkInsurance, which passes the bare id.
        GroupInvestApi.getProductRisk(UrlBuilder.buildParams(String.format("{\"tradingOrderId\":\"%s\"}", tradingOrderId)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((ProductRiskJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((ProductRiskJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(ProductRiskJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "kycCheck=========");
                }
                // Only a non-null model with non-null data and a code of "01", "02" or "03" is
                // passed on; code "02" delivers the model, while code "04", a null code, null data
                // or a null model all deliver null.
                if (model != null && model.data != null) {
                    if ("01".equals(model.data.code)
                            || "02".equals(model.data.code)
                            || "03".equals(model.data.code)) {
                        modelCallback.onResult(model);
                    } else {
                        modelCallback.onResult(null);
                    }
                } else {
                    modelCallback.onResult(null);
                }

            }

            public void handleFailure(ProductRiskJsonDataModel model, ResponseInfo responseInfo) {
                if (responseInfo != null) {
                    Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                }
                // Unlike the other methods, a failure here does not reach view.onFailure2; the
                // caller sees it only as onResult(null), the same value as an unmatched code on
                // success.
                modelCallback.onResult(null);
            }

            @Override
            public void afterResponse() {
                // The view gets onComplete here even though its results went to modelCallback
                // rather than to onSuccess or onFailure2.
                view.onComplete();
            }
        });
    }

    // 查看支付方式
    public void getPaymentType(final ModelCallback modelCallback, String tradingOrderId, final boolean showLoading) {
        // With showLoading false the view is not told about the request at all before it is sent.
        if (showLoading) {
            view.onFinished(true, "");
        }
        GroupInvestApi.getProductInvestPayment(UrlBuilder.buildParams(tradingOrderId), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((ProductInvestPaymentJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((ProductInvestPaymentJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(ProductInvestPaymentJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "getPaymentType=========");
                }
                // The model, null or not, goes to the callback; failures go to the view instead.
                modelCallback.onResult(model);
            }

            public void handleFailure(ProductInvestPaymentJsonDataModel model, ResponseInfo responseInfo) {
                if (responseInfo != null) {
                    Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                }
                view.onFailure2(model);
            }

            @Override
            public void afterResponse() {
                // With showLoading false, onComplete is not sent; the ModelCallback receives
                // onResult(null) from this hook instead, so a caller that passes false can get
                // both the model from handleSuccess and this null, and must tell them apart.
                if (showLoading) {
                    view.onComplete();
                } else {
                    modelCallback.onResult(null);
                }
            }
        });
    }

    // 支付
    public void invest(final ModelCallback modelCallback, String tradingOrderId) {
        view.onFinished(true, "");
        // Same routing as checkInsurance: success to modelCallback, failure to view.onFailure2,
        // completion to view.onComplete.
        GroupInvestApi.getGroupInvest(UrlBuilder.buildParams(tradingOrderId), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((GroupInvestJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((GroupInvestJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(GroupInvestJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "Invest=========");
                }
                // The reply model is forwarded without checking it, so a null model also reaches
                // the callback.
                modelCallback.onResult(model);
            }

            public void handleFailure(GroupInvestJsonDataModel model, ResponseInfo responseInfo) {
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

    // 支付完成
    public void groupInvestApply(String tradingOrderId, String productCategory, String packageId) {
        view.onFinished(true, "");
        // All three values are placed as JSON strings, e.g. ("A1", "P", "K9") gives
        // {"tradingOrderId":"A1", "productCategory":"P", "packageId":"K9"}.
        GroupInvestApi.getGroupInvestSuccess(UrlBuilder.buildParams(String.format("{\"tradingOrderId\":\"%s\", \"productCategory\":\"%s\", \"packageId\":\"%s\"}",tradingOrderId, productCategory, packageId)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((GroupInvestSuccessJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((GroupInvestSuccessJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(GroupInvestSuccessJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "groupInvestApply=========");
                }
                // Reports through the shared view like the list and detail calls, so the view
                // tells this result apart by its model type.
                view.onSuccess(model);
            }

            public void handleFailure(GroupInvestSuccessJsonDataModel model, ResponseInfo responseInfo) {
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

    // 我的队列列表
    public void getMyGroupInvestList(String pageNum) {
        view.onFinished(true, "");
        // The page size is fixed at "15" and pageNum is inserted as the caller's string, so page 3
        // is sent as {"pageNum":"3","pageLimit":"15"}.
        GroupInvestApi.getMyGroupInvestList(UrlBuilder.buildParams(String.format("{\"pageNum\":\"%s\",\"pageLimit\":\"15\"}", pageNum)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                handleFailure((MyGroupInvestListJsonDataModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleSuccess((MyGroupInvestListJsonDataModel) model, responseInfo);
            }

            public void handleSuccess(MyGroupInvestListJsonDataModel model, ResponseInfo responseInfo) {
                if (model != null) {
                    Logger.debug("LuJsonV2", "myGroupInvestList=========");
                }
                // A null model still reaches onSuccess; only the log line is skipped.
                view.onSuccess(model);
            }

            public void handleFailure(MyGroupInvestListJsonDataModel model, ResponseInfo responseInfo) {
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

 // 获取普通投资详情
    public void getCommonInvestDetail(TextItemData data) {
        // A null data argument makes the method return without any view call: no onFinished, no
        // request and no onComplete.
        if(data!=null){
            view.onFinished(true, "");
            // The four text fields map in order: firstText to investmentId, secondText to
            // productCategory, thirdText to productId and fourthText to productCode, so swapping
            // fields in the TextItemData changes which value the server reads as which.
            GroupInvestApi.getCommonInvestDetail(UrlBuilder.buildParams(String.format("{\"investmentId\":\"%s\",\"productCategory\":\"%s\",\"productId\":\"%s\",\"productCode\":\"%s\"}", data.firstText, data.secondText, data.thirdText, data.fourthText)), new ResponseCallback(activity) {
                @Override
                public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                    handleFailure((CommonInvestDetailJsonDataModel) model, responseInfo);
                }
    
                @Override
                public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                    handleSuccess((CommonInvestDetailJsonDataModel) model, responseInfo);
                }
    
                public void handleSuccess(CommonInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                    if (model != null) {
                        Logger.debug("LuJsonV2", "getCommonInvestDetail=========");
                    }
                    // The possibly null CommonInvestDetailJsonDataModel goes to the shared view,
                    // like the other detail reply.
                    view.onSuccess(model);
                }
    
                public void handleFailure(CommonInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                    if (responseInfo != null) {
                        Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
                    }
                    // The view's onFailure2 gets the model as cast above; responseInfo is used
                    // only for the log line.
                    view.onFailure2(model);
                }
    
                @Override
                public void afterResponse() {
                    // Reached only when data was non-null, since the callback exists only inside
                    // that branch.
                    view.onComplete();
                }
            });
        }

    }
}
