/*
 * Tells a fragment's callback when a login started from a 401 succeeds, and whether that login is
 * the same user as the one stored under "lastUserId". register subscribes a bus handler for
 * "listen_to_401" and a login-state listener on the fragment's login channel. unregister removes
 * only the bus handler. T must be both a Fragment and an IControllerCallback.
 */
package com.garrira.android.v2.app.finance.util;

import android.support.v4.app.Fragment;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.activity.IControllerCallback;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;

import service.garrira.common.LoginConstants;

public class UserSwitchWatcher<T extends Fragment & IControllerCallback> {
    /**
     * Answers the "listen_to_401" bus query with callback.isEnabled(), but only while a callback
     * exists and the fragment is resumed and not hidden; otherwise it answers false.
     */
    private BusTarget busListener = new BusTarget() {
        @BusInterface("listen_to_401")
        public boolean listen() {
            return callback != null && fragment.isResumed() && !fragment.isHidden()
                    ? callback.isEnabled() : false;
        }
    };

    private T fragment;
    private UserSwitchCallback callback;
    private String tag;

    public UserSwitchWatcher(T fragment, String tag, UserSwitchCallback callback) {
        this.fragment = fragment;
        this.tag = tag;
        this.callback = callback;
    }

    public void register() {
        EventBus2.getInstance().registerTarget(busListener);

        ((IControllerCallback) fragment).registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                // Results are ignored when null or when they arrive while the fragment is not
                // resumed.
                if (loginResult == null || !fragment.isResumed()) {
                    return;
                }
                // Only resultCode 1 with loginFrom401 set reports; the ids are compared ignoring
                // case, so "AB12" and "ab12" count as the same user.
                if (loginResult.resultCode == 1) {
                    if (loginResult.loginFrom401) {
                        if (callback != null) {
                            String lastUserId = SharedPrefsHelper.getInstance().getString("lastUserId");
                            callback.onUserSwitched(GlobalApp.user.getUserId().equalsIgnoreCase(lastUserId));
                        }
                    }
                }
            }

            @Override
            public String getName() {
                // The watcher's tag is used as this listener's name.
                return tag;
            }
        });
    }

    /**
     * Only the bus handler is removed here; the login-state listener stays registered on the
     * fragment.
     */
    public void unregister() {
        EventBus2.getInstance().unregister(busListener);
    }

    /**
     * isEnabled defaults to false, so the bus handler answers false unless a subclass overrides
     * it.
     */
    public static abstract class UserSwitchCallback {
        protected boolean isEnabled() {
            return false;
        }

        protected abstract void onUserSwitched(boolean isSameUser);
    }
}
