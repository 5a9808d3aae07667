/*
 * Sets up and tears down the stock and trade module as a component. init writes fixed channel
 * settings into the shared QHTConfig, registers a StockFacade on the event bus, wires this object
 * as several callback targets, and starts a background thread that clears the session, loads
 * config and starts trade setup. Session changes come back through onUserIdentityChanged into
 * QHTConfig's user fields. A toggle either loads the user identity or clears the session, and
 * release undoes the registrations made in init.
 */
package com.garrira.android.stock;

import android.app.Activity;
import android.content.Context;

import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.callback.BooleanCallback;
import com.zalderel.quote.callback.DataDelegate;
import com.zalderel.quote.callback.DelegateHolder;
import com.zalderel.quote.callback.UiDelegate;
import com.zenvatix.lib.model.HqCommEngine;
import com.brirovo.trade.QHTApp;
import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SignInfoEntity;
import com.brirovo.trade.interfaces.KingWelanInterfaceManager;
import com.brirovo.trade.interfaces.KwlProxy;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.UserIdentity;
import com.garrira.android.stock.module.QuoteLoginGate;
import com.garrira.android.stock.module.StockProxyService;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.lifecycle.BaseComponent;

/**
 * <pre>
 * 该类暴露与外界沟通的桥梁
 * 继承自{@link BaseComponent}
 * </pre>
 * 
 */
public class StockComponent extends BaseComponent implements BooleanCallback, KwlProxy, StockSession.OnUserSessionChangedListener {

    /**
     * Static, so it is shared by all instances; both init and release set it to false, and no code
     * here sets it true.
     */
    public static boolean initialized = false;
    StockFacade facade;

    @Override
    public void init(Context context) {
        initialized = false;
        QHTConfig.getInstance().Channel = "L";
        QHTConfig.getInstance().OpenChannel = "67";
        QHTConfig.getInstance().setUrlType(2);
        // register facade
        facade = new StockFacade();
        EventBus2.getInstance().registerTarget(facade);

        AppInitializer.addListener(new QuoteLoginGate());
        AppInitializer.addListener(new StockProxyService());
        DelegateHolder.getInstance().addListener(this);
        AppInitializer.initialize(GlobalApp.getApp());
        KingWelanInterfaceManager.getInstance().setKwlIml(this);
        StockSession.setOnUserSessionChangedListener(this);
        // This work runs off the calling thread, so init returns before the session is cleared and
        // the config is loaded.
        new Thread() {

            public void run() {
                GlobalApp app = GlobalApp.getApp();
                StockSession.clearSession(false);
                StockApiClient.restoreCachedConfig();
                StockApiClient.loadSdkConfig();
                QHTApp.initTrade(app);
            };
        }.start();
    }

    /**
     * A null identity blanks all four user fields to empty strings, so no values from an earlier
     * user stay in the config.
     */
    private void applyUserIdentity(UserIdentity data) {
        if (data != null) {
            QHTConfig.getInstance().CARD_NO = data.idNo;
            QHTConfig.getInstance().CARD_TYPE = data.idType;
            QHTConfig.getInstance().phone = data.mobileNo;
            QHTConfig.getInstance().USER_ID = data.partyNo;
        } else {
            QHTConfig.getInstance().CARD_NO = "";
            QHTConfig.getInstance().CARD_TYPE = "";
            QHTConfig.getInstance().phone = "";
            QHTConfig.getInstance().USER_ID = "";
        }
    }

    @Override
    public void release() {
        initialized = false;
        DelegateHolder.getInstance().removeListener(this);
        // A null is passed for each delegate type, and the cast picks which addListener overload
        // is called.
        AppInitializer.addListener((UiDelegate) null);
        AppInitializer.addListener((DataDelegate) null);

        HqCommEngine.getInstance().uninit();
        if (facade != null) {
            EventBus2.getInstance().unregister(facade);
            facade = null;
        }
    }

    @Override
    public void onToggle(boolean isOpen) {
        // When open, a user identity load is started; when closed, the session is cleared with
        // true, while init clears it with false.
        if (isOpen) {
            StockApiClient.loadUserIdentity();
        } else {
            StockSession.clearSession(true);
        }
    }

    @Override
    public void signSuccess(int broker, String accountNo, String name) {
        Activity topActivity = GlobalApp.topActivity;
        // Without a top activity nothing below runs, not even the signed status update.
        if(topActivity == null) return;
        StockSession.setSignedBrokerRequestStatus(1);
        TradeUtils.showTradeDialog(topActivity, "");
        SignInfoEntity mSignEntity = new SignInfoEntity(broker, accountNo);
        QHTConfig.getInstance().setCurCompanyEntity(mSignEntity);
        // 签约登录之后直接跳转交易物理单例
        if (GarriraUtils.isContextAlive(topActivity)) {
            JumpRouter.jump(topActivity, "garrira://stockhome?tabindex=3&singleinstance=1&&scene=ignore");
            topActivity.finish();
        }
    }

    @Override
    public void onUserIdentityChanged(UserIdentity userIdentity) {
        applyUserIdentity(userIdentity);
    }
}
