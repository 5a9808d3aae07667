/*
 * Opens the detail page for one holding in the user's investment list. openInvestDetail sends the
 * holding's productId to the product-detail API and shows a loading indicator, which afterResponse
 * dismisses. On success it copies category, sub-category and alias from the response into the
 * item, then hands off to dispatchToProductPage. That method looks up a LaunchConfig for the
 * category, takes the first matching branch to build page parameters, and starts
 * RootControllerActivity or the invest-detail route with the resulting bundle. The item passed in
 * is changed in place, so callers see the updated productCategory and type afterwards.
 */
package com.garrira.android.myaccount.investdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.myaccount.model.WebViewParams;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.ProductApi;
import com.garrira.android.v2.app.api.entity.finance.ProductDetailModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ApiFactory;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;

/**
 * Route to correct invest detail page according to <code>productCategory</code>.
 */
public class InvestDetailRouter {

    /**
     * @param type 0 uses startAt/scheduledEndAt, otherwise interestStartAt/endTime
     * @param activity 包含上下文的activity
     * @param item 投资持仓实体
     */
    public static void openInvestDetail(final int type, final Activity activity, final AccountInvestListBusinessModel.DataEntityItem item) {
        // The API proxy uses the JSON converter, so the callback receives a JsonModel that is cast
        // to ProductDetailModel below.
        ProductApi productInvestApi = ApiFactory.create(ProductApi.class, ApiFactory.ConverterType.Json);
        JSONObject params = new JSONObject();
        try {
            // A JSONException here is only printed, so the request is still sent with whatever
            // params holds.
            params.put("productId", item.productInfo.productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request goes out and dismissed in afterResponse, so the two calls stay
        // paired for this activity.
        LoadingHelper.getInstance().show(activity);

        // The params object is serialized to a JSON string and passed through
        // UrlBuilder.buildParams before being sent; the callback is bound to the same activity
        // used for loading and navigation.
        productInvestApi.getProductDetail(UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(params)), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(final JsonModel result, final ResponseCallback.ResponseInfo context) {
                // Both callbacks cast the JsonModel to ProductDetailModel, which relies on
                // getProductDetail yielding that type.
                onProductDetailFailed((ProductDetailModel) result, context);
            }

            @Override
            public void onMappSuccess(final JsonModel result, final ResponseCallback.ResponseInfo context) {
                onProductDetailLoaded((ProductDetailModel) result, context);
            }


            // Runs on success only; a null result ends here with no navigation and no message,
            // though afterResponse still dismisses the loading indicator.
            public void onProductDetailLoaded(final ProductDetailModel result, ResponseCallback.ResponseInfo context) {
                if (result == null) {
                    return;
                }

                // The response's sub-category wins; the item's own value is used only when the
                // response's is empty. Example: response "" and item "80602" give a PageTag built
                // with "80602".
                String productSubCategory = result.subProductCategory;
                if (StringUtils.isEmpty(productSubCategory)
                        && StringUtils.isNotEmpty(item.productInfo.productSubCategory)) {
                    productSubCategory = item.productInfo.productSubCategory;
                }
                // The PageTag is built from salesArea, productType, the chosen sub-category, an
                // empty fourth value and the productId as a string; its getCategory() later feeds
                // several URLs and the js payload.
                LaunchConfig.PageTag ptag = LaunchConfig.PageTag.of(result.salesArea, result.productType, productSubCategory, "", String.valueOf(item.productInfo.productId));

                // Only a non-empty response category overwrites the item, so an empty response
                // keeps the category the list already had.
                if (StringUtils.isNotEmpty(result.productCategory)) {
                    item.productInfo.productCategory = result.productCategory;
                }

                // type is filled from the alias only when the item has none. The P2P branches
                // compare item.productInfo.type to "P2P", so this alias can decide whether those
                // branches match.
                if (StringUtils.isEmpty(item.productInfo.type) && StringUtils.isNotEmpty(result.productCategoryAlias)) {
                    item.productInfo.type = result.productCategoryAlias;
                }
                // Passes the item's category after the merge above, not the raw response field.
                dispatchToProductPage(activity, item.productInfo.productCategory, item, ptag, type);
            }

            // Failure leaves the user on the current screen; nothing runs here beyond
            // afterResponse's dismissal.
            public void onProductDetailFailed(ProductDetailModel model, ResponseCallback.ResponseInfo context) {

            }

            @Override
            public void afterResponse() {
                // The base afterResponse runs first, then the loading indicator shown before the
                // request is dismissed.
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    /**
     * Chooses a page for the category and starts it. Branches are tested in order and only the
     * first match runs, so config flags are checked before any category predicate. The type
     * argument only affects the two date fields in js.
     */
    private static void dispatchToProductPage(Activity activity, String productCategory, AccountInvestListBusinessModel.DataEntityItem item, LaunchConfig.PageTag ptag, int type) {
        // The config is found by category, page tag and the fixed argument "2"; its enableTitle,
        // enableClose, title and description fields steer the routing below.
        LaunchConfig product = ProductRegistry.findProductWithAccount(productCategory, ptag, "2");
        // intercept if screen is not available
        if (product == null || !product.enableTitle) {
            // With no config or enableTitle false, a toast asking the user to view the holding on
            // the website is shown and nothing is opened.
            Toasts.showText("请登录星河理财网站查看");
            return;
        }

        try {
            // The resolved id prefers financialCampaignId. Example: campaign 45 and investmentId
            // 123 give 45; campaign 0 and investmentId 123 give 123. Only js and the first two
            // branch URLs use this value; later branches read item.investmentId directly.
            long investmentId = 0L;
            if (item.financialCampaignId != 0) {
                // prefer financialCampaignId when it is set
                investmentId = item.financialCampaignId;
            } else {
                investmentId = item.investmentId;
            }

            // Shared payload built before branching; it is handed on only by the insurance,
            // RichBaby, P2PPlus, PeopleSafeTaller and default branches. A failing put jumps to the
            // catch below, so no page opens.
            JSONObject js = new JSONObject();
            js.put("id", item.productInfo.productId);
            js.put("productType", item.productInfo.type);
            js.put("investmentId", investmentId);
            js.put("isSupportTransfer", item.transferSwitch);
            js.put("productCategory", productCategory);
            // type 0 takes startAt and scheduledEndAt; any other value takes interestStartAt and
            // endTime.
            js.put("interestStartDate", type == 0 ? item.startAt : item.interestStartAt);
            js.put("endDate", type == 0 ? item.scheduledEndAt : item.endTime);
            js.put("isCanInvestWSQB", item.isCanInvestWSQB);
            js.put("productName", item.productInfo.productName);
            js.put("productCode", item.productInfo.productCode);
            js.put("listProductType", ptag.getCategory());

            // enableClose on the config overrides all category-based routing.
            if (product.enableClose) {
                WebViewParams params = new WebViewParams();
                // Query values are appended as they are, with no encoding. Example: description D,
                // resolved id 45, category C gives D?investmentId=45&productCategory=C&...
                // followed by code, productId, ptag category and sub-category.
                params.webUrl = product.description + "?investmentId=" + investmentId + "&productCategory=" + productCategory +
                        "&productCode=" + item.productInfo.productCode + "&productId=" + item.productInfo.productId
                        + "&productType=" + ptag.getCategory() + "&subProductCategory=" + item.productInfo.productSubCategory;
                params.naviBarTitle = "投资详情";
                params.pageType = "1";
                params.detailFlag = "1";
                // getExtraNew receives the category, the productId as a string, the serialized
                // WebViewParams and the page tag; the bundle it returns is the only data the
                // started activity gets.
                Bundle bl = AccountInvestDetailController.getExtraNew(productCategory, String.valueOf(item.productInfo.productId), params.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);

            } else if ("2".equals(product.getTitle())) {
                // Same URL as the enableClose branch, but it sets a pull-down callback and no
                // detailFlag.
                WebViewParams params = new WebViewParams();
                params.webUrl = product.description + "?investmentId=" + investmentId + "&productCategory=" + productCategory +
                        "&productCode=" + item.productInfo.productCode + "&productId=" + item.productInfo.productId
                        + "&productType=" + ptag.getCategory() + "&subProductCategory=" + item.productInfo.productSubCategory;
                params.naviBarTitle = "投资详情";
                params.pageType = "1";
                params.pullDownCallBack = "LuHooks.WenYingEXiang.pullDownHook";
                Bundle bl = AccountInvestDetailController.getExtraNew(productCategory, String.valueOf(item.productInfo.productId), params.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);

            } else if (FinanceUtils.isLhbType(productCategory)) {
                // The productId goes into the hash route, and getExtraNew is given an empty
                // productId.
                WebViewParams bundle = new WebViewParams();
                bundle.module = "LingHuoBao";
                bundle.backTitle = "返回";
                bundle.webUrl = HybridUpdateManager.getMresUrl() + "/LingHuoBao/index.html#/myProductDetail/" + item
                        .productInfo.productId;
                bundle.naviBarTitle = "投资详情";
                bundle.pullDownCallBack = "LuHooks.LingHuoBao.pullDownHook";
                bundle.pageType = "3";
                bundle.productId = String.valueOf(item.productInfo.productId);
                bundle.productCategory = productCategory;
                Bundle bl = AccountInvestDetailController.getExtraNew(productCategory, "", bundle.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);
            } else if (FinanceUtils.isJijinType(productCategory)) {
                // The URL is a fixed page. The productId travels only in lastPageData, and the
                // bundle is keyed by the JIJIN code instead of the incoming category.
                WebViewParams bundle = new WebViewParams();
                bundle.webUrl = "http://jv.com:8080/hybrid/finance/fundmydetail/finance_fundmydetail.html";
                bundle.naviBarTitle = "";
                bundle.pageType = "0";
                JSONObject detailParams = new JSONObject();
                detailParams.put("productId", item.productInfo.productId);
                bundle.lastPageData = detailParams;
                Bundle bl = AccountInvestDetailController.getExtraNew(ProductCategory.JIJIN.getCode(), "", bundle.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);

            } else if ("C01".equals(productCategory)) {
                WebViewParams bundle = new WebViewParams();
                bundle.module = "PrivateEquity";
                // Sub-category "0" selects FixedIncomeDetail and, below, the white title style;
                // any other value, including null, selects MyProductDetail.
                String jumpPage = "0".equals(item.productInfo.productSubCategory) ? "FixedIncomeDetail" : "MyProductDetail";
                bundle.webUrl = HybridUpdateManager.getMresUrl() + "/PEChannel/index.html#/" + jumpPage;
                bundle.naviBarTitle = "项目详情";
                bundle.pageType = "2";
                bundle.pullDownCallBack = "LuHooks.PEChannel.pullDownHook";
                JSONObject detailParams = new JSONObject();
                detailParams.put("investmentId", item.investmentId);
                detailParams.put("productCategory", productCategory);
                detailParams.put("productId", item.productInfo.productId);
                detailParams.put("subProductCategory", item.productInfo.productSubCategory);
                bundle.lastPageData = detailParams;

                // Built before the title flag is added, so the extra is put into the same bundle
                // the router receives.
                Bundle exra = AccountInvestDetailController.getExtraNew(productCategory, String.valueOf(item.productInfo.productId), bundle.toString(), ptag);
                if ("0".equals(item.productInfo.productSubCategory)) {
                    exra.putBoolean("title_style_white", true);
                }

                // Only this branch requests Intent.FLAG_ACTIVITY_SINGLE_TOP, so an existing
                // RootControllerActivity at the top of the task can be reused instead of a new one
                // being stacked.
                JumpRouter.with(activity).extras(exra).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else if (FinanceUtils.isInsuranceNotCar(productCategory)) {
                WebViewParams params = new WebViewParams();
                params.module = "Insurance";
                params.backTitle = "返回";
                // The page gets the whole js payload as lastPageData, together with its push
                // handler and refresh callback names.
                params.webUrl = HybridUpdateManager.getMresUrl() + "/insurance/my/invest_detail.html";
                params.titleBarFlag = "1";
                params.backButtonFlag = "1";
                params.naviBarTitle = "投资详情";
                params.shareFlag = "0";
                params.pushHandler = "pushToInsuranceDetail";
                params.pullDownCallBack = "pullRefresh";
                params.lastPageData = js;

                Bundle navigatorBundle = AccountInvestDetailController.getExtraNew(productCategory, "", params.toString(), ptag);
                JumpRouter.with(activity).extras(navigatorBundle)
                        .start(RootControllerActivity.class);

            } else if (FinanceUtils.isStepFinance(productCategory)) {
                WebViewParams bundle = new WebViewParams();
                bundle.module = "StepFinance";
                bundle.backTitle = "返回";

                // Sub-category "80602" routes to the StepFinance2 investDetail page; every other
                // value goes to the older mystep page. Both routes end with the productId.
                if ("80602".equals(item.productInfo.productSubCategory)) {
                    bundle.webUrl = HybridUpdateManager.getMresUrl() + "/StepFinance2/index.html#/investDetail/" + item.productInfo.productId;
                } else {
                    bundle.webUrl = HybridUpdateManager.getMresUrl() + "/StepFinance/index.html#/mystep/" + item.productInfo.productId;
                }
                bundle.pageType = "3";
                bundle.pullDownCallBack = "LuHooks.StepFinance.pullDownHook";
                // Keyed by the STEPFINANCE code regardless of the incoming category, but still
                // passes the productId.
                Bundle exra = AccountInvestDetailController.getExtraNew(ProductCategory.STEPFINANCE.getCode(), String.valueOf(item.productInfo.productId),
                        bundle.toString(), ptag);
                JumpRouter.with(activity).extras(exra).start(RootControllerActivity.class);

            } else if (FinanceUtils.isYlxMonetaryFund(productCategory)) {
                WebViewParams params = new WebViewParams();
                params.module = "RichBaby";
                params.backTitle = "返回";
                params.naviBarTitle = "富盈宝宝";
                // Despite its name, productCategoryId holds the productId as a string; the path
                // order is investmentId/category/productId/productCode.
                String productCategoryId = String.valueOf(item.productInfo.productId);
                String productCode = item.productInfo.productCode;
                params.webUrl = HybridUpdateManager.getMresUrl() + "/RichBaby/index.html#/myrichbaby/"
                        + item.investmentId + "/" + productCategory + "/" + productCategoryId + "/" + productCode;
                params.pageType = "2";
                params.pullDownCallBack = "LuHooks.RichBaby.pullDownHook";
                params.lastPageData = js;

                Bundle navigatorBundle = AccountInvestDetailController.getExtraNew(ProductCategory.YLXMONETARYFUND.getCode(), "", params.toString(), ptag);
                JumpRouter.with(activity).extras(navigatorBundle)
                        .start(RootControllerActivity.class);
            } else if ("402".equals(productCategory)) {
                // category 402 opens no detail page
            } else if ("P2P".equals(item.productInfo.type) && FinanceUtils.isAnyiplusType(productCategory)) {
                // Matches only when type is exactly "P2P", which may have come from the alias
                // filled in earlier. The route ends with the page tag category, not the raw
                // product category.
                WebViewParams params = new WebViewParams();
                params.module = "P2PPlus";
                params.backTitle = "返回";
                params.webUrl = HybridUpdateManager.getMresUrl() + "/P2PPlus/index.html#/investDetail/" + item.productInfo.productId + "/" + ptag.getCategory();
                params.naviBarTitle = "投资详情";
                params.pageType = "1";
                params.lastPageData = js;
                params.pullDownCallBack = "LuHooks.P2PPlus.pullDownHook";

                Bundle navigatorBundle = AccountInvestDetailController.getExtraNew(ProductCategory.ANYIPLUS.getCode(), "", params.toString(), ptag);
                JumpRouter.with(activity).extras(navigatorBundle)
                        .start(RootControllerActivity.class);

            } else if (FinanceUtils.isLumoney(productCategory)) {
                WebViewParams params = new WebViewParams();
                params.module = "LUMoney";
                params.backTitle = "返回";
                // The route is investmentId/category; productId and category are also set as
                // separate params fields.
                params.webUrl = HybridUpdateManager.getMresUrl() + "/LUMoney/index.html#/myProductDetail/" + item.investmentId + "/" + productCategory;
                params.naviBarTitle = "LU钱宝";
                params.pullDownCallBack = "LuHooks.LUMoney.pullDownHook";
                params.pageType = "3";

                params.productId = String.valueOf(item.productInfo.productId);
                params.productCategory = productCategory;
                Bundle navigatorBundle = AccountInvestDetailController.getExtraNew(productCategory, "", params.toString(), ptag);
                JumpRouter.with(activity).extras(navigatorBundle)
                        .start(RootControllerActivity.class);
            } else if (FinanceUtils.isTrustDirect(productCategory)) {
                WebViewParams params = new WebViewParams();
                params.module = "TrustDirect";
                params.backTitle = "返回";
                params.pageType = "2";
                params.pullDownCallBack = "LuHooks.TrustDirect.pullDownHook";
                // The route carries only item.investmentId, not the resolved campaign id.
                params.webUrl = HybridUpdateManager.getMresUrl() + "/TrustDirect/index.html#/investDetail/" + item.investmentId;
                params.naviBarTitle = "投资详情";
                params.productId = String.valueOf(item.productInfo.productId);
                params.productCategory = productCategory;

                Bundle bl = AccountInvestDetailController.getExtraNew(productCategory, "", params.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);
            } else if (FinanceUtils.isLc(productCategory)) {
                WebViewParams params = new WebViewParams();
                params.module = "LC";
                params.backTitle = "返回";
                // Same shape as the TrustDirect branch: an investmentId route plus productId and
                // category fields.
                params.webUrl = HybridUpdateManager.getMresUrl() + "/LC/index.html#/investDetail/" + item.investmentId;
                params.naviBarTitle = "投资详情";
                params.productId = String.valueOf(item.productInfo.productId);
                params.productCategory = productCategory;
                params.pageType = "3";
                params.pullDownCallBack = "LuHooks.LC.pullDownHook";

                Bundle bl = AccountInvestDetailController.getExtraNew(productCategory, "", params.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);

            } else if ("P2P".equals(item.productInfo.type) && (FinanceUtils.isAnyidai2Type(productCategory)
                    || FinanceUtils.isAnyidaiType(productCategory))) {
                // Reached only when no earlier predicate matched the category and type is "P2P";
                // both loan-type checks share this one page.
                WebViewParams params = new WebViewParams();
                params.module = "WenYingAnE";
                params.backTitle = "返回";
                params.webUrl = HybridUpdateManager.getMresUrl() + "/WenYingAnE/index.html#/investmentDetail/" + item.investmentId + "/" +
                        ptag.getCategory();
                params.naviBarTitle = "投资详情";
                params.productId = String.valueOf(item.productInfo.productId);
                params.productCategory = productCategory;
                params.pageType = "1";
                params.pullDownCallBack = "LuHooks.WenYingAnE.pullDownHook";

                Bundle bl = AccountInvestDetailController.getExtraNew(productCategory, "", params.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);

            } else if (FinanceUtils.isFuyingType(productCategory)) {
                WebViewParams params = new WebViewParams();
                params.module = "PeopleSafeTaller";
                params.productId = String.valueOf(item.productInfo.productId);
                params.productCategory = productCategory;
                params.backTitle = "返回";
                params.naviBarTitle = "投资详情";
                params.pageType = "2";
                params.pullDownCallBack = "LuHooks.PeopleSafeTaller.pullDownHook";
                params.lastPageData = js;
                String productId = String.valueOf(item.productInfo.productId);
                String productCode = item.productInfo.productCode;
                // The path order is investmentId/category/productId/productCode, and the page also
                // receives the js payload.
                params.webUrl = HybridUpdateManager.getMresUrl() + "/PeopleSafeTaller/index.html#/myPeopleSafeTaller/" + item.investmentId + "/" + productCategory + "/" + productId + "/" + productCode;

                Bundle bl = AccountInvestDetailController.getExtraNew(productCategory, "", params.toString(), ptag);
                JumpRouter.with(activity).extras(bl)
                        .start(RootControllerActivity.class);
            } else if (FinanceUtils.isBrokerage(productCategory)) {
                WebViewParams params = new WebViewParams();
                // String.format fills the three %s slots in order: investmentId, productId,
                // category.
                params.webUrl = String.format("https://m.finance.example/m-h5/investment/brokerage#/myDetail?investmentId=%s&productId=%s&productCategory=%s",
                        item.investmentId, item.productInfo.productId, productCategory);
                params.naviBarTitle = "投资详情";
                params.pageType = "1";
                params.detailFlag = "1";
                Bundle bundle = AccountInvestDetailController.getExtraNew(productCategory, String.valueOf(item.productInfo.productId), params.toString(), ptag);
                JumpRouter.with(activity).extras(bundle).start(RootControllerActivity.class);
            } else if (FinanceUtils.isTrustFinance(productCategory)) {
                // Opens the config's description directly as the URL, with no holding data added.
                JumpRouter.openUrl(activity, product.description);
            } else {
                // Fallback for every category not matched above: a local webapp page with js
                // serialized into jsonData, stored under LAST_PAGE_DATA.
                H5PageData pageData = new H5PageData();
                pageData.url = HybridUpdateManager.getLocalWebappUrl() + "/app/z/myaccount_investment_detail.html";
                pageData.title = "投资详情";
                pageData.pageFlag = "1";
                pageData.backTitle = "返回";
                pageData.jsonData = NBSJSONObjectInstrumentation.toString(js);
                Bundle bl = new Bundle();
                bl.putSerializable("LAST_PAGE_DATA", pageData);
                RouteFacade.goInvestDetail(activity, bl);
            }
        } catch (Exception e) {
            // Any exception from building the payload or starting a page is printed and swallowed,
            // so the user stays on the current screen with no message.
            e.printStackTrace();
        }
    }

}
