/*
 * Exposes static bus entry points, each tagged with a BusInterface key, that other modules call to
 * open an app market link, check stock and off-exchange accounts, or open the off-exchange list.
 * The two account checks run a request and reply through a Handler.Callback with a Message. In
 * that Message, what 1 means there is something to show, and obj carries a text or a jump link.
 * StockComponent registers an instance of this class on the event bus.
 */
package com.garrira.android.stock;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.OTCHoldAdr;
import com.garrira.android.stock.module.OtcAccountTaskHandler;
import com.garrira.android.stock.module.SessionTaskHandler;
import com.garrira.android.stock.module.StockOpenAccountHelper;
import com.garrira.android.stock.util.BrokerCodes;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * <pre>
 * 该类封装对外提供的接口
 * 请注意对该类的任何修改, 可能影响到其他模块
 * </pre>
 * 
 */
public class StockFacade extends Facade {

    @BusInterface("StockFacade/bus_getInvokeStockApp")
    public static boolean getInvokeStockApp(Activity activity, String action, String data) {
        // A blank data string is passed on as null.
        return StockOpenAccountHelper.create(activity).openAppMarket(action, StringUtils.isBlank(data) ? null : data);
    }

    @BusInterface("StockFacade/bus_getStockAccount")
    public static void getStockAccount(Activity activity, final Handler.Callback listener) {
        // Runs task 2, sign, using cached data and not interruptible; the reply is sent only from
        // onLoadFailure, the one callback overridden here.
        RequestBuilder.create(new SessionTaskHandler(activity))
                .addTask(2, "sign")
                .setUseCache(true)
                .setInterruptible(false)
                .executeWith(true, new RequestListenerAdapter() {
                    @Override
                    public void onLoadFailure(RequestScheduler scheduler, boolean isPreLoad) {
                        BrokerSignedModel.BrokerSignedItem default_brokder = StockSession.getDefaultSignedBrokder();
                        // The message starts with what 0 and a null obj, and keeps those values
                        // when there is no default broker or its channel matches no broker code,
                        // so the caller still gets a reply.
                        Message _msg = Message.obtain();
                        if(default_brokder != null){
                            if (BrokerCodes.matchBrokerCode(default_brokder.channel) != null){
                                _msg.what = 1;
                                // During maintenance obj holds a fixed notice string and arg1
                                // stays 0; otherwise arg1 is 1 and obj is the stock home link.
                                if(TradeUtils.isMaintaining(false)){
                                    _msg.obj = "\u80a1\u7968\u4ea4\u6613\u529f\u80fd\u7ef4\u62a4\u4e2d";
                                }else{
                                    _msg.arg1 = 1;
                                    String url = "garrira://stockhome?tabindex=3&needlogin=1&nameauth=1&showfloat=1&scene=account";
                                    _msg.obj = url;
                                }
                            }
                        }
                        if(listener != null) listener.handleMessage(_msg);
                    }

                });
    }

    @BusInterface("StockFacade/bus_getOtcAccount")
    public static void getOtcAccount(Activity activity, final Handler.Callback listener) {
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        options.setEnabled(false);
        StockApiClient.getOtcHoldAdr("show", "otcMember", new ResponseCallback<OTCHoldAdr>(options) {

            // Holds the parsed response from the success callback until afterResponse builds the
            // reply, and is cleared once the reply is sent.
            private OTCHoldAdr holdAdr = null;

            @Override
            public void afterResponse() {
                super.afterResponse();
                // what 1, with obj set to a two-element array of title then link, is sent only
                // when a response was stored; a failure leaves what 0.
                Message _msg = Message.obtain(null, 0);
                if (holdAdr != null) {
                    _msg.what = 1;
                    String goto_uri = "garrira://myinvestotc?needlogin=1";
                    _msg.obj = new String[] { holdAdr.otcTitle, goto_uri };
                }
                if (listener != null) listener.handleMessage(_msg);
                holdAdr = null;
            }

            @Override
            public void onMappSuccess(OTCHoldAdr jsonResponse, ResponseInfo info) {
                onHoldAdrLoaded(jsonResponse, info);
            }

            @Override
            public void onMappFailure(OTCHoldAdr jsonResponse, ResponseInfo info) {
                onHoldAdrFailed(jsonResponse, info);
            }

            public void onHoldAdrLoaded(OTCHoldAdr response, ResponseInfo info) {
                holdAdr = response;
            }

            public void onHoldAdrFailed(OTCHoldAdr response, ResponseInfo info) {

            }
        });

    }

    /**
     * 进入场外交易列表页
     */
    @BusInterface("StockFacade/bus_gotoOTC")
    public static void gotoOTCList(Activity activity){
        // A null activity does nothing; otherwise task 1, otclist, runs through a handler given
        // the otcWebView name.
        if(activity != null){
            RequestBuilder.create(new OtcAccountTaskHandler(activity, "otcWebView"))
                    .setMessage("")
                    .addTask(1, "otclist")
                    .execute(true);
        }

    }
}
