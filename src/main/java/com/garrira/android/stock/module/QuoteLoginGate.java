/*
 * Bridges the quote library's UI delegate to the app's login, loading and dialog helpers. Login
 * state reaches callers two ways. openUi keeps a single pending listener that is answered once
 * after the next login-state event. addListener keeps weakly held callbacks that are told the
 * state when registered and on every later event. Both rely on busListener, which is registered on
 * the event bus when first needed and unregistered by removeListener once no callback or pending
 * login remains.
 */
package com.garrira.android.stock.module;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalderel.quote.callback.BooleanCallback;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.callback.IndexCallback;
import com.zalderel.quote.callback.UiDelegate;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.dialog.AlertHelper.AlertActionListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class QuoteLoginGate implements UiDelegate {

    /**
     * Non-null only between openUi starting a login and the next login-state event; removeListener
     * checks it before dropping the bus registration.
     */
    BooleanCallback pendingCallback = null;
    FlagCallback pendingLoginListener = null;

    /**
     * Held weakly, so a callback is notified only while its owner keeps a strong reference;
     * cleared entries are pruned during iteration.
     */
    ArrayList<WeakReference<BooleanCallback>> callbacks = new ArrayList<WeakReference<BooleanCallback>>(2);

    /**
     * Keeps busListener from being registered or unregistered twice.
     */
    boolean listening;

    private void updateBusRegistration(boolean regist) {
        if (regist) {
            if (!listening) {
                listening = true;
                EventBus2.getInstance().registerTarget(busListener);
            }
        } else {
            if (listening) {
                listening = false;
                EventBus2.getInstance().unregister(busListener);
            }
        }
    }


    private BusTarget busListener = new BusTarget() {
        @SuppressWarnings("unchecked")
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(final boolean login) {

            // The pending listener is answered once, after a 200 ms delay on the app handler, and
            // is cleared after the call; a later openUi may replace it before the delay ends.
            if (pendingCallback != null) {
                pendingCallback = null;
                if (pendingLoginListener != null) {
                    GlobalApp.getApp().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingLoginListener != null) {
                                pendingLoginListener.onStateChanged(login);
                                pendingLoginListener = null;
                            }
                        }
                    }, 200);
                }
            }

            // Uses the iterator so that cleared references can be removed while callbacks are
            // notified.
            Iterator<WeakReference<BooleanCallback>> itr = callbacks.iterator();
            while (itr.hasNext()) {
                WeakReference<BooleanCallback> ref = itr.next();
                if (ref == null || ref.get() == null) {
                    itr.remove();
                    continue;
                }
                ref.get().onToggle(login);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public WeakReference<BooleanCallback> findCallbackRef(BooleanCallback callback) {
        Iterator<WeakReference<BooleanCallback>> itr = callbacks.iterator();
        while (itr.hasNext()) {
            WeakReference<BooleanCallback> ref = itr.next();
            if (ref == null || ref.get() == null) {
                itr.remove();
                continue;
            }
            if (ref.get() == callback) {
                return ref;
            }
        }
        return null;
    }


    @Override
    public void openUi(Context context, FlagCallback callback) {
        if (GlobalApp.user == null || !GlobalApp.user.isLoggedIn()) {
            LoginNavigator.openLoginPage(context);
            if (callback != null) {
                this.pendingLoginListener = callback;
                this.pendingCallback = new BooleanCallback() {
                    @Override
                    public void onToggle(boolean flag) {
                        if (pendingLoginListener != null) {
                            pendingLoginListener.onStateChanged(flag);
                        }
                    }
                };
                updateBusRegistration(true);
            }
        } else {
            if (callback != null) {
                callback.onStateChanged(true);
            }
        }
    }

    @Override
    public void addListener(BooleanCallback callback) {
        if (callback == null || (findCallbackRef(callback) != null)) {
            return;
        }
        callbacks.add(new WeakReference<BooleanCallback>(callback));
        updateBusRegistration(true);
        callback.onToggle((GlobalApp.user != null) && GlobalApp.user.isLoggedIn());
    }

    @Override
    public void removeListener(BooleanCallback callback) {
        if (callback == null) {
            return;
        }

        WeakReference<BooleanCallback> ref = findCallbackRef(callback);
        if (ref != null) {
            callbacks.remove(ref);
            ref.clear();

            if (callbacks.size() == 0 && pendingCallback == null) {
                updateBusRegistration(false);
            }
        }
    }

    @Override
    public void showMessage(Activity activity, boolean open, String message) {
        if (open) {
            if (TextUtils.isEmpty(message)) {
                LoadingHelper.getInstance().show(activity);
            } else {
                LoadingHelper.getInstance().show(activity, message);
            }
        } else {
            LoadingHelper.getInstance().dismiss(activity);
        }
    }

    @Override
    public void showChoiceDialog(Context context, String title, String message, CharSequence[] items, final IndexCallback callback) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (items == null || items.length == 0) {
            AlertHelper.showToast(message);
            return;
        }

        AlertHelper.newBuilderWithButtons(context, title, message, items)
            .setListener(new AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder builder, int button) {
                    if (callback != null) {
                        callback.onIndexChanged(button);
                    }
                    
                    if (button != 8) {
                        builder.dismiss();
                    }
                }
            })
            .show();
    }

}
