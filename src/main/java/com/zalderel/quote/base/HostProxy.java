/*
 * Every method reaches the DelegateHolder singleton, fetched on each call, either directly or
 * through another method here, and returns whatever that call returns. Several methods are plain
 * aliases: checkLogin and prepare of requestState, setLoading of showLoading, checkReady and
 * release of the register and unregister calls.
 */
package com.zalderel.quote.base;

import android.app.Activity;
import android.content.Context;

import com.zalderel.quote.callback.BooleanCallback;
import com.zalderel.quote.callback.CodeMessageCallback;
import com.zalderel.quote.callback.DelegateHolder;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.callback.IndexCallback;
import com.zalderel.quote.callback.ResultCallback;
import com.zalderel.quote.entity.MySelfEntity;

import java.util.List;

/**
 * What the quote screens ask of the host app (login state, trade, the user's stocks, dialogs and
 * loading), handed on to the delegates registered in DelegateHolder.
 */
public class HostProxy {

    public boolean requestState(Context context, FlagCallback callback) {
        // The callback goes to openUi unchanged; this class adds no login logic of its own.
        return DelegateHolder.getInstance().openUi(context, callback);
    }

    public boolean checkLogin(Context context, FlagCallback callback) {
        return requestState(context, callback);
    }

    public boolean prepare(Context context, FlagCallback callback) {
        return requestState(context, callback);
    }

    /**
     * Arguments are reordered: market and code come in that order and go out as code then market.
     */
    public boolean openTrade(Activity activity, String market, String code, int type) {
        return DelegateHolder.getInstance().fetchData(activity, code, market, type);
    }

    /**
     * Code, market and security type pass through in their given order.
     */
    public boolean addMyStock(Context context, String code, String market, String secuType, CodeMessageCallback callback) {
        return DelegateHolder.getInstance().queryWithCode(context, code, market, secuType, callback);
    }

    public boolean deleteMyStock(Context context, String code, String market, CodeMessageCallback callback) {
        return DelegateHolder.getInstance().queryWithCallback(context, code, market, callback);
    }

    /**
     * The whole list is handed over in one call.
     */
    public boolean syncMyStocks(Context context, List<MySelfEntity> stocks, CodeMessageCallback callback) {
        return DelegateHolder.getInstance().queryForEntities(context, stocks, callback);
    }

    /**
     * The list arrives through the callback; the boolean is the delegate's return.
     */
    public boolean loadMyStocks(Context context, ResultCallback<List<MySelfEntity>> callback) {
        return DelegateHolder.getInstance().fetchMySelfList(context, callback);
    }

    /**
     * Returns nothing, unlike the state and stock calls.
     */
    public void showDialog(Context context, String title, String msg, CharSequence[] items, IndexCallback callback) {
        DelegateHolder.getInstance().showChoiceDialog(context, title, msg, items, callback);
    }

    public void showLoading(Activity activity, boolean show, String msg) {
        DelegateHolder.getInstance().showMessage(activity, show, msg);
    }

    public void setLoading(Activity activity, boolean show, String msg) {
        showLoading(activity, show, msg);
    }

    public boolean registerStateCallback(BooleanCallback callback) {
        return DelegateHolder.getInstance().addListener(callback);
    }

    public boolean checkReady(BooleanCallback callback) {
        return registerStateCallback(callback);
    }

    public boolean unregisterStateCallback(BooleanCallback callback) {
        return DelegateHolder.getInstance().removeListener(callback);
    }

    public boolean release(BooleanCallback callback) {
        return unregisterStateCallback(callback);
    }
}
