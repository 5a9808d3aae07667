/*
 * Drives the web product-detail page and its native bottom panel. onCreateView reads product id,
 * category, origin and type from the controller's arguments, builds the H5ProductBottomPanel, tags
 * the controller for back navigation and registers the matching task plugin. Most task* methods
 * and the HTTP hooks pass their JSON or result straight to that panel, so they rely on
 * onCreateView having run. onResume and onStop start and cancel the panel's countdown. The class
 * also builds and refreshes a coin selection bar in the bottom container, which reports clicks
 * back to the page through JS callbacks named in the JSON.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.invest.ReservedInvestListPresenter;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.h5.taskplugin.FinanceProductDetailBaseH5TaskPlugin;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FinanceProductDetailBaseH5UiPlugin extends AbstractH5UiPlugin {
    /**
     * Set on the controller in onCreateView and passed to startReservedInvest, so back navigation
     * that targets this tag returns to this page.
     */
    public static final String PRODUCT_DETAIL_BACK_TAG = "financeDetail";
    /**
     * Both start empty, but onCreateView overwrites them with the argument values, which are null
     * when a key is absent.
     */
    protected String productId = "";
    protected String from = "";
    /**
     * Created in onCreateView. Every method that forwards to the panel dereferences it without a
     * null check.
     */
    protected H5ProductBottomPanel mH5PluginHelper;
    /**
     * Handed to renderBottom and showAlertDialog. It stays null until setSubMethod is called.
     */
    protected H5ProductBottomPanel.BottomPanelCallback mSubMethod;

    private static final String LUCOIN_SELECT_GUIDE_KEY = "272_selectCoin";
    /**
     * Holds the inflated selection-bar views. It is null until the first taskLucoinSelectBar call
     * that is not hidden, and it is reused after that.
     */
    private SelectBarItem mSelectBarItem;

    public FinanceProductDetailBaseH5UiPlugin(GarriraRootViewController controller) {
        super(controller);
    }

    /**
     * View holder for the coin selection bar. selected tracks which of allButton and emptyButton
     * is visible.
     */
    public static class SelectBarItem {
        public TextView priceNum;
        public TextView priceCash;
        public TextView subText;
        public Button confirmButton;
        public TextView allButton;
        public ImageView emptyButton;
        public View selectLayout;
        public boolean selected;
    }

    @Override
    public View onCreateView(View inflateView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflateView, inflater, container, savedInstanceState);
        // When the arguments are null, productId and the local category and type keep their empty
        // defaults.
        Bundle arguments = getTaskVC().getArguments();
        String productCategory = "";
        String productType = "";
        if (arguments != null) {
            productCategory = arguments.getString("productCategory");
            productId = arguments.getString("productId");
            from = arguments.getString("from");
            productType = arguments.getString("productType");
        }
        mH5PluginHelper = new H5ProductBottomPanel(getTaskVC(), productId, productCategory, true);
        // Only the TRANSFER_REQUEST product type sets a channel on the panel. Other types leave
        // the panel's channel unchanged.
        if (mH5PluginHelper != null && "TRANSFER_REQUEST".equals(productType)) {
            mH5PluginHelper.setChannel(productType);
        }
        getTaskVC().setBackCustomTag(PRODUCT_DETAIL_BACK_TAG);
        // Registers the companion task plugin with the controller's task plugin manager so the
        // page's task requests can reach this plugin.
        FinanceProductDetailBaseH5TaskPlugin financeProductDetailBaseH5TaskPlugin = new FinanceProductDetailBaseH5TaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().registerPlugin(financeProductDetailBaseH5TaskPlugin);
        return view;
    }

    public void setSubMethod(H5ProductBottomPanel.BottomPanelCallback subMethod) {
        this.mSubMethod = subMethod;
    }

    @Override
    public boolean onKeyBack(boolean keyBack) {
        return super.onKeyBack(keyBack);
    }

    @Override
    public String getScreenName() {
        // For example, productId "123" gives "financial_detail||product_id:123".
        return "financial_detail||product_id:" + productId;
    }

    public void setJumpInvestBundle(Bundle bundle) {
        mH5PluginHelper.setPageBundle(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown restarts on every resume and is cancelled on every stop, so it runs only
        // while the page is in the foreground.
        mH5PluginHelper.startCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
        mH5PluginHelper.cancelCountDown();
    }

    @Override
    public boolean onBackToTarget(BackModel backModel) {
        // Acts only when refreshModel is 1. A non-empty argument tag is run as JS; otherwise the
        // whole content reloads. The method returns true in every case.
        if (backModel != null && backModel.getRefreshModel() == 1) {
            String tag = backModel.getArgumentTag();
            if (StringUtils.isNotEmpty(tag)) {
                getTaskVC().callJs(tag);
            } else {
                getTaskVC().refreshInfoContent();
            }
        }
        return true;
    }

    public void taskZjrsBottom(JSONObject args) {
        mH5PluginHelper.renderBottom(args, mSubMethod);
    }

    public void taskGoTradeProcess(JSONObject jsonObject) {
        mH5PluginHelper.openSplitInvest(jsonObject);
    }

    public void taskTradePwInput(final JSONObject args) {
        mH5PluginHelper.showAlertDialog(args, mSubMethod);
    }

    public void taskInvestLayer(final JSONObject args) {
        mH5PluginHelper.handleBack(args);
    }

    @Override
    public void jvWebViewDidStartLoad(WebView webView, String url) {
        // The loading indicator is managed only for online H5 pages. Finish and failure both hide
        // it.
        if (isOnline(webView, url)) {
            getTaskVC().showLoading();
        }
    }

    @Override
    public void jvWebViewDidFinishLoad(WebView webView, String url) {
        if (isOnline(webView, url)) {
            getTaskVC().hideLoading();
        }
    }

    @Override
    public void jvWebViewDidFailLoadWithError(WebView webView, String failingUrl, int errorCode, String description) {
        if (isOnline(webView, failingUrl)) {
            getTaskVC().hideLoading();
        }
    }

    private boolean isOnline(WebView webView, String url) {
        // False if the web view, the URL, the controller or its arguments is null, or if the
        // isOnlineH5 flag is missing or false.
        return webView != null && url != null && getTaskVC() != null && getTaskVC().getArguments() != null && getTaskVC().getArguments().getBoolean("isOnlineH5", false);
    }

    /**
     * The first call inflates the bar. Later calls only refresh its texts, state and listeners.
     */
    public void taskLucoinSelectBar(final JSONObject object) {
        if (mSelectBarItem != null) {
            showLucoinSelectBar(object);
        } else {
            createLucoinSelectBar(object);
        }
    }

    private void showLucoinSelectBar(final JSONObject object) {
        // optString returns "" for a missing key, so only an explicit display of "0" hides the
        // container.
        if (object.optString("display").equals("0")) {
            getTaskVC().bottomContainer.setVisibility(View.GONE);
        } else {
            getTaskVC().bottomContainer.setVisibility(View.VISIBLE);
            String selectText = object.optString("isSelectAll");
            // selected is true only when isSelectAll is exactly "1".
            mSelectBarItem.selected = StringUtils.isNotEmpty(selectText) && selectText.equals("1");
            mSelectBarItem.priceNum.setText(object.optString("coinCount"));
            mSelectBarItem.priceCash.setText(object.optString("minusAmount"));
            mSelectBarItem.subText.setText(object.optString("subText"));
            mSelectBarItem.confirmButton.setText(object.optString("btnTitle"));
            mSelectBarItem.allButton.setTypeface(GlobalApp.iconFont);

            if (mSelectBarItem.selected) {
                mSelectBarItem.allButton.setVisibility(View.VISIBLE);
                mSelectBarItem.emptyButton.setVisibility(View.GONE);
            } else {
                mSelectBarItem.allButton.setVisibility(View.GONE);
                mSelectBarItem.emptyButton.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on each call so they capture the latest JSON. A confirmCB of
            // "onConfirm" calls "onConfirm()".
            mSelectBarItem.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    getTaskVC().callJs(object.optString("confirmCB") + "()");
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            mSelectBarItem.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Toggles the state, swaps the two buttons, then reports the new state. With
                    // allSelectCB "onAll", selecting calls "onAll(1)" and clearing calls
                    // "onAll(0)".
                    mSelectBarItem.selected = !mSelectBarItem.selected;
                    if (mSelectBarItem.selected) {
                        mSelectBarItem.allButton.setVisibility(View.VISIBLE);
                        mSelectBarItem.emptyButton.setVisibility(View.GONE);
                    } else {
                        mSelectBarItem.allButton.setVisibility(View.GONE);
                        mSelectBarItem.emptyButton.setVisibility(View.VISIBLE);
                    }
                    getTaskVC().callJs(object.optString("allSelectCB") + "(" + (mSelectBarItem.selected ? "1" : "0") + ")");
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    private void createLucoinSelectBar(final JSONObject object) {
        // A hidden first request inflates nothing. mSelectBarItem stays null, so the next call
        // tries to create the bar again.
        if (object.optString("display").equals("0")) {
            return;
        }
        mSelectBarItem = new SelectBarItem();
        // The layout is inflated into the bottom container. Its views are found by id and then
        // filled through showLucoinSelectBar.
        View topCell = GarriraUtils.inflate(getTaskVC().bottomContainer, R.layout.lucoin_select_bar);
        if (topCell != null) {
            mSelectBarItem.priceNum = (TextView) topCell.findViewById(R.id.price_num);
            mSelectBarItem.priceCash = (TextView) topCell.findViewById(R.id.price_cash);
            mSelectBarItem.subText = (TextView) topCell.findViewById(R.id.sub_text);
            mSelectBarItem.confirmButton = (Button) topCell.findViewById(R.id.button);
            mSelectBarItem.allButton = (TextView) topCell.findViewById(R.id.all_button);
            mSelectBarItem.emptyButton = (ImageView) topCell.findViewById(R.id.empty_button);
            mSelectBarItem.selectLayout = topCell.findViewById(R.id.select_layout);
            showLucoinSelectBar(object);
        }
    }

    /**
     * 定投vc
     */
    public void taskDingtouDetail(JSONObject jsonObject) {
        // Logs the event, then opens the plan named by planId with list status ING.
        EventTracker.track("financial_detail", "view_cycle_invest");
        ReservedInvestNavigator.openPlanDetail(getTaskVC(), jsonObject.optString("planId"), ReservedInvestListPresenter.ListStatus.ING);
    }

    /**
     * 一键定投
     */
    public void taskDingtouPlan(JSONObject jsonObject) {
        EventTracker.track("financial_detail", "cycle_invest");
        // Passes PRODUCT_DETAIL_BACK_TAG so the reserved-invest flow can return to this detail
        // page.
        ReservedInvestNavigator.startReservedInvest(getTaskVC(), jsonObject.optString("productId"), false, jsonObject.optString("productNameDisplay"), FinanceProductDetailBaseH5UiPlugin.PRODUCT_DETAIL_BACK_TAG);
    }

    public void taskHideBottom() {
        mH5PluginHelper.hideBottomContainer();
    }

    public void taskGoToLogin() {
        mH5PluginHelper.openLogin();
    }

    /**
     * The panel decides the boolean that is returned here.
     */
    public boolean onPreHandleHttpCode(int httpCode, ResponseContext responseContext) {
        return mH5PluginHelper.handleActivityResult(httpCode, responseContext);
    }

    /**
     * Passes the HTTP code, the context and whether the pre-handler handled it on to the panel.
     */
    public void onAfterHandleHttpCode(int httpCode, ResponseContext context, boolean handled) {
        mH5PluginHelper.onActionResult(httpCode, context, handled);
    }

    public void taskGoPackageTradeProcess(final JSONObject object) {
        mH5PluginHelper.openInvestItems(object);
    }
}
