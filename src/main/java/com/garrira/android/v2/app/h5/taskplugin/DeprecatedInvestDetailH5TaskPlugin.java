/*
 * Handles JavaScript calls from a deprecated investment detail page: button and detail requests
 * are forwarded to the page's UI plugin or open new screens, while transfer and cancel requests go
 * through sendGetDataService. That method posts a request code plus an investment id to one
 * service endpoint. On success it branches on the same code to open a transfer screen, confirm a
 * cancel, report success or open a follow-up page. Fields carry state between calls:
 * mtInvestmentId from transferRequest is injected into later result pages, productCode from
 * transferCancelRequest appears in the cancel prompt, and autoInvestBiz from the contract call is
 * consulted by handleOnBackToTarget.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.invest.AutoInvestController;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedInvestDetailH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.TransferInfoH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.WenYingDetailH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.HttpCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;

import org.json.JSONException;
import org.json.JSONObject;

import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

public class DeprecatedInvestDetailH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {
    /**
     * Holds at most one request's callback; starting a new request cancels and replaces the
     * previous one.
     */
    private HttpCallback mHttpCallback;
    /**
     * Set by transferRequest, copied into the result JSON by processTransferRequestForCH and
     * processBxtRequest, and reset to 0 after a successful M3044 cancel.
     */
    private long mtInvestmentId;
    /**
     * Used only in the M3006 confirmation message; transferCancelRequestForCh does not update it.
     */
    private String productCode;
    /**
     * Stays null until auto_invest_wsqb_contract runs; until then handleOnBackToTarget always
     * returns false.
     */
    private AutoInvestController autoInvestBiz;

    public DeprecatedInvestDetailH5TaskPlugin(DeprecatedH5Fragment fragmentVC) {
        super(fragmentVC);
    }

    @JsMethodName(value = "transfer_button")
    public void transferButton(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof DeprecatedInvestDetailH5UiPlugin)
            ((DeprecatedInvestDetailH5UiPlugin)getTaskVC().getH5UiPlugin()).taskTransferButton(data);
    }

    @JsMethodName(value = "remove_transfer_button")
    public void removeTransferButton(JSONObject data) {
        if(getTaskVC().getH5UiPlugin() instanceof DeprecatedInvestDetailH5UiPlugin)
            ((DeprecatedInvestDetailH5UiPlugin)getTaskVC().getH5UiPlugin()).taskRemoveTransferButton(data);
    }

    @JsMethodName(value = "transfer_cancel_request")
    public void transferCancelRequest(JSONObject data) {
        // optLong gives 0 and optString gives "" for missing keys, so the request is still sent,
        // with investment id 0.
        long investmentId = data.optLong("investmentId");
        String name = data.optString("investmentName");
        productCode = data.optString("productCode");
        sendGetDataService("M3006", investmentId, name);
    }

    @JsMethodName(value = "each_period_detail")
    public void eachPeriodDetail(JSONObject data) {
        // Opens a new DeprecatedH5Fragment with the payload, paired with the
        // WenYingDetailH5UiPlugin UI plugin.
        getTaskVC().openFragment(data, new DeprecatedH5Fragment(), WenYingDetailH5UiPlugin.class);
    }

    @JsMethodName(value = "push_product_detail")
    public void pushProductDetail(JSONObject data) {
        // Unlike the same-named handler in AccountInvestDetailBaseH5TaskPlugin, this always uses
        // the bundle launch, with the payload as JSON text under "InvestItem".
        Bundle data2 = new Bundle();
        data2.putString("InvestItem", data.toString());
        ProductDetailLauncher.launchFromBundle(getTaskVC().getActivity(), data2);
    }

    @JsMethodName(value = "transfer_cancel_request_for_ch")
    public void transferCancelRequestForCh(JSONObject data) {
        String model = "M3044";
        long investmentId = data.optLong("investmentId");
        String name = data.optString("investmentName");
        sendGetDataService(model, investmentId, name);
    }

    @JsMethodName(value = "auto_invest_wsqb_contract")
    public void autoInvestWsqbContract(JSONObject data) {
        autoInvestBiz = new AutoInvestController();
        // The result of this flow comes back later through handleOnBackToTarget, which checks it
        // on this same controller instance.
        autoInvestBiz.jumpToOpenConfirm(getTaskVC().getActivity(), null, null, true, false);
    }

    @JsMethodName(value = "twoFootBtn")
    public void twoFootBtn(JSONObject data) {
        // Uses getUiPlugin, which returns null once the fragment is gone, so the handler does
        // nothing then instead of dereferencing the fragment.
        if(getUiPlugin() != null && getUiPlugin() instanceof DeprecatedInvestDetailH5UiPlugin)
            ((DeprecatedInvestDetailH5UiPlugin) getUiPlugin()).showTwoFootBtn(data);
    }

    @JsMethodName(value = "transfer_request")
    public void transferRequest(JSONObject data) {
        // Users whose invest status is not "1" are sent to the invest preparation screen and the
        // current activity is finished; no request is sent.
        if (!"1".equals(GarriraApplication.user.getUserInfo().getInvestStatus())) {
            RouteFacade.goInvestPrepareActivity(getTaskVC().getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
            getTaskVC().getActivity().finish();
        } else {
            long investmentId = data.optLong("investmentId");
            mtInvestmentId = investmentId;
            String model = data.optString("requestCode");
            String name = data.optString("investmentName");
            // An empty or missing requestCode defaults to M3001; any other code reaches its own
            // branch in sendGetDataService, and a code with no branch produces no visible result.
            if (!StringUtils.isNotEmpty(model)) {
                model = "M3001";
            }
            sendGetDataService(model, investmentId, name);
        }
    }

    private void sendGetDataService(final String model, final long investmentId, final String name) {
        // The loader shown here is dismissed in both onResult and onFinish.
        LoadingHelper.getInstance().show(getTaskVC().getActivity());
        // The previous callback is cancelled before being replaced, so at most one callback is
        // held.
        if (mHttpCallback != null) {
            mHttpCallback.cancel();
            mHttpCallback = null;
        }

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(getTaskVC().getActivity());
        loadingOptions.setEnabled(true);
        mHttpCallback = new HttpCallback(loadingOptions) {
            @Override
            public void onResult(boolean ok, String code, final String response, NetResponse dataObj) {
                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                // A failed result only dismisses the loader; nothing else is shown.
                if (ok) {
                    if ("M3001".equals(model)) {
                        Bundle bundle = TransferInfoH5UiPlugin.getExtras(response, name);
                        JumpRouter.of(getTaskVC().getActivity()).withBundle(bundle).start(CommonActivity.class);
                    } else if ("M3006".equals(model)) {
                        try {
                            JSONObject result = new JSONObject(response).optJSONObject("result");
                            // The prompt joins name and productCode directly, then adds the
                            // transfer principal and the transfer price, each formatted to two
                            // decimals.
                            StringBuilder builder = new StringBuilder();
                            builder.append(name).append(productCode).append(": 转让本金")
                                    .append(NumberUtils.formatTwoDecimals(result.optString("transferPrincipal")))
                                    .append("，转让价格")
                                    .append(NumberUtils.formatTwoDecimals(result.optString("transferPrice")))
                                    .append("元");
                            AlertHelper.newBuilder(getTaskVC().getActivity())
                                    .setTitle("确定撤销吗？")
                                    .setMessage(builder.toString())
                                    .setButtons("取消", "撤销")
                                    .setListener(new AlertHelper.AlertActionListener() {
                                        @Override
                                        public void onAlertAction(AlertBuilder builder, int which) {
                                            // Only action code 4 sends the M3005 cancel for the
                                            // same investment id; any other action does nothing
                                            // further.
                                            if (which == 4) {
                                                sendGetDataService("M3005", investmentId, null);
                                            }
                                        }
                                    })
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("M3005".equals(model)) {
                        AlertHelper.newBuilder(getTaskVC().getActivity())
                                .setMessage("撤销成功")
                                .setButtons((CharSequence) "确定")
                                .setListener(new AlertHelper.AlertActionListener() {
                                    @Override
                                    public void onAlertAction(AlertBuilder builder, int which) {
                                        // Any action other than code 8 closes the page.
                                        if (which != 8) {
                                            getTaskVC().closePage();
                                        }
                                    }
                                })
                                .show();
                    } else if ("M3040".equals(model)) {
                        processTransferRequestForCH(response);
                    } else if ("M3044".equals(model)) {
                        processCancleTransferRequestForCH(response);
                    } else if ("M3071".equals(model)) {
                        processBxtRequest(response);
                    }
                }
            }

            @Override
            public void onFinish() {
                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
            }
        };

        // Example: model "M3006" with investmentId 123 sends that request code with the parameter
        // text {"investmentId":123}, built by String.format.
        CommonApi.sendPair("mapp/service/private",
                UrlBuilder.buildRequestParams(model, String.format("{\"investmentId\":%d}", investmentId)), mHttpCallback);
    }

    private void processTransferRequestForCH(String response) {
        Bundle bundle = new Bundle();
        try {
            // Only the response's "result" object is forwarded, with investmentId added from
            // mtInvestmentId, then embedded unquoted as the lastPageData value of a hand-built
            // JSON string for the transfer detail page.
            JSONObject resultJson = new JSONObject(response).optJSONObject("result");
            resultJson.put("investmentId", mtInvestmentId);
            bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
            bundle.putString("LAST_PAGE_DATA", "{\"webUrl\":\"bundle://hybrid/transfer/process/transfer_detail.html\",\"naviBarTitle\":\"申请转让\",\"refreshType\":\"0\",\"lastPageData\":" + resultJson.toString() + "}");
            bundle.putBoolean("title_style_white", true);
            JumpRouter.of(getTaskVC().getActivity())
                    .withBundle(bundle)
                    .start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processBxtRequest(String response) {
        Bundle bundle = new Bundle();
        try {
            // Unlike processTransferRequestForCH, the whole response rather than its "result"
            // object is forwarded, and the page URL is built from UrlBuilder.hostUrl.
            JSONObject resultJson = new JSONObject(response);
            resultJson.put("investmentId", mtInvestmentId);
            bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
            String path = UrlBuilder.hostUrl + "/mres/myaccount/liquidity/liquiditydetail.html";
            bundle.putString("LAST_PAGE_DATA", "{\"webUrl\":\"" + path + "\",\"lastPageData\":" + resultJson.toString() + ",\"refreshType\":\"0\"}");
            JumpRouter.of(getTaskVC().getActivity())
                    .withBundle(bundle)
                    .start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processCancleTransferRequestForCH(String response) {
        // Clears the stored investment id so a later result page cannot reuse it; the response
        // body is not read.
        mtInvestmentId = 0;
        Toasts.showText("转让申请撤销成功");
        getTaskVC().closePage();
    }

    /**
     * Returns true only when the auto-invest controller reports the back target's tag as
     * successful, after calling signContractCallback in the page; otherwise returns false.
     */
    public boolean handleOnBackToTarget(BackModel backTarget) {
        String target = backTarget.getArgumentTag();
        if (autoInvestBiz != null && autoInvestBiz.isResponseSuccess(target)) {
            getTaskVC().webView.loadUrl("javascript:signContractCallback()");
            return true;
        }
        return false;
    }

    @JsMethodName(value = "supervision")
    public void superVision(JSONObject data) {
        Bundle bundle = new Bundle();
        try {
            H5PageData lastPageData = new H5PageData();
            lastPageData.webUrl = HybridUpdateManager.getLocalWebappUrl() + "/app/z/bxt_transition_p2p.html";
            lastPageData.refreshType = "0";
            lastPageData.title = " ";
            lastPageData.navTitle = data.optString("navTitle");
            // getString throws JSONException when lastPageData is missing, and the catch then
            // skips the navigation; navTitle instead falls back to "".
            lastPageData.lastPageData = data.getString("lastPageData");
            bundle.putSerializable("LAST_PAGE_DATA", lastPageData);
            bundle.putBoolean("title_style_white", true);
            bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
            // The new page is a DeprecatedH5Fragment paired with DeprecatedInvestDetailH5UiPlugin,
            // and its page data travels as a Serializable object rather than as a JSON string.
            bundle.putSerializable("key_ui_plugin", DeprecatedInvestDetailH5UiPlugin.class);
            JumpRouter.of(getTaskVC().getActivity())
                    .withBundle(bundle)
                    .start(RootControllerActivity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
