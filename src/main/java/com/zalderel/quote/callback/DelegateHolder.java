/*
 * Forwards UI and data requests from the quote module to whichever UiDelegate and DataDelegate
 * have been registered, through one lazily created holder. Callers register with setUiHandler and
 * setDataHandler. Until then every forwarding call does nothing, and the boolean ones return false
 * instead of true, which lets a caller tell whether the request was handed on. Both delegates sit
 * in static fields, so a later registration replaces the earlier one for all callers.
 */
package com.zalderel.quote.callback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalderel.quote.entity.MySelfEntity;

import java.util.List;

public final class DelegateHolder {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DelegateHolder singleton = null;

    private DelegateHolder() {
    }

    public static DelegateHolder getInstance() {
        if (singleton == null) {
            singleton = new DelegateHolder();
        }
        return singleton;
    }

    /**
     * Despite its name, this holds the registered UiDelegate, not the holder singleton.
     */
    private static UiDelegate instance;

    public void setUiHandler(UiDelegate uiDelegate) {
        // Passing null unregisters the UI side, so later UI calls fall back to doing nothing.
        instance = uiDelegate;
    }

    public boolean openUi(Context context, FlagCallback callback) {
        boolean result;
        if (instance != null) {
            instance.openUi(context, callback);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean addListener(BooleanCallback callback) {
        boolean result;
        if (instance != null) {
            instance.addListener(callback);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean removeListener(BooleanCallback callback) {
        boolean result;
        if (instance != null) {
            instance.removeListener(callback);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * This returns void, so a caller cannot tell whether a message was actually shown.
     */
    public void showMessage(Activity context, boolean isSuccess, String msg) {
        if (instance != null) {
            instance.showMessage(context, isSuccess, msg);
        }
    }

    public void showChoiceDialog(Context ctx,
                                 String title, String msg,
                                 CharSequence[] items, IndexCallback callback) {
        if (instance != null) {
            instance.showChoiceDialog(ctx, title, msg, items, callback);
        }
    }


    //==================data==================

    private static DataDelegate dataDelegate;

    /**
     * The static field is written through this, so the delegate is shared by every holder
     * reference; null unregisters it.
     */
    public void setDataHandler(DataDelegate dataDelegate) {
        this.dataDelegate = dataDelegate;
    }

    /**
     * This returns true only when a DataDelegate was present to receive the call, not when the
     * fetch itself succeeded.
     */
    public boolean fetchData(Context context, String currentType, String marketType, int repeatedCount) {
        boolean result;
        if (dataDelegate != null) {
            dataDelegate.fetchData(context, currentType, marketType, repeatedCount);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void handleBundle(Context context, Bundle b) {
        if (dataDelegate != null) {
            dataDelegate.handleBundle(context, b);
        }
    }

    public boolean fetchMySelfList(Context context, ResultCallback<List<MySelfEntity>> callback) {
        boolean result;
        if (dataDelegate != null) {
            dataDelegate.fetchMySelfList(context, callback);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The second and third arguments are forwarded to DataDelegate.queryWithCode in its code and
     * market positions.
     */
    public boolean queryWithCode(Context context, String currentType, String marketType, String isStockQuery, CodeMessageCallback callback) {
        boolean result;
        if (dataDelegate != null) {
            dataDelegate.queryWithCode(context, currentType, marketType, isStockQuery, callback);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean queryWithCallback(Context context, String code, String market, CodeMessageCallback callback) {
        boolean result;
        if (dataDelegate != null) {
            dataDelegate.queryWithCallback(context, code, market, callback);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean queryForEntities(Context context, List<MySelfEntity> entities, CodeMessageCallback callback) {
        boolean result;
        if (dataDelegate != null) {
            dataDelegate.queryForEntities(context, entities, callback);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

}
