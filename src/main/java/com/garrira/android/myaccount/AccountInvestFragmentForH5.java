/*
 * Hosts the investment-list web page inside a native screen and keeps a native filter header
 * (product type and status) in sync with it. Static builders pack the filter, title and an M2120
 * list request into arguments; onCreate reads them back, and addView builds the header from them.
 * Each server reply to requestDidFinished refills the paging state and the type list in
 * filterState. The picker keeps pending indices until the user confirms; clickCallback then
 * commits them and reloads the list. Tasks sent from the page's JavaScript arrive in
 * subControllerJsCallBack, which opens detail screens, forwards HTTP calls or refreshes the
 * filter.
 */
package com.garrira.android.myaccount;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.widget.PickerDialog;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.TokenJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.ui.activity.AutoInvestActivity;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.ui.fragment.autoinvest.AutoInvestFragment;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedInvestDetailH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.other.request.KeyRequests;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RequestCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.MyFundInvestFragment;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import jv.framework.model.JVRequestModel;
import jv.framework.view.JVWebView;
import jv.util.JVUtility;

import garrira.android.fragment.H5PageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 * Also acts as the picker's callback target, so picker scrolls and the confirm action come back to
 * selectCallback and clickCallback.
 */
public class AccountInvestFragmentForH5 extends GarriraRootViewController implements PickerDialog.PickerCallback {

    /**
     * Committed filter codes sent as productType and status in every list request; the defaults
     * match those applied by makeBundle and onCreate.
     */
    private String productType = "ALL";
    private String investStatus = "ongoing-new";
    private TextView projectDescView;
    private TextView projectStatusDescView;

    private LinearLayout projectNameView;
    private LinearLayout projectStatusView;
    /**
     * Holds the callback of the one page-requested HTTP call that is still in flight;
     * processHttpRequest cancels it before starting another.
     */
    private JsRequestCallback requestCallback;

    private PickerDialog pickerView2;

    /**
     * leftIndex and rightIndex are the committed picker rows (type, status) that the header shows.
     * The pending pair below holds rows chosen in the picker that are not yet confirmed.
     */
    private int leftIndex;
    private int rightIndex;

    private int pendingLeftIndex;
    private int pendingRightIndex;
    private View headerView;
    /**
     * Set in onCreate when the page title equals MyFundInvestFragment.subscribeCode; addView then
     * hides the filter header.
     */
    private boolean hideHeader;

    private InvestFilterState filterState = new InvestFilterState();

    /**
     * Passes a successful response to the JavaScript function named by the page. On failure it
     * runs rmShowEmptyContent in the page instead. A blank callback name means a success is
     * dropped silently.
     */
    class JsRequestCallback extends RequestCallback {

        private String callbackName;

        public JsRequestCallback(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void callback(String url, String response, NetResponse netResponse) {
            if (HttpErrorHandler.handleResponseOk(getActivity(), netResponse, false, response)) {
                if (com.garrira.android.util.helper.StringUtils.isNotEmpty(callbackName)) {
                    callJSMethod(callbackName, response);
                }
            } else {
                getJvWebView().loadUrl("javascript:rmShowEmptyContent()");
            }
        }

    }

    /**
     * Time of the last accepted invest_detail tap, used to drop repeated taps that come within one
     * second.
     */
    private long lastClickTime = 0;

    /**
     * Each int-based overload passes empty strings for the missing values, so makeBundle fills in
     * its defaults.
     */
    public static Bundle createArgments(int type, String backPage) {
        return createArgments(type, backPage, "", "");
    }

    public static Bundle createArgments(int type, String backPage, String productType) {
        return createArgments(type, backPage, productType, "");
    }

    public static Bundle createArgments(String status, String backPage, String productType) {
        return createArgments(status, backPage, productType, "");
    }

    /**
     * Builds the start arguments: the list page URL, the title, and a request model for code M2120
     * that fetches page 1 with the chosen filter. Empty status, type or title fall back to
     * ongoing-new, ALL and the default title.
     */
    private static Bundle makeBundle(String backPage, String productType, String title, String status) {
        Bundle bundle = new Bundle();
        String webH5Url = UrlBuilder.hostUrl + "/mres/myaccount/asset/myaccount_investment_list.html";

        if (StringUtils.isEmpty(status)) {
            status = "ongoing-new";
        }
        if (StringUtils.isEmpty(productType)) {
            productType = "ALL";
        }
        if (StringUtils.isEmpty(title)) {
            title = "我的投资";
        }
        // The params value is JSON text wrapped as a string, so it is encoded twice. For type ALL
        // and status settled it comes out as
        // "{\"productType\":\"ALL\",\"status\":\"settled\",\"pageNo\":\"1\"}".
        String params = String.format("\"{\\\"productType\\\":\\\"%s\\\",\\\"status\\\":\\\"%s\\\",\\\"pageNo\\\":\\\"%s\\\"}\"",
                productType, status, "1");
        String backPageData = "{\"status\":\"" + status + "\"}";
        // Built by plain concatenation with no escaping, so title, status and URL must not contain
        // quotes or backslashes, or the JSON will not parse. The nested lastPageData holds only
        // the status.
        String lastPageData = "{\"webUrl\":\"" + webH5Url + "\",\"naviBarTitle\":\"" + title + "\",\"refreshType\":\"3\",\"jvWebviewMarginTop\":\"40\",\"requestModel\":{\"url\":\"/mapp/service/private\",\"method\":\"POST\",\"postData\":{\"requestCode\":\"M2120\",\"params\":" + params + "}},\"lastPageData\":" + backPageData + "}";
        bundle.putString("invest_status", status);
        bundle.putString("invest_type", productType);
        // The key spelling fragment_instace is what the router reads, so it must stay exactly as
        // written.
        bundle.putString("fragment_instace", AccountInvestFragmentForH5.class.getName());
        bundle.putString("LAST_PAGE_DATA", lastPageData);
        if (StringUtils.isNotEmpty(backPage)) {
            bundle.putString("back_page", backPage);
        }
        return bundle;
    }

    public static Bundle createArgments(String status, String backPage, String productType, String title) {
        return makeBundle(backPage, productType, title, status);
    }

    /**
     * Maps a numeric tab to a status code. Any type not handled here, such as 4, keeps the
     * ongoing-new default.
     */
    public static Bundle createArgments(int type, String backPage, String productType, String title) {
        String status = "ongoing-new";
        switch (type) {
            case 0:
                status = "ongoing-new";
                break;
            case 1:
                status = "request";
                break;
            case 2:
                status = "transferable-new";
                break;
            case 3:
                status = "settled";
                break;
            case 5: //质押中
                status = "pledgeable";
                break;
        }
        return makeBundle(backPage, productType, title, status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argments = getArguments();
        if (argments != null) {
            // Each argument is read back with the same defaults makeBundle uses, so an instance
            // built by hand without arguments still shows ongoing-new and ALL.
            investStatus = argments.getString("invest_status");
            String backPage = argments.getString("back_page");
            if (StringUtils.isNotEmpty(backPage)) {
                this.setBackModel(BackModel.ofTag(backPage));
            }
            this.productType = argments.getString("invest_type");
            if (StringUtils.isEmpty(productType)) {
                this.productType = "ALL";
            }
            if (StringUtils.isEmpty(investStatus)) {
                investStatus = "ongoing-new";
            }
            try {
                // A missing or malformed LAST_PAGE_DATA is logged and only leaves hideHeader
                // false; the rest of setup still runs.
                JSONObject jsonStr = NBSJSONObjectInstrumentation.init(argments.getString("LAST_PAGE_DATA"));
                if (MyFundInvestFragment.subscribeCode.equals(jsonStr.optString("naviBarTitle"))) {
                    hideHeader = true;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The interceptor has to be in place before the page can ask to push a view.
        interceptPrivateEquityPushView();
        // Reloads the list when a login finishes with resultCode 1. Other result codes leave the
        // screen as it is.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public String getListenerTag() {
                return AccountInvestFragmentForH5.class.getName();
            }

            @Override
            public void onLoginResult(LoginResult result) {
                if (result.resultCode == 1) {
                    AccountInvestFragmentForH5.this.refreshInfoContent();
                }
            }
        });
    }

    /**
     * Redirects page push requests with module PrivateEquity and a push_class containing
     * PrivateEquityViewController to the native detail screen. It takes the product id and
     * category from the JSON. Any other request goes to the interceptor's default handling.
     * Nothing is installed if there is no task plugin.
     */
    private void interceptPrivateEquityPushView() {
        CommonH5TaskPlugin commonH5TaskPlugin = this.getCommonH5TaskPlugin();
        if (commonH5TaskPlugin != null) {
            commonH5TaskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {
                @Override
                public boolean interceptPushView(JSONObject jsonObject) {
                    boolean isInterceptor = false;

                    String moduel = jsonObject.optString("module");
                    String pushClass = jsonObject.optString("push_class");
                    if (StringUtils.isNotEmpty(moduel) && "PrivateEquity".equals(moduel) && StringUtils.isNotEmpty(pushClass) && pushClass.contains("PrivateEquityViewController")) {
                        HashMap<String, String> productInfo = H5ProductBottomPanel.parseProductInfo(jsonObject);
                        String code = productInfo.get("productId");
                        String category = productInfo.get("productCategory");
                        Bundle args = AccountInvestDetailController.getExtraNew(category, code, jsonObject.toString());
                        // FLAG_ACTIVITY_SINGLE_TOP reuses the detail activity when it is already
                        // on top, so a repeated push does not stack a second copy.
                        JumpRouter.with(AccountInvestFragmentForH5.this.getActivity()).extras(args).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        isInterceptor = true;
                    } else {
                        isInterceptor = super.interceptPushView(jsonObject);
                    }
                    return isInterceptor;
                }
            });
        }
    }

    @Override
    protected void addView(LayoutInflater mInflater, ViewGroup view) {
        super.addView(mInflater, view);

        // The header is inflated into topContainer, which must already exist from super.addView.
        // If inflation returns null, the filter views stay null.
        View v = GarriraUtils.inflate(topContainer, R.layout.invest_list_header);
        if (v != null) {
            projectNameView = (LinearLayout) v.findViewById(R.id.project_name);
            projectStatusView = (LinearLayout) v.findViewById(R.id.project_status);
            projectDescView = (TextView) v.findViewById(R.id.project_desc);
            projectStatusDescView = (TextView) v.findViewById(R.id.project_status_desc);
            // The type must be selected before the status index is looked up, because the status
            // list filterState searches depends on the chosen type.
            int typeIndex = filterState.indexOf(0, productType);
            filterState.selectType(typeIndex);
            int statusIndex = filterState.indexOf(1, investStatus);

            setTabContent(typeIndex, statusIndex);

            projectNameView.setOnClickListener(this);
            projectStatusView.setOnClickListener(this);
            headerView = v;
            // Pledgeable lists and subscription pages have no filter header, so it is hidden and
            // no picker can be opened.
            if ("pledgeable".equals(investStatus) || hideHeader) {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        super.onBackToTarget(backModel);
        // Returning to this screen clears the paging state, so the next load starts from the first
        // page instead of a stale next page.
        if (filterState != null && filterState.pageInfo != null) {
            filterState.pageInfo.reset();
        }
    }

    @Override
    public void refreshInfoContent() {
        // The request model is replaced with a first-page request for the current filter before
        // the base refresh runs.
        refreshContent();
        super.refreshInfoContent();
    }

    /**
     * Loads the next page when the last reply said there is one. For example, with current 1 and
     * next 2, the current page becomes 2 and requestContent asks for pageNo 2. If the page number
     * parses to zero or is empty, it does a full refresh instead.
     */
    @Override
    public void refreshInfoHistoryContent() {
        super.refreshInfoHistoryContent();
        if (filterState.pageInfo.hasNextPage()) {
            String next = filterState.pageInfo.getNextPage();
            filterState.pageInfo.setCurrentPage(next);
            String curr = filterState.pageInfo.getCurrentPage();
            int nextPage = StringUtils.isEmpty(curr) ? 0 : Integer.parseInt(curr);
            if (nextPage > 0) {
                requestContent();
            } else {
                refreshInfoContent();
            }
        }
    }

    @Override
    public void requestDidFinished(String tag, Object result, int code, String message, JVRequestModel requestModel) {
        // On success this stores the filter as the page's lastPageData, copies the paging fields,
        // and rebuilds the type column from the reply's type codes and names. The base handler
        // runs after it whether or not the reply was good.
        int errorCode = HttpErrorHandler.checkResponse(getActivity(), (String) result, requestModel.isShowLoading(), tag);
        if (errorCode == 0) {
            String initJSON = String.format("{\"status\":\"%s\",\"productType\":\"%s\"}", investStatus, productType);
            model.lastPageData = JVUtility.STRING_TO_JSON_OBJECT(initJSON);

            try {
                // Any missing field or parse error is only logged. The type arrays then keep
                // whatever the steps before the error left in them.
                JSONObject jsonStr = NBSJSONObjectInstrumentation.init((String) result);
                String currentPage = jsonStr.getJSONObject("result").getString("currentPage");
                filterState.pageInfo.setCurrentPage(currentPage);
                String nextPage = jsonStr.getJSONObject("result").getString("nextPage");
                filterState.pageInfo.setNextPage(nextPage);
                String totalPage = jsonStr.getJSONObject("result").getString("totalPage");
                filterState.pageInfo.setTotalPage(totalPage);
                String totalCount = jsonStr.getJSONObject("result").getString("totalCount");
                filterState.pageInfo.setTotalCount(totalCount);

                JSONArray typeArray = jsonStr.getJSONObject("result").getJSONArray("type");
                JSONArray typeName = jsonStr.getJSONObject("result").getJSONArray("typeName");
                filterState.typeNameMap.clear();
                int arrayLen = typeArray.length();
                boolean hasAll = hasAll(typeName);
                // When the server sends no entry named 全部, one extra slot is kept at index 0 for
                // the default all-types entry. For example, types [P2P] with one name gives arrays
                // of length 2.
                filterState.typeNames = new String[hasAll ? arrayLen : arrayLen + 1];
                filterState.typeCodes = new String[hasAll ? arrayLen : arrayLen + 1];

                if (hasAll) {
                    for (int i = 0; i < arrayLen; i++) {
                        String displayName;
                        // The server's 全部 entry is shown with the longer label 全部项目 in the header,
                        // in the picker and in typeNameMap.
                        if (typeName.getString(i).equals("全部")) {
                            displayName = "全部项目";
                        } else {
                            displayName = typeName.getString(i);
                        }
                        filterState.typeNames[i] = displayName;
                        filterState.typeCodes[i] = typeArray.getString(i);
                        filterState.typeNameMap.put(typeArray.getString(i), displayName);
                    }
                } else {
                    //加全部项目
                    filterState.typeNames[0] = filterState.defaultTypeNames[0];
                    filterState.typeCodes[0] = filterState.defaultTypeCodes[0];
                    for (int i = 0; i < arrayLen; i++) {
                        filterState.typeNames[i + 1] = typeName.getString(i);
                        filterState.typeCodes[i + 1] = typeArray.getString(i);
                        filterState.typeNameMap.put(typeArray.getString(i), typeName.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //如果没有数据补全参数，显示全部项目
            if (filterState.typeNames.length == 0) {
                // An empty type list would make setTabContent index past the end, so the defaults
                // are used instead.
                filterState.typeNames = filterState.defaultTypeNames;
                filterState.typeCodes = filterState.defaultTypeCodes;
            }

            // Indices are looked up again because the type list may have changed, so the header
            // matches the committed codes in their new positions.
            int leftIndex = filterState.indexOf(0, productType);
            int rightIndex = filterState.indexOf(1, investStatus);
            setTabContent(leftIndex, rightIndex);
        }
        super.requestDidFinished(tag, result, code, message, requestModel);
    }

    /**
     * Returns true when any entry equals 全部. A JSONException stops the scan and returns what was
     * found up to that entry.
     */
    private boolean hasAll(JSONArray typeName) {
        boolean contains = false;
        try {
            for (int i = 0; i < typeName.length(); i++) {
                if (typeName.getString(i).equals("全部")) {
                    contains = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contains;
    }

    /**
     * Dispatches page tasks by the task field after the base handler has run. A JSON object
     * without a task string throws inside the try, so none of the branches runs.
     */
    @Override
    protected void subControllerJsCallBack(JSONObject jsonStr) {
        try {
            super.subControllerJsCallBack(jsonStr);
            String task = jsonStr.getString("task");
            if ("invest_detail".equals(task)) {
                // One-second debounce: a tap at 5000 ms is accepted, one at 5600 ms is dropped,
                // and one at 6100 ms is accepted again.
                if (System.currentTimeMillis() - lastClickTime >= 1000) {
                    lastClickTime = System.currentTimeMillis();
                    H5PageData h5PageData = new H5PageData();
                    // The page-relative webUrl is resolved against the local web app, so the
                    // detail page loads from the bundled files.
                    h5PageData.webUrl = HybridUpdateManager.getLocalWebappUrl() + jsonStr.optString("webUrl");
                    h5PageData.title = jsonStr.optString("navTitleDesc");
                    h5PageData.pageType = "1";
                    h5PageData.backTitle = "返回";
                    h5PageData.lastPageData = jsonStr.optString("lastPageData");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("LAST_PAGE_DATA", h5PageData);
                    bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
                    bundle.putSerializable("key_ui_plugin", DeprecatedInvestDetailH5UiPlugin.class);
                    JumpRouter.with(getActivity()).extras(bundle).start(RootControllerActivity.class);
                }
            } else if ("push_LingHuoBao".equals(task)) {

            } else if ("push_view_toNew".equals(task)) {
                // lastPageData arrives as a string and is replaced by a parsed JSON object, so the
                // detail screen gets nested JSON. If parsing fails, the field has already been
                // removed.
                String backPage = jsonStr.optString("lastPageData");
                if (backPage != null) {
                    jsonStr.remove("lastPageData");
                    try {
                        jsonStr.put("lastPageData", NBSJSONObjectInstrumentation.init(backPage));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Bundle args = AccountInvestDetailController.getExtraNew(ProductCategory.JIJIN.getCode(), "", jsonStr.toString());
                args.putString("fragment_instace", AccountInvestDetailController.class.getName());
                JumpRouter.with(getActivity()).extras(args).start(RootControllerActivity.class);
            } else if ("refresh_content".equalsIgnoreCase(task)) {
                // Both type and status are needed. Their indices go into the pending pair, and
                // clickCallback then applies them on the UI thread as if the user had confirmed
                // them in the picker.
                String productCategoryCode = jsonStr.optString("type");
                String statusCode = jsonStr.optString("status");
                if (StringUtils.isNotEmpty(productCategoryCode) && StringUtils.isNotEmpty(statusCode)) {
                    pendingLeftIndex = filterState.indexOf(0, productCategoryCode);
                    pendingRightIndex = filterState.indexOf(1, statusCode);
                    GarriraApplication.getApp().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            clickCallback();
                        }

                    }, 0);
                }
            } else if ("fundUndo".equalsIgnoreCase(task)) {
                // Performs the HTTP call the page describes; the reply is passed to the page's
                // callback.
                processHttpRequest(jsonStr);
            } else if ("auto_invest_wsqb_management".equalsIgnoreCase(task)) {
                EventTracker.trackEvent("my_invest_list", "auto_invest_LHB");
                JumpRouter.with(getActivity()).fragment(AutoInvestFragment.class).start(AutoInvestActivity.class);
            } else if ("pushToInsuranceDetail".equals(task)) {
                String productCategory = "603";
                String productId = "";
                Bundle args = AccountInvestDetailController.getExtraNew(productCategory, productId, jsonStr.toString());
                JumpRouter.with(getActivity()).extras(args).start(RootControllerActivity.class);
            } else if ("pushToStepFinanceDetail".equals(task)) {
                String productCategory = ProductCategory.STEPFINANCE.getCode();
                String productId = "";
                String webUrl = jsonStr.optString("webUrl");
                if (StringUtils.isNotEmpty(webUrl) && webUrl.contains("/")) {
                    // The product id is whatever comes after the last slash. For example, a URL
                    // ending in /detail/12345 gives 12345, and a trailing slash gives an empty id.
                    productId = webUrl.substring(webUrl.lastIndexOf("/") + 1, webUrl.length());
                }
                Bundle args = AccountInvestDetailController.getExtraNew(productCategory, productId, jsonStr.toString());
                JumpRouter.with(getActivity()).extras(args).start(RootControllerActivity.class);
            } else if ("push_to_account_detail".equals(task)) {
                String productCategory = jsonStr.optString("productCategory");
                String productId = "";
                Bundle args = AccountInvestDetailController.getExtraNew(productCategory, productId, jsonStr.toString());
                JumpRouter.with(getActivity()).extras(args).start(RootControllerActivity.class);
            } else if ("pushToRichBabyDetail".equals(task)) {
                String productCategory = ProductCategory.YLXMONETARYFUND.getCode();
                String productId = "";
                Bundle args = AccountInvestDetailController.getExtraNew(productCategory, productId, jsonStr.toString());
                JumpRouter.with(getActivity()).extras(args).start(RootControllerActivity.class);
            } else if ("pushToP2PPlusDetail".equals(task)) {
                String productCategory = ProductCategory.ANYIPLUS.getCode();
                String productId = "";
                Bundle args = AccountInvestDetailController.getExtraNew(productCategory, productId, jsonStr.toString());
                JumpRouter.with(getActivity()).extras(args).start(RootControllerActivity.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets paging and scrolls to the top first, so the request it builds carries the reset
     * current page and the list shows from its start.
     */
    private void refreshContent() {
        filterState.pageInfo.reset();
        getPullToRefreshBase().getRefreshableView().scrollTo(0, 0);

        String requestModeStr = "{\"url\":\"/mapp/service/private\",\"method\":\"POST\",\"postData\":{\"requestCode\":\"M2120\",\"params\":" + String.format("\"{\\\"productType\\\":\\\"%s\\\",\\\"status\\\":\\\"%s\\\",\\\"pageNo\\\":\\\"%s\\\"}\"", productType, investStatus, filterState.pageInfo.getCurrentPage()) + "}}";
        JSONObject jsonObject = JVUtility.STRING_TO_JSON_OBJECT(requestModeStr);

        JVRequestModel requestModel = new JVRequestModel();
        requestModel.modelFromJsonObject(jsonObject);
        model.requestModel = requestModel;
    }

    /**
     * Unlike refreshContent, this keeps the paging state and sends the request at once for the
     * current page, so the new page is added to the existing results.
     */
    private void requestContent() {
        String requestModeStr = "{\"url\":\"/mapp/service/private\",\"method\":\"POST\",\"postData\":{\"requestCode\":\"M2120\",\"params\":" + String.format("\"{\\\"productType\\\":\\\"%s\\\",\\\"status\\\":\\\"%s\\\",\\\"pageNo\\\":\\\"%s\\\"}\"", productType, investStatus, filterState.pageInfo.getCurrentPage()) + "}}";
        JSONObject jsonObject = JVUtility.STRING_TO_JSON_OBJECT(requestModeStr);
        JVRequestModel requestModel = new JVRequestModel();
        requestModel.modelFromJsonObject(jsonObject);
        super.httpRequest().requestByRequestModel(requestModel);
    }

    /**
     * Adopts only the non-empty status and type from the bundle. It moves both the committed and
     * pending indices and updates the header labels, but does not reload the list.
     */
    public void refresh(Bundle bundle) {
        boolean refresh = false;
        if (bundle != null) {
            String newStatus = bundle.getString("invest_status");
            String newType = bundle.getString("invest_type");
            if (StringUtils.isNotEmpty(newStatus)) {
                investStatus = newStatus;
                refresh = true;
            }
            if (StringUtils.isNotEmpty(newType)) {
                productType = newType;
                refresh = true;
            }

            if (refresh) {
                leftIndex = filterState.indexOf(0, productType);
                pendingLeftIndex = leftIndex;
                rightIndex = filterState.indexOf(1, investStatus);
                pendingRightIndex = rightIndex;
                setTabContent(leftIndex, rightIndex);
            }
        }
    }

    /**
     * An open picker is dismissed and shown again with the committed indices, which throws away
     * any unconfirmed scrolling. The first call creates the dialog and takes its indices from the
     * current codes.
     */
    private synchronized void showPickerView() {
        if (pickerView2 != null) {
            pickerView2.dismiss();
            pendingLeftIndex = leftIndex;
            pendingRightIndex = rightIndex;
            filterState.selectType(leftIndex);
            pickerView2.setData(filterState.typeItems, filterState.statusNames);
            pickerView2.setSelected(leftIndex, rightIndex);
            pickerView2.showAt(topContainer);
        } else {
            pickerView2 = new PickerDialog();
            pickerView2.create(getActivity(), this);
            filterState.selectType(leftIndex);
            pickerView2.setData(filterState.typeItems, filterState.statusNames);
            leftIndex = filterState.indexOf(0, productType);
            pendingLeftIndex = leftIndex;
            rightIndex = filterState.indexOf(1, investStatus);
            pendingRightIndex = rightIndex;
            pickerView2.setSelected(leftIndex, rightIndex);
            pickerView2.showAt(topContainer);
        }
    }

    /**
     * The background is made transparent after each load, so the native views behind the web view
     * stay visible.
     */
    protected void loadUrl(String urlString) {
        JVWebView webView = getJvWebView();
        webView.loadUrl(urlString);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Changing the type column reloads the status column for that type and moves the status back
     * to the first row. Scrolling back to the same type changes nothing, so the status choice is
     * kept.
     */
    @Override
    public void selectCallback(PickerDialog.PickerColumn column, int index) {
        switch (column) {
            case LEFT:
                if (pendingLeftIndex != index) {
                    pendingLeftIndex = index;
                    //选中第一列会滚重置第二列选中
                    pendingRightIndex = 0;
                    filterState.selectType(pendingLeftIndex);
                    pickerView2.setData(filterState.typeItems, filterState.statusNames);
                    pickerView2.setSelected(pendingLeftIndex, pendingRightIndex);
                }
                break;
            case RIGHT:
                pendingRightIndex = index;
                break;
            default:
                break;
        }
    }

    /**
     * Commits the pending rows, turns them into codes from filterState, resets paging, closes the
     * picker and reloads. It also runs for refresh_content even when no picker has been created.
     */
    @Override
    public void clickCallback() {
        setTabContent(leftIndex = pendingLeftIndex, rightIndex = pendingRightIndex);
        // Assumes pendingLeftIndex lies within the current typeCodes; a type list rebuilt with
        // fewer entries would put it out of range.
        productType = filterState.typeCodes[leftIndex];
        investStatus = filterState.statusCodes.get(rightIndex);
        filterState.pageInfo.reset();
        if (pickerView2 != null) {
            pickerView2.dismiss();
        }
        refreshInfoContent();
    }

    /**
     * Needs the header views from addView. Both indices must be valid for the current typeNames
     * and status names.
     */
    private void setTabContent(int left, int right) {
        projectDescView.setText(filterState.typeNames[left]);
        projectStatusDescView.setText(filterState.statusNames.get(right));
    }

    @Override
    public void onSubClick(View v) {
        // Both header areas open the same two-column picker.
        switch (v.getId()) {
            case R.id.project_name:
                showPickerView();
                break;
            case R.id.project_status:
                showPickerView();
                break;
            default:
                break;
        }

    }

    /**
     * Calls the page function as method(response, loginInfo, "GetJsFuncCallBack"). A logged-out
     * user with response {"a":1} gives foo({"a":1},{"glLogined":"0"},"GetJsFuncCallBack").
     */
    private void callJSMethod(String method, String response) {
        if (StringUtils.isEmpty(response)) {
            // An empty response becomes the JavaScript literal "", so the call keeps three
            // arguments and stays valid.
            response = "\"\"";
        }

        String js = "{\"glLogined\":\"0\"}";
        if (GarriraApplication.user.isLogin()) {
            // Logged-in users without user info or a VIP group are reported as RANK_01.
            String vipGroup = "RANK_01";
            if (GarriraApplication.user.getUserInfo() != null) {
                vipGroup = GarriraApplication.user.getUserInfo().getVipGroup();
            }
            if (StringUtils.isEmpty(vipGroup)) {
                vipGroup = "RANK_01";
            }
            js = "{\"glLogined\":\"1\" , \"vipGroup\":\"" + vipGroup + "\"}";
        }

        String callbackName = "GetJsFuncCallBack";
        String finalUrl = String.format("javascript:" + method + "(%s,%s,%s)", response, js, "\"" + callbackName + "\"");
        loadUrl(finalUrl);
    }

    /**
     * Reads url, callback, method, postData and requestCode from the page task. Only url is
     * checked; the request goes to url?requestCode with the params built from postData.
     */
    private void processHttpRequest(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String url = jsonObject.optString("url");
                String callback = jsonObject.optString("callback");
                String method = jsonObject.optString("method");
                String postData = jsonObject.optString("postData");
                String requestCode = jsonObject.optString("requestCode");
                String mappVersion = jsonObject.optString("mappVersion");

                if (StringUtils.isNotEmpty(url)) {
                    if (requestCallback != null) {
                        requestCallback.cancel();
                        requestCallback = null;
                    }
                    requestCallback = new JsRequestCallback(callback);
                    String url2 = UrlBuilder.buildUrl(url + "?" + requestCode);
                    Map map = UrlBuilder.buildRequestParams(requestCode, postData);
                    KeyRequests.fetchByKeyWithFields(url2, map, requestCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a signing token for the given business id and type, then opens the signing app by
     * its custom scheme with the token, source type and business. If that app is not installed, it
     * opens the download address instead.
     */
    public void taskVideoSign(JSONObject jsonObject) {
        if (jsonObject != null) {
            String bizId = jsonObject.optString("bizId");
            String bizType = jsonObject.optString("bizType");
            final String business = jsonObject.optString("business");
            final String sourceType = jsonObject.optString("sourceType");
            Map map = UrlBuilder.buildParams(String.format("{\"bizId\":\"%s\", \"bizType\":\"%s\", \"sourceType\":\"%s\"}", bizId, bizType, sourceType));
            AccountRequests.fetchToken(map, new ResponseCallback(getActivity()) {
                @Override
                public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                    onTokenFailure((TokenJsonModel) jsonModel, info);
                }

                @Override
                public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                    onTokenSuccess((TokenJsonModel) jsonModel, info);
                }

                public void onTokenSuccess(TokenJsonModel tokenModel, ResponseInfo info) {
                    if (tokenModel != null && !StringUtils.isEmpty(tokenModel.token)) {
                        boolean installed = false;
                        try {
                            Context context = GarriraApplication.getApp().getApplicationContext();
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, so installed stays false and the download branch runs.
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.lfex.ljs", PackageManager.GET_SIGNATURES);
                            if (packageInfo != null) {
                                installed = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (installed) {
                            final String signURL = String.format("PAVideoSign://userinfo=0&tokenid=%s&sourcetype=%s&business=%s", tokenModel.token, sourceType, business);
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(signURL));
                            intent.setPackage("com.lfex.ljs");
                            // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task, not on
                            // top of this screen's stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            IntentUtils.start(AccountInvestFragmentForH5.this.getActivity(), intent, null);
                        } else {
                            //未安装时打开面签下载地址
                            IntentUtils.openUrl(AccountInvestFragmentForH5.this.getActivity(), GlobalApp.mFaceSignDownload);
                        }
                    }
                }

                public void onTokenFailure(TokenJsonModel tokenModel, ResponseInfo info) {

                }
            });
        }
    }
}
