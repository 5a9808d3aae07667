package com.brirovo.trade;

import android.content.Context;

import com.brirovo.trade.model.TradeModel;

/** Start of the trade SDK: loads the brokers' trade URLs and the trade page paths into QHTConfig. */
public class QHTApp {

    public static void initTrade(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        TradeModel.querySecuUrl(app);
        TradeModel.queryTradeH5Url(app);
    }
}
