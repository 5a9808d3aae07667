/*
 * Routes a broker account-opening jump by its channel parameter. The PINGAN channel opens the
 * account-opening main activity after a real-name check. Channels accepted by
 * StockOpenAccountHelper.isJinzhengOneway open a completed URL through showKwlOpen. Any other
 * request with a channel or stock code falls back to the broker list. createBundle only copies
 * parameters into fields and returns null, so open relies on it having run on the same instance
 * first.
 */
package com.garrira.android.stock.route;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.module.StockOpenAccountHelper;
import com.garrira.android.stock.page.StockBrokerListFragment;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.net.URLDecoder;
import java.util.HashMap;

public class BrokerUrlRoute extends JumpHandler {

    String channel;
    private String stockCode;

    private String stockName;

    private String url = "";

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return parseParams(parsedUrl.params);

    }

    @Override
    public void open(Context context, Bundle bundle) {
        if ("PINGAN".equals(channel)) {
            if (TradeUtils.checkRealNameAuth(context, "您未完成实名认证，无法进行开户")) {
                StockOpenAccountHelper.create(context).openMainActivity();
            }
        } else if (StockOpenAccountHelper.isJinzhengOneway(channel)) {
            Log.i("jdoe", "mUrl = " + url);
            // A blank url ends this branch without opening anything; there is no fallback to the
            // broker list here.
            if (!StringUtils.isBlank(url)) {
                // The url arrives encoded and is decoded before its query is inspected. Each check
                // below is a plain substring test over the whole decoded URL, and a parameter is
                // appended only when its name is absent, so values already in the URL are kept.
                String mUrl = URLDecoder.decode(url);
                if (!mUrl.contains("login_type=")) {
                    mUrl = TradeUtils.appendQuery(mUrl, "login_type=2");
                }
                if (!mUrl.contains("model=")) {
                    mUrl = TradeUtils.appendQuery(mUrl, "model=sdk");
                }
                if (!mUrl.contains("channel=")) {
                    mUrl = TradeUtils.appendQuery(mUrl, "channel=67");
                }
                if (!mUrl.contains("company=")) {
                    // stockCode defaults to an empty string, so a missing stockcode yields
                    // company= with no value.
                    mUrl = TradeUtils.appendQuery(mUrl, "company=" + stockCode);
                }
                if (!mUrl.contains("company_name=")) {
                    // stockName is decoded only when it is non-blank and has no percent sign, and
                    // the field itself is overwritten, so a later open call on the same instance
                    // sees the decoded text. URLDecoder still turns any plus sign into a space.
                    if (!StringUtils.isBlank(stockName) && !stockName.contains("%")) {
                        stockName = URLDecoder.decode(stockName);
                    }
                    mUrl = TradeUtils.appendQuery(mUrl, "company_name=" + stockName);
                }
                if (!mUrl.contains("Cordova_V=")) {
                    mUrl = TradeUtils.appendQuery(mUrl, "Cordova_V=6");
                }
                Log.i("jdoe", "mUrl === " + mUrl);
                StockOpenAccountHelper.create(context).showKwlOpen(mUrl, "");
            }
        } else if (!StringUtils.isBlank(channel) || !StringUtils.isBlank(stockCode)) {
            JumpRouter.with(context)
                    .withArguments(StockBrokerListFragment.createArguments(1, 1))
                    .withFragment(StockBrokerListFragment.class)
                    .start(CommonActivity.class);
        }
    }

    private Bundle parseParams(HashMap<String, String> params) {
        channel = params.get("channel");
        // Missing stockcode, stockname and url become empty strings, so later appends and blank
        // checks never see null. channel stays null when absent.
        stockCode = params.get("stockcode") == null ? "" : params.get("stockcode");
        stockName = params.get("stockname") == null ? "" : params.get("stockname");
        url = params.get("url") == null ? "" : params.get("url");

        return null;
    }
}
