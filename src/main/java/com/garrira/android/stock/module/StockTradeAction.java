/*
 * Starts a stock buy or sell for the public fields the caller sets. startTrade checks trade
 * maintenance and real-name auth, then runs the sign and bind session requests. executeTrade is
 * reached only when both requests succeed and the session reports signed broker access. It sends a
 * null item or an unknown broker channel to one TradeRouter screen and the ZHONGXIN channel to
 * another. Any other broker must pass the maintenance check before the trade SDK's buyStock or
 * sellStock is called.
 */
package com.garrira.android.stock.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brirovo.trade.interfaces.KingWelanInterfaceManager;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.a.MarketCodeMapper;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.route.TradeRouter;
import com.garrira.android.stock.util.BrokerCodes;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.app.common.loading.RequestTask;

/**
 * 请求签约与绑定信息，
 * 1、未备案？——》弹框
 * 2、默认券商为中信？进入中信交易页面
 * 3、进入券商页面，需要进行券商维护检测（& 1024）。
 */
public class StockTradeAction {

    /**
     * Must be set before startTrade; executeTrade checks that it is still alive before opening any
     * screen.
     */
    public Context context;
    public String stockCode;
    public String stockName;
    /**
     * 1 buys; every other value sells.
     */
    public int tradeType;

    // 签约，绑定券商账户
    public void startTrade() {

        // 检测交易维护和实名
        if (TradeUtils.isMaintaining(true)) {
            return;
        }

        if (!TradeUtils.checkRealNameAuth(context, null)) {
            return;
        }

        // Task ids 2 and 3 are looked up again in the listener, so they must match the findTask
        // calls below.
        RequestBuilder.create(new SessionTaskHandler(context))
                .setMessage("")
                .addTask(2, "sign", true)
                .addTask(3, "bind", true)
                .executeWith(true, new RequestListenerAdapter() {

                    @Override
                    public void onLoadFailure(RequestScheduler scheduler, boolean isCanceled) {
                        // A cancelled run skips the trade entirely; otherwise the outcome of both
                        // tasks is checked in this hook.
                        if (!isCanceled) {
                            RequestTask signTask = scheduler.findTask(2);
                            RequestTask bindTask = scheduler.findTask(3);

                            boolean isSigned = signTask != null && signTask.isSucceeded();
                            boolean isBinded = bindTask != null && bindTask.isSucceeded();
                            boolean success = isSigned && isBinded && StockSession.ifSignedBrokerAccess();

                            if (success) {
                                // 3、默认绑定了券商账户
                                BrokerSignedModel.BrokerSignedItem itemModel = StockSession.getDefaultSignedBrokder();
                                executeTrade(itemModel);
                            }
                        }
                    }
                });
    }

    // 已备案，默认券商账户买卖股票
    private void executeTrade(BrokerSignedModel.BrokerSignedItem item) {
        if (!GarriraUtils.isContextAlive(context)) {
            return;
        }
        Activity activity = GarriraUtils.findActivityContext(context, 20);

        if (item == null || BrokerCodes.matchBrokerCode(item.channel) == null) {
            // 3.1、未备案？——》弹框
            TradeRouter router = new TradeRouter("ignore", true, false, false, false);
            router.open(context, new Bundle());
            return;
        }

        // 3.3、已备案、中信券商账户
        if ("ZHONGXIN".equals(item.channel)) {
            TradeRouter router = new TradeRouter("", true, true, false, false);
            router.open(context, new Bundle());
            return;
        }

        // 3.4、已备案，默认券商账户——》直接进入交易页面
        int maintenanceResult = TradeUtils.showBrokerMaintenance(activity, item, "trade");
        // Proceeds on 0, or on a positive result that has bit 1024 set: 1025 proceeds, 2 stops,
        // and any negative value stops.
        if (maintenanceResult == 0 || maintenanceResult > 0 && BitFlags.containsAll(maintenanceResult, 1024)) {
            int brokerID = NumberUtils.parseInt(item.brokerCode, 0);
            // stockCode is normalized by MarketCodeMapper before both the buy and the sell call.
            if (tradeType == 1) {
                KingWelanInterfaceManager.getInstance().buyStock(context, brokerID,
                        item.brokerAccount, MarketCodeMapper.normalizeMarketCode(stockCode), stockName);
            } else {
                KingWelanInterfaceManager.getInstance().sellStock(context, brokerID,
                        item.brokerAccount, MarketCodeMapper.normalizeMarketCode(stockCode), stockName);
            }
        }
    }
}
