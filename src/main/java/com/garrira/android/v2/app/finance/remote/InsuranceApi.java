/*
 * Static facade for the insurance requests and for turning the user's policy list into displayable
 * items. Several methods call InsuranceComponent.isInsuranceApiEnabled() on each call and pick
 * either the InsuranceServiceApi interface or the older InsuranceApi interface. The other methods
 * always use InsuranceApi. loadMyInsuranceList builds the query JSON from a list type, then wraps
 * the caller's RequestCallback in a ResponseCallback. That callback turns the MyInsuranceListModel
 * into a ProductSection through toInsuranceItems. The list type (0, 1 or 2) is shared by
 * requestTypeFor, titleFor and the mapping switch, so those three must stay in step. The pre-check
 * and invest-submit calls read productCategory and salesArea from the JSON held under the "params"
 * key and join them into a "category$$area" key for the request.
 */
package com.garrira.android.v2.app.finance.remote;

import android.app.Activity;
import android.text.TextUtils;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.AccountInsuranceStatusModel;
import com.garrira.android.v2.app.api.entity.insurance.FinanceInsuranceDetailPathModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceBannerListModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceContinuePayUrlModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestSubmitAddressJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.MyInsuranceListModel;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.finance.model.InsuranceItem;
import com.garrira.android.v2.app.finance.model.InsuranceProductListModel;
import com.garrira.android.v2.app.finance.model.ProductSection;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.insurance.InsuranceComponent;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceApi {

    /**
     * Routes by the component flag. The two interfaces use differently named detail endpoints.
     */
    public static void getInsuranceDetailPath(Map<String, String> params, ResponseCallback<FinanceInsuranceDetailPathModel> handler) {
        if (InsuranceComponent.isInsuranceApiEnabled()) {
            com.garrira.android.v2.app.api.InsuranceServiceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            api.getFinanceInsuranceDetail(params, handler);
        } else {
            com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
            api.getFinanceInsuranceDetailPath(params, handler);
        }
    }

    /**
     * Same flag routing. When the flag is on, the call goes to the service interface's private
     * continue-pay endpoint.
     */
    public static void getInsuranceContinuePayUrl(Map<String, String> params, ResponseCallback<InsuranceContinuePayUrlModel> handler) {
        if (InsuranceComponent.isInsuranceApiEnabled()) {
            com.garrira.android.v2.app.api.InsuranceServiceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            api.getInsuranceContinuePayUrlPrivate(params, handler);
        } else {
            com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
            api.getInsuranceContinuePayUrl(params, handler);
        }
    }

    /**
     * The type is final because the anonymous handler uses it again to map the response.
     */
    public static void loadMyInsuranceList(Activity activity, final int type, int pageIndex, final RequestCallback<ProductSection> callback) {
        JSONObject loadJson = new JSONObject();
        {
            // If put throws, the exception is only printed and the request still goes out with the
            // fields added so far.
            try {
                loadJson.put("pageNum", String.valueOf(pageIndex));
                loadJson.put("assetType", "GUARANTEE_INSURANCE");
                loadJson.put("filter", "ALL");//全部
                // Type 0 sends ONGOING, 1 sends APPLY, 2 sends FINISH, and any other value falls
                // back to APPLY.
                loadJson.put("requestType", requestTypeFor(type));
                loadJson.put("sortType", "desc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Adapts the network callback to the caller's RequestCallback; the caller never sees the
        // raw model.
        ResponseCallback<MyInsuranceListModel> handler = new ResponseCallback<MyInsuranceListModel>(activity) {

            @Override
            public void onMappSuccess(MyInsuranceListModel model, ResponseCallback.ResponseInfo responseInfo) {
                bindSuccess(model, responseInfo);
            }

            // Maps the model with the same list type that chose requestType, then hands the
            // section and response info on.
            public void bindSuccess(MyInsuranceListModel model, ResponseCallback.ResponseInfo responseInfo) {
                ProductSection section = toInsuranceItems(model, type);
                callback.onSuccess(section, responseInfo);
            }

            @Override
            public void onMappFailure(MyInsuranceListModel model, ResponseCallback.ResponseInfo responseInfo) {
                bindFailure(model, responseInfo);
            }

            // On failure only the response info reaches the caller; the model is dropped.
            public void bindFailure(MyInsuranceListModel model, ResponseCallback.ResponseInfo responseInfo) {
                callback.onFailure(responseInfo);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                callback.onStart();
            }

        };
        // Both branches send the same parameter map and differ only in interface and endpoint
        // name.
        if (InsuranceComponent.isInsuranceApiEnabled()) {
            com.garrira.android.v2.app.api.InsuranceServiceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            // The query JSON is turned into a string and then into the parameter map.
            Map<String, String> paramsMap = UrlBuilder.buildParams(!(loadJson instanceof JSONObject)?loadJson.toString():NBSJSONObjectInstrumentation.toString(loadJson));
            api.getMyInsuranceListPrivate(paramsMap, handler);
        } else {
            com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
            Map<String, String> paramsMap = UrlBuilder.buildParams(!(loadJson instanceof JSONObject)?loadJson.toString():NBSJSONObjectInstrumentation.toString(loadJson));
            api.getMyInsuranceList(paramsMap, handler);
        }
    }

    /**
     * A null model, data or pagination gives an empty section with default page fields.
     */
    private static ProductSection toInsuranceItems(MyInsuranceListModel model, int listType) {
        ProductSection section = new ProductSection();
        if (model != null && model.data != null && model.data.paginationGson != null) {
            section.pageIndex = model.data.paginationGson.currentPage;
            // pageCount takes the pagination's nextPage value.
            section.pageCount = model.data.paginationGson.nextPage;
            // Every item gets the shared fields first. Only list types 0, 1 and 2 then get their
            // type-specific fields and are added.
            for (MyInsuranceListModel.DataEntityItem item : model.data.paginationGson.data) {
                final InsuranceItem baseItem = new InsuranceItem();
                // The title text depends only on the list type: "保障期限" for 0 and 2, "申请时间"
                // otherwise.
                baseItem.dateTitle = titleFor(listType);
                baseItem.statusCode = listType;
                baseItem.amount = item.investmentAmount;
                baseItem.detailUrl = item.ongoingDetailUrl;
                baseItem.investId = item.investmentId;
                baseItem.policyNo = item.policyNo;
                // Without productInfo, productId stays unset on the item.
                if (item.productInfo != null) {
                    baseItem.productId = item.productInfo.productId;
                }

                switch (listType) {
                    // For type 0, the name and category come from the nested productInfo, and the
                    // row is clickable with a right arrow.
                    case 0: {
                        if (item.productInfo != null) {
                            baseItem.title = item.productInfo.productName;
                            baseItem.insuranceType = baseItem.productCategory = item.productInfo.productCategory;
                        }
                        baseItem.showRightIcon = baseItem.clickable = true;
                        // The period is shown as start + "至" + end. A missing end becomes the text
                        // "null".
                        baseItem.date = item.orderStartAt + "至" + item.orderEndAt;
                        baseItem.status = item.orderStatusDisplay;
                        break;
                    }
                    // For type 1, applications are not clickable; the row shows the apply time and
                    // the proposal number.
                    case 1: {
                        baseItem.title = item.productName;
                        baseItem.showRightIcon = baseItem.clickable = false;
                        baseItem.date = item.applyTime;
                        baseItem.insuranceType = baseItem.productCategory = item.insuranceType;
                        baseItem.status = item.statusDesc;
                        baseItem.proposalNo = item.proposalNo;
                        // Only the first action decides whether payment can continue; with no
                        // actions canContinuePay keeps its default.
                        if(item.actions != null && item.actions.size() > 0) {
                            baseItem.canContinuePay = item.actions.get(0).isCan;
                        }
                        break;
                    }
                    // For type 2, the row is clickable, and the remark is shown as the status.
                    case 2: {
                        baseItem.title = item.productName;
                        baseItem.showRightIcon = baseItem.clickable = true;
                        baseItem.date = item.orderStartAt + "至" + item.orderEndAt;
                        baseItem.insuranceType = baseItem.productCategory = item.productCategory;
                        baseItem.status = item.remark;
                        break;
                    }
                    // Any other list type skips the item, so the section ends up with no items but
                    // keeps its page fields.
                    default:
                        continue;
                }
                section.items.add(baseItem);
            }
        }
        return section;
    }

    /**
     * Maps a list type to the request filter; unknown values are treated like 1.
     */
    public static String requestTypeFor(int listType) {
        String type = null;
        switch (listType) {
            case 1:
                type = "APPLY";//申请中
                break;
            case 0:
                type = "ONGOING";//进行中
                break;
            case 2:
                type = "FINISH";//已结束
                break;
            default:
                type = "APPLY";
                break;
        }
        return type;
    }

    /**
     * Gives the date caption for the list type; unknown values are treated like 1.
     */
    public static String titleFor(int listType) {
        String tip;
        switch (listType) {
            case 1:
                tip = "申请时间";
                break;
            case 0:
                tip = "保障期限";
                break;
            case 2:
                tip = "保障期限";
                break;
            default:
                tip = "申请时间";
                break;
        }
        return tip;
    }

    /**
     * Same flag routing; when the flag is on, the public banner endpoint is used.
     */
    public static void getInsuranceBanners(Map<String, String> params, ResponseCallback<InsuranceBannerListModel> handler) {
        if (InsuranceComponent.isInsuranceApiEnabled()) {
            com.garrira.android.v2.app.api.InsuranceServiceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceServiceApi.class, ApiClient.ResponseType.Json);
            api.getInsuranceBannersPublic(params, handler);
        } else {
            com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
            api.getInsuranceBanners(params, handler);
        }
    }

    public static void getInsuranceProductList(Map<String, String> params, ResponseCallback<InsuranceProductListModel> handler) {
        // A null map or an empty "params" entry returns without a request and without calling the
        // handler.
        if (params == null) return;
        String jsonStr = params.get("params");
        if (!StringUtils.isNotEmpty(jsonStr)) return;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(jsonStr);
            // The listType inside the JSON is passed as its own argument, next to the full map. A
            // missing key gives an empty string.
            String listType = json.optString("listType");
            if (InsuranceComponent.isInsuranceApiEnabled()) {
                com.garrira.android.v2.app.api.InsuranceServiceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceServiceApi.class, ApiClient.ResponseType.Json);
                api.getInsuranceProductListPublic(listType, params, handler);
            } else {
                com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
                api.getInsuranceProductList(listType, params, handler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always uses InsuranceApi. A null map sends nothing and the handler gets no call.
     */
    public static void getAccountInsuranceStatus(Map<String, String> params, ResponseCallback<AccountInsuranceStatusModel> handler) {
        com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
        if (params != null) {
            // Any exception thrown while sending is caught and printed.
            try {
                api.getAccountInsuranceStatus(params, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always uses InsuranceApi. The category key is built from the JSON under "params" before the
     * request.
     */
    public static void getInsuranceInvestPreCheck(Map<String, String> params, ResponseCallback<InsuranceInvestPreCheckJsonDataModel> handler) {
        com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
        if (params != null) {
            try {
                // A JSONException skips the request, so the handler is never called.
                JSONObject json = NBSJSONObjectInstrumentation.init(params.get("params"));
                String productCategory = json.optString("productCategory");
                String salesArea = json.optString("salesArea");
                // Turns the category and area into the key the endpoint takes as its first
                // argument. For example, "A" with area "B" gives "A$$B".
                productCategory = buildPrivateInsuranceCategory(productCategory, salesArea);
                api.getInsurancePreCheck(productCategory, params, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拼接productCategory和salesArea，结果为productCategory$$salesArea;
     * 当或者salesArea为空或者salesArea字符串值问“null”时，仅需返回productCategory
     */
    private static String buildPrivateInsuranceCategory(String productCategory, String salesArea) {
        // An empty or null category is returned as it is, without the area.
        if (TextUtils.isEmpty(productCategory)) {
            return productCategory;
        }
        // An area that is empty or the literal text "null" is left off. For example, "A" with
        // "null" gives "A".
        if (TextUtils.isEmpty(salesArea) || "null".equals(salesArea)) {
            return productCategory;
        } else {
            String categorySpliter = "$$";
            return productCategory + categorySpliter + salesArea;
        }
    }

    /**
     * The category is used exactly as the caller gives it; it is not derived from the params.
     */
    public static void getInsuranceInvestDetail(String productCategory, Map<String, String> params, ResponseCallback<InsuranceInvestDetailJsonDataModel> handler) {
        com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
        api.getInsuranceInvestDetail(productCategory, params, handler);
    }

    /**
     * Sends the caller's map as is; the result arrives as an
     * InsuranceInvestSubmitAddressJsonDataModel.
     */
    public static void getInsuranceSubmitAddress(Map<String, String> params, ResponseCallback<InsuranceInvestSubmitAddressJsonDataModel> handler) {
        com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
        api.getInsuranceSubmitAddress(params, handler);
    }

    /**
     * Unlike the pre-check, this sends the request even when the category key ends up empty.
     */
    public static void getProductInvest(Map<String, String> params, ResponseCallback<ProductInvestJsonDataModel> handler) {
        com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
        String productCategory = productCategoryKey(params);
        api.submitInsuranceInvest(productCategory, params, handler);
    }

    /**
     * Gives the same joined key as buildPrivateInsuranceCategory, but starts from "" and returns
     * "" for null params or JSON that fails to parse.
     */
    private static String productCategoryKey(Map<String, String> params) {
        String productCategory = "";
        if (params != null) {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(params.get("params"));
                productCategory = json.optString("productCategory");
                String salesArea = json.optString("salesArea");
                // Joins only when both parts are non-empty and the area is not "null". For
                // example, "A" and "B" give "A$$B", while "A" and "" give "A".
                if(StringUtils.isNotEmpty(productCategory) && StringUtils.isNotEmpty(salesArea) && !"null".equals(salesArea)) {
                    productCategory = productCategory +"$$"+salesArea;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return productCategory;
    }

    /**
     * Always uses InsuranceApi, whatever the component flag says.
     */
    public static void getProductInvestSuccess(Map<String, String> params, ResponseCallback<ProductInvestSuccessJsonDataModel> handler) {
        com.garrira.android.v2.app.api.InsuranceApi api = ApiClient.requestAs(com.garrira.android.v2.app.api.InsuranceApi.class, ApiClient.ResponseType.Json);
        api.getProductInvestSuccess(params, handler);
    }

}
