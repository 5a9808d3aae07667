/*
 * Opens a product detail from a jump URL by first asking the server about the product.
 * createBundle only copies URL parameters into fields and returns null. open ignores its Bundle
 * and calls loadProduct, which sends a request built from those fields. The response callback then
 * leads to a login flow, a chain of action tags or an error alert. The callback reads the fields
 * when it runs, so createBundle must run before open, and a new loadProduct cancels any callback
 * still pending.
 */
package com.garrira.android.common.jump.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.ProductDetailNavigator;
import com.garrira.android.v2.app.finance.util.UpdateManager2;
import com.garrira.android.v2.app.other.request.KeyRequests;
import com.garrira.android.v2.app.action.ActionTag;
import com.garrira.android.v2.app.action.ProductDetail;
import com.garrira.android.v2.app.action.ProductParams;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 产品详情跳转
 */
public class ProductDetailJumpHandler extends JumpHandler {

    /**
     * Filled by createBundle and read both when the request is built and when the response
     * arrives.
     */
    private ProductParams productParams = new ProductParams();
    /**
     * The pending callback, kept so that a new load can cancel it.
     */
    private ResponseCallback request;
    private String popCurrentView;
    private String h5Params;

    @Override
    public Bundle createBundle(ParsedUrl uri) {
        HashMap<String, String> params = uri.params;
        // A fresh object on each call, so values from an earlier URL are not carried over; missing
        // keys leave fields null.
        productParams = new ProductParams();
        productParams.from = params.get("from");
        productParams.productId = params.get("productid");
        productParams.promoType = params.get("promoType");
        popCurrentView = params.get("popcurrentview");
        h5Params = params.get("h5params");
        // prepare swaps this null for an empty Bundle.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        loadProduct();
    }

    protected void loadProduct() {
        // The response is handled against the activity on top when loading starts, not the context
        // passed to open. If that activity is null or finishing when the response arrives, the
        // callback does nothing, not even dismissing the loading indicator.
        final Activity activity = GarriraApplication.topActivity;
        // Drops any earlier pending callback, as when a login retry runs loadProduct again, before
        // a new one is made.
        if (request != null) {
            request.cancel();
            request = null;
        }

        LoadingHelper.getInstance().show(activity);

        request = new ResponseCallback() {
            @Override
            public void callback(String url, String responseBody, NetResponse ex) {
                if (activity != null && !activity.isFinishing()) {

                    LoadingHelper.getInstance().dismiss(activity);

                    String errorMessage = "";
                    String rawXml = responseBody;
                    boolean success = false;

                    // Success needs the transport check to pass and handleJsonResponse to return
                    // zero or more. The URL is passed only when ex is non-null; otherwise an empty
                    // string goes in.
                    if (HttpErrorHandler.handleResponse(activity, ex, false)) {
                        success = HttpErrorHandler.handleJsonResponse(activity, rawXml, true, ex == null ? "" : url) > -1;
                        if (success) {
                            try {
                                JSONObject json = NBSJSONObjectInstrumentation.init(rawXml);
                                // optString turns each missing key into an empty string.
                                JSONObject resultObj = json.optJSONObject("result");
                                ProductDetail productDetail = new ProductDetail();
                                productDetail.productStatus = resultObj.optString("productStatus");
                                productDetail.subProductStatus = resultObj.optString("subProductStatus");
                                productDetail.tradingMode = resultObj.optString("tradingMode");
                                productDetail.productCategory = resultObj.optString("productCategory");
                                productDetail.productType = resultObj.optString("productType");
                                productDetail.salesArea = resultObj.optString("salesArea");
                                // Derived from category, type and trading mode rather than read
                                // from the response.
                                productDetail.requestTypeCode = FinanceUtils.getRequestTypeCode(productDetail.productCategory, productDetail.productType, productDetail.tradingMode);
                                productDetail.subProductCategory = resultObj.optString("subProductCategory");
                                productDetail.skuCode = resultObj.optString("skuCode");
                                productDetail.popCurrentView = popCurrentView;
                                productDetail.h5Params = h5Params;

                                // The UNAUTHORIZED status goes to the login-or-alert branch, and
                                // every other status goes through the launch configuration.
                                if ("UNAUTHORIZED".equals(productDetail.productStatus)) {
                                    handleUnauthorized(activity, productDetail);
                                } else {
                                    handleProductInfo(productDetail, activity);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after either branch, even when parsing threw, and the return
                            // skips the error alert below.
                            finishIfNeeded(activity);
                            return;
                        } else {
                            // Reached only when the response was parsed as a failure; when the
                            // transport check fails, errorMessage stays empty.
                            errorMessage = HttpErrorHandler.parseMessage(rawXml);
                        }
                    }

                    // The condition reduces to "message empty or without a |". A message
                    // containing "|" gets no alert from this handler, and the activity is not
                    // finished.
                    if(StringUtils.isEmpty(errorMessage) ||
                            (!StringUtils.isEmpty(errorMessage) && !errorMessage.contains("|"))) {
                        AlertHelper.newBuilder(activity)
                                .setMessage(activity.getResources().getString(R.string.push_fail_to_finance_detail))
                                .setButtons("确定")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder alertBuilder, int id) {
                                        // Closing only happens once the user confirms the alert.
                                        finishIfNeeded(activity);
                                    }
                                }).show();
                    }
                }
            }
        };

        // The body is a single-quoted JSON-like string. String.format writes a null productId or
        // from as the text "null".
        KeyRequests.fetchByKeyWithFields(UrlBuilder.buildScopedUrl(false, UrlBuilder.codeM4100), UrlBuilder.buildRequestParams(UrlBuilder.codeM4100,
                String.format("{'productId':'%s','from':'%s'}", productParams.productId, productParams.from)), request);
    }

    /**
     * 处理产品请求信息
     */
    private void handleProductInfo(ProductDetail productDetail, Activity activity) throws Exception {
        // isSupportProduct returns a pair of a Boolean support flag and a LaunchConfig, and both
        // are cast here.
        Pair pair = FinanceAppFacade.isSupportProduct(productDetail.productCategory,
                LaunchConfig.PageTag.of(productDetail.salesArea, productDetail.productType, productDetail.subProductCategory,
                        productParams.promoType, productParams.productId));
        if ((Boolean) pair.first) {
            ActionTag actionTag = null;
            LaunchConfig launchConfig = (LaunchConfig) pair.second;
            // With no tags, the default ProductDetailNavigator runs alone.
            if (launchConfig.tags == null) {
                actionTag = new ProductDetailNavigator();
            } else {
                // 赋值next操作标签
                int tagSize = launchConfig.tags.size();
                // Links each tag to the one after it, and execution starts from the first. With
                // tags A, B and C this sets A to B and B to C, and C gets no next.
                if (tagSize > 1) {
                    for (int i = 0; i < tagSize; ++i) {
                        if (i == tagSize - 1) {
                            continue;
                        }
                        launchConfig.tags.get(i).setNext(launchConfig.tags.get(i + 1));
                    }
                }

                actionTag = launchConfig.tags.get(0);
            }

            actionTag.execute(activity, productDetail, productParams, null);
        } else {
            // Unsupported products only get the update prompt; finishIfNeeded still runs in the
            // callback afterwards.
            UpdateManager2.getInstance().showUnsupportedAlert(false);
        }
    }

    private void handleUnauthorized(Activity activity, ProductDetail productDetail) {
        if (productDetail != null) {
            // Any subProductStatus other than "9997" only shows the unauthorized alert, while
            // "9997" opens the login page instead.
            if (!"9997".equals(productDetail.subProductStatus)) {
                // 非未登陆
                AlertHelper.newBuilder(activity)
                        .setMessage(activity.getResources().getString(R.string.push_unauthorized))
                        .setButtons("确定")
                        .show();
            } else {
                Bundle bundle = new Bundle();
                // Marks the login page as opened from this jump.
                bundle.putBoolean("isFromPushJump", true);
                LoginNavigator.openLoginPageWithArgs(activity, bundle, new LoginStateListener() {
                    @Override
                    public void onLoginResult(LoginResult result) {
                        switch (result.resultCode) {
                            // Result code 1 runs loadProduct again with the same productParams, so
                            // a successful login retries the request. Other codes end the jump
                            // silently.
                            case 1:
                                loadProduct();
                                break;
                            default:
                        }
                    }

                    @Override
                    public String getPageName() {
                        return ProductDetailJumpHandler.class.getName();
                    }
                });
            }
        }
    }

    private void finishIfNeeded(Activity activity) {
        // Only jumps whose from value equals "linghuobaoTips" close the activity; all others leave
        // it open.
        if (activity != null && "linghuobaoTips".equals(productParams.from)) {
            activity.finish();
        }
    }
}
