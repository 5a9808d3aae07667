/*
 * Test double for both host delegates. install registers one instance with AppInitializer under
 * each interface. After that, each trade request, my-stock add and my-stock remove appends a line
 * to calls, so a test can assert their order and text. fetchMySelfList hands back whatever
 * myStocks holds at the time of the call, and the remaining delegate methods do nothing.
 */
package com.zalderel.quote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalderel.quote.callback.BooleanCallback;
import com.zalderel.quote.callback.CodeMessageCallback;
import com.zalderel.quote.callback.DataDelegate;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.callback.IndexCallback;
import com.zalderel.quote.callback.ResultCallback;
import com.zalderel.quote.callback.UiDelegate;
import com.zalderel.quote.entity.MySelfEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app as the quote SDK sees it, for tests: a logged-in user whose trade and my-stock
 * calls are recorded and succeed, and whose my-stocks list the test sets.
 */
public class FakeHost implements UiDelegate, DataDelegate {

    /**
     * Lines have no separator between market and code: market "1", code "600000" and type 1 give
     * "trade 1600000 1", and an add of the same stock gives "add 1600000".
     */
    public final List<String> calls = new ArrayList<String>();
    public List<MySelfEntity> myStocks = new ArrayList<MySelfEntity>();

    /**
     * The casts pick which addListener overload receives the instance. Returning this allows new
     * FakeHost().install() in one expression.
     */
    public FakeHost install() {
        AppInitializer.addListener((UiDelegate) this);
        AppInitializer.addListener((DataDelegate) this);
        return this;
    }

    /**
     * Reports true at once, on the caller's thread, so flows that ask the host for this state go
     * on as for a logged-in user.
     */
    public void openUi(Context context, FlagCallback callback) {
        callback.onStateChanged(true);
    }

    public void addListener(BooleanCallback booleanCallback) {
    }

    public void removeListener(BooleanCallback booleanCallback) {
    }

    public void showMessage(Activity context, boolean isSuccess, String msg) {
    }

    public void showChoiceDialog(Context ctx, String title, String msg, CharSequence[] items, IndexCallback callback) {
    }

    public void fetchData(Context context, String code, String market, int type) {
        calls.add("trade " + market + code + " " + type);
    }

    public void handleBundle(Context context, Bundle b) {
    }

    /**
     * Always answers code 0 with an empty message, passing the field's list object itself.
     */
    public void fetchMySelfList(Context context, ResultCallback<List<MySelfEntity>> callback) {
        callback.onResult(0, "", myStocks);
    }

    /**
     * The add is recorded before the callback runs, and the callback always gets code 0
     * synchronously.
     */
    public void queryWithCode(Context context, String code, String market, String isStockQuery, CodeMessageCallback callback) {
        calls.add("add " + market + code);
        callback.onCodeMessage(0, "");
    }

    /**
     * Same pattern as the add: record the call, then report code 0 at once.
     */
    public void queryWithCallback(Context context, String code, String market, CodeMessageCallback callback) {
        calls.add("remove " + market + code);
        callback.onCodeMessage(0, "");
    }

    public void queryForEntities(Context context, List<MySelfEntity> entities, CodeMessageCallback callback) {
    }
}
