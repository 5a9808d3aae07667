/*
 * Hosts the stock trading screen, choosing one child page: account binding, positions, or a
 * ZHONGXIN trade web page. Lifecycle and visibility callbacks feed refreshContent. It either loads
 * the signed-broker session or goes straight to applyDefaultBroker. That method maps the default
 * signed broker to a tab, and switchTab creates and swaps the child fragment through
 * createTabFragment. The shared state is currentTab, currentBrokerCode and fragmentRef. These keep
 * repeat refreshes from rebuilding a page that already shows the same broker.
 * checkSignedBrokerStatus runs on resume to finish a pending broker signing.
 */
package com.garrira.android.stock.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SignInfoEntity;
import com.brirovo.trade.fragment.PositionH5Fragment;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.ZXTradeAddress;
import com.garrira.android.stock.module.SessionTaskHandler;
import com.garrira.android.stock.page.plugin.StockAccountBindH5UiPlugin;
import com.garrira.android.stock.page.plugin.StockZXTradeH5UiPlugin;
import com.garrira.android.stock.util.BrokerCodes;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.lang.ref.WeakReference;

import garrira.android.fragment.GarriraBaseFragmentV2;

import service.garrira.controller.GarriraRootViewController;

public class StockTradeFragmentWrapper extends GarriraBaseFragmentV2 {

    /**
     * Tab ids compared against currentTab; createTabFragment returns null for any other value.
     */
    public int tabAuth = 1;
    public int tabPosition = 2;
    public int tabZxTrade = 3;

    /**
     * The title bar is shown only while the positions tab is active; switchTab hides it for the
     * other tabs.
     */
    TitleView titleView;
    WeakReference<Fragment> fragmentRef;
    /**
     * -1 means no child page has been chosen yet, which makes refreshContent load or apply the
     * signed broker from scratch.
     */
    int currentTab = -1;
    private boolean rightButtonAdded;

    /**
     * -1 means paused, 1 means resumed and visible, 0 means hidden. Hiding sets 0, and onResume
     * and onPause act only from -1 and 1. So while hidden, a pause then resume triggers no refresh
     * until onHiddenChanged shows the page again.
     */
    int resumeState = -1;

    @Override
    public void onResume() {
        super.onResume();
        if (resumeState == -1) {
            resumeState = 1;
            // Finish any pending signing before refreshing, so the refresh can pick up the newly
            // signed broker.
            checkSignedBrokerStatus();
            refreshContent(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resumeState == 1) {
            resumeState = -1;
            refreshContent(false, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        resumeState = hidden ? 0 : 1;
        refreshContent(resumeState == 1, false);
    }

    /**
     * Signing is requested only while the session status equals exactly 1. Success sets 2, a
     * server-side failure 4 and a network failure 8, so a later resume does not retry.
     */
    private void checkSignedBrokerStatus() {
        int status = StockSession.getSignedBrokerRequestStatus();

        // sign with the broker currently set in the trade SDK when the request status asks for it
        if (BitFlags.containsAll(status, 1) && status == 1) {
            requestBrokerSign();
        }
    }

    private void requestBrokerSign() {
        // Opens the trade dialog for the duration of the request; afterResponse calls it again
        // with null once the response is handled.
        TradeUtils.showTradeDialog(getActivity(), "");
        SignInfoEntity info = QHTConfig.getInstance().getCurCompanyEntity();
        // Values are taken as final so the callback can rebuild the signed item from the same
        // broker and account.
        final int brokerId = info.getCompanyId();
        final String cuacctCode = info.getCuacctCode();

                StockApiClient.saveBrokerBinding(String.valueOf(brokerId), cuacctCode, "JINZHENG", true, new ResponseCallback<JsonModel>((Activity) null) {
                    @Override
                    public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
                        StockSession.setSignedBrokerRequestStatus(2);
                        // With the signed list already loaded, the new broker is set as default
                        // locally and applied at once. Otherwise the session task 2 "sign" is run,
                        // non-interruptibly, to fetch the list.
                        if (StockSession.getSignedBrokers() != null) {
                            BrokerSignedModel.BrokerSignedItem item = new BrokerSignedModel.BrokerSignedItem();
                            item.brokerCode = String.valueOf(brokerId);
                            item.brokerAccount = cuacctCode;
                            item.channel = "JINZHENG";
                            StockSession.setDefaultSignedBroker(item);
                            refreshContent(true, true);
                        } else {
                            RequestBuilder.create(new SessionTaskHandler(getActivity())).addTask(2, "sign").setInterruptible(false).execute(false);
                        }
                        Toasts.showText("签约成功");
                    }

                    @Override
                    public void onMappFailure(JsonModel response, ResponseInfo responseInfo) {
                        Toasts.showText("签约失败");
                        StockSession.setSignedBrokerRequestStatus(4);
                    }

                    @Override
                    public void onFailure(NetResponse netResponse) {
                        super.onFailure(netResponse);
                        Toasts.showText("签约失败");
                        StockSession.setSignedBrokerRequestStatus(8);
                    }

                    @Override
                    public void afterResponse() {
                        super.afterResponse();
                        // Skipped when the activity is gone, since the callback may arrive after
                        // the screen has closed.
                        if (GarriraUtils.isContextAlive(getActivity())) {
                            TradeUtils.showTradeDialog(getActivity(), null);
                        }
                    }
                });

    }

    /**
     * Built on the first refresh that lacks signed-broker access, then reused so later refreshes
     * resend the same request instead of building a new one.
     */
    private SessionTaskHandler signModule;

    /**
     * result is used only for the ZHONGXIN tab, where it must be a ZXTradeAddress because it is
     * cast without a check. Returns null for an unknown tab id.
     */
    private Fragment createTabFragment(int tab, Object result) {
        Bundle arguments = new Bundle();
        Fragment fragment = null;
        Class clazz = null;
        if (tab == tabPosition) { // position
            clazz = PositionH5Fragment.class;
        } else if (tab == tabAuth) { // account binding page
            clazz = GarriraRootViewController.class;
            // The "####" placeholder is replaced before the JSON string is stored.
            arguments.putString("LAST_PAGE_DATA", "{\"webUrl\":\"https://hybrid.example:8080/hybrid/stock/trade/stock_account.html\",\"lastPageData\":{'target':'####'},\"naviBarTitle\":\"交易\",\"refreshType\":\"0\" }".replace("####", ""));
            arguments.putBoolean("from_stock_sdk_tab", true);
            arguments.putString("fragment_instace", FinanceProductDetailControllerV2.class.getName());
            arguments.putSerializable("key_ui_plugin",StockAccountBindH5UiPlugin.class);
            arguments.putString("STOCK_KEY_AUTY_TYPE","stock_");
        } else if (tab == tabZxTrade) {
            String title = null;
            // The title comes from the bound broker whose entry matches the default signed broker,
            // URL-decoded. It stays null when no match is found.
            BrokerBindModel.BrokerBindItem item = TradeUtils.findBindBroker(StockSession.getDefaultSignedBrokder());
            if (item != null) {
                title = item.brokerName;
            }
            String url = ((ZXTradeAddress) result).citicsLoginUrl;
            arguments.putSerializable("key_ui_plugin", StockZXTradeH5UiPlugin.class);
            arguments.putString(ThirdH5Fragment.TITLE_KEY, StringUtils.urlDecode(title));
            arguments.putString(ThirdH5Fragment.URL_KEY, url);
            clazz = ThirdH5Fragment.class;
        }
        if (clazz != null) {
            fragment = Fragment.instantiate(getActivity(), clazz.getName(), arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_stock_trade_wrapper, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.setTitle("交易");
        return view;
    }

    private void openBrokerManager() {
        // The broker list is opened only when the securities URL configuration is present;
        // otherwise a toast reports the failure.
        if (!TradeUtils.isSecuUrlEmpty()) {
            JumpRouter.from(getActivity()).to(StockBrokerListFragment.createArguments(3, 3))
                    .to(StockBrokerListFragment.class).start(CommonActivity.class);
            StatTracker.trackTitled(getScreenName(), "broker_manager");
        } else {
            Toasts.showText("获取券商配置信息失败！");
        }
    }

    /**
     * currentTab == -1 means this is the first refresh, so the page is chosen fully. After that,
     * only a resume reapplies the default broker, which changes the page only if the broker
     * changed.
     */
    protected void refreshContent(boolean onResume, boolean force) {
        if (currentTab == -1) {
            if (StockSession.ifSignedBrokerAccess()) {
                applyDefaultBroker();
            } else {
                if (signModule == null) {
                    signModule = (SessionTaskHandler) RequestBuilder.create(new SessionTaskHandler(getActivity())).setMessage("").addTask(2, "sign").setListener(new RequestListenerAdapter() {
                        @Override
                        public void onLoadSuccess(RequestScheduler sender, RequestTask task, boolean isLastData) {
                            // Only the "sign" task id 2 matters here. If applyDefaultBroker made
                            // no change, the auth tab is forced so the page is never left empty.
                            if (task.getRequestId() == 2) {
                                if (!applyDefaultBroker()) {
                                    switchTab(tabAuth, true, null);
                                }
                                StatTracker.track(getScreenName());
                            }
                        }
                    }).build();
                }
                signModule.sendRequests(false);
            }
        } else {
            if (onResume) {
                applyDefaultBroker();
                StatTracker.track(getScreenName());
            }
        }
    }

    /**
     * Code of the broker last pushed into the trade SDK; an unchanged code skips re-applying.
     * Cleared when falling back to the auth tab, so signing the same broker again reapplies it.
     */
    String currentBrokerCode;

    private void applySignedBroker(BrokerSignedModel.BrokerSignedItem item) {
        if (item != null) {
            // The broker code string becomes the SDK company id, with 0 passed to the parse as its
            // fallback. For example, "123" yields id 123.
            SignInfoEntity info = new SignInfoEntity(NumberUtils.parseInt(item.brokerCode, 0), item.brokerAccount);
            QHTConfig.getInstance().setCurCompanyEntity(info);
        }
    }

    /**
     * Returns true only when it switched to the auth tab or applied a new broker. The ZHONGXIN
     * branch returns false because its tab switch happens later, in a request callback.
     */
    private boolean applyDefaultBroker() {
        boolean changed = false;
        if (StockSession.ifSignedBrokerAccess()) {
            BrokerSignedModel.BrokerSignedItem item = StockSession.getDefaultSignedBrokder();
            // A null item or an unmatched channel gives a null code, which sends the user to the
            // binding page.
            String brokerCode = item != null ? BrokerCodes.matchBrokerCode(item.channel) : null;
            if (brokerCode == null) {
                currentBrokerCode = null;
                switchTab(tabAuth, false, null);
                changed = true;
            } else if ("ZHONGXIN".equals(item.channel)) {
                // Task 4 "zxaddr" loads the ZHONGXIN trade address, and the tab is built from that
                // result.
                RequestBuilder.create(new SessionTaskHandler(getActivity())).setMessage("").addTask(4, "zxaddr", true).executeWith(true,
                        new RequestListenerAdapter() {
                            @Override
                            public void onLoadFailure(RequestScheduler sender, boolean isLastData) {
                                // In this callback the page switch depends only on task 4 having
                                // succeeded with a ZXTradeAddress; anything else shows the address
                                // error toast.
                                RequestTask task = sender.findTask(4);
                                Object result = task != null && task.isSucceeded() ? task.getResult() : null;
                                if (result instanceof ZXTradeAddress) {
                                    switchTab(tabZxTrade, true, result);
                                } else {
                                    Toasts.showText("获取中信交易地址出错");
                                }
                            }
                        });
            } else if (!TextUtils.equals(currentBrokerCode, item.brokerCode) && !TextUtils.isEmpty(item.brokerCode)) {
                currentBrokerCode = item.brokerCode;
                applySignedBroker(item);
                changed = true;
                // When the positions tab is already showing, switchTab returns false. The existing
                // PositionH5Fragment is then resumed so it reloads for the company entity set just
                // above.
                if (!switchTab(tabPosition, false, null) && fragmentRef != null && fragmentRef.get() instanceof PositionH5Fragment) {
                    ((PositionH5Fragment) fragmentRef.get()).onResume();
                }
            }
        }
        return changed;
    }

    /**
     * Rebuilds only when the tab differs or ifForce is set. Returns false when nothing was
     * swapped, including when createTabFragment returns null.
     */
    private boolean switchTab(int tab, boolean ifForce, Object result) {
        boolean switched = false;
        if (currentTab != tab || ifForce) {
            Fragment fragment = createTabFragment(tab, result);
            if (fragment != null) {
                switched = true;
                currentTab = tab;
                if (fragmentRef != null) {
                    // Only a weak reference to the child is kept; the child fragment manager owns
                    // the fragment.
                    fragmentRef.clear();
                }
                fragmentRef = new WeakReference<Fragment>(fragment);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.wrapper_container, fragment);
                // commitAllowingStateLoss lets the swap happen even after state was saved, since
                // callbacks such as network responses can arrive late.
                ft.commitAllowingStateLoss();
                // Runs the replace immediately so fragmentRef and the back key point at a child
                // that is already attached.
                fm.executePendingTransactions();
                if (currentTab == tabPosition) {
                    // The click listener is attached once and kept across later switches, which
                    // only toggle title visibility.
                    if (!rightButtonAdded) {
                        rightButtonAdded = true;
                        titleView.setRightText("券商管理");
                        titleView.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        titleView.setRightOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                openBrokerManager();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                    ViewUtils.setVisibilityIfChanged(titleView, View.VISIBLE);
                } else {
                    ViewUtils.setVisibilityIfChanged(titleView, View.GONE);
                }
            }
        }
        return switched;
    }

    @Override
    public String getScreenName() {
        String name = super.getScreenName();
        if (currentTab != -1) {
            // Any tab other than auth, including ZHONGXIN, reports the assets name.
            name = currentTab == tabAuth ? "stock_trade_auth" : "stock_trade_assets";
        }
        return name;
    }

    @Override
    public boolean onKeyBack(boolean fromNavi) {
        // The current child gets first chance to consume the back key. Only when it declines, or
        // is not a GarriraBaseFragmentV2, does the default handling run.
        return (fragmentRef != null && fragmentRef.get() instanceof GarriraBaseFragmentV2 ? ((GarriraBaseFragmentV2) fragmentRef.get()).onKeyBack(fromNavi) : false) || super.onKeyBack(fromNavi);
    }
}
