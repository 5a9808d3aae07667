/*
 * Carries out the jump that JumpRouter left as its current page. tryJump runs the expiry and page
 * checks, then calls jumpOrLogin, and always clears the router's current page afterwards. A page
 * that needs auth while no user is logged in is stored as pendingJump. A login-channel listener is
 * then subscribed and the lock screen launched, and a successful login replays the jump. Otherwise
 * permission is checked, the handler launches on the top activity, and the jump is reported.
 */
package com.garrira.android.common.jump;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.push.PushController;
import com.garrira.android.push.notification.BaseNotification;
import com.garrira.android.ui.dialog.AlertHelper.AlertActionListener;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import service.garrira.common.EventBus2;
import service.garrira.common.EventBus2.EventType;
import service.garrira.common.EventBus2.Listener;
import service.garrira.location.LocationManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JumpManager {

    private static final String TAG = JumpManager.class.getSimpleName();
    /**
     * Recreated on each tryJump; jumpOrLogin reuses it, also when a jump is replayed after login.
     */
    private JumpChecker checker;
    private static JumpManager instance;
    private JumpManager() {
    }

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    public synchronized static JumpManager getInstance() {
        if (instance == null) {
            instance = new JumpManager();
        }
        return instance;
    }

    public void tryJump(final AlertActionListener l) {
        try {
            JumpHandler currentHandler = JumpRouter.getInstance().getCurrentPage();
            // after more than five minutes in background, only handlers that require login go on
            long lastBackHomeTime = SharedPrefsHelper.getInstance().getLong2("BackHomeTime", 0L);
            // A stored 0 means no background timestamp; it is reset to 0 once a handler gets past
            // the checks below.
            if (0 != lastBackHomeTime) {
                LocationManager.getInstance().requestLocation(false);
                // Whole minutes, rounded down: 6.9 minutes gives 6 and passes the > 5 test, while
                // 5.9 gives 5 and does not.
                long interval = (System.currentTimeMillis() - lastBackHomeTime) / 1000 / 60;
                if (interval > 5) {
                    BaseNotification.onNotificationCleared(0);
                    if (currentHandler != null && !currentHandler.requiresLogin()) {
                        return;
                    }
                }
            }

            if (currentHandler == null) {
                return;
            }
            SharedPrefsHelper.getInstance().saveLong("BackHomeTime", 0L);
            PushController.getInstance().onNotificationOpened(currentHandler);
            BaseNotification.onNotificationCleared(0);
            checker = new JumpChecker();
            if (checker.checkExpired(currentHandler, l)) {
                if (checker.checkPageExists(currentHandler, l)) {
                    jumpOrLogin(currentHandler, l, GlobalApp.topActivity);
                    return;
                }
            }
            // Reached only when a check blocked the jump; any pending login jump is dropped with
            // it.
            pendingJump = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including early returns and exceptions, so a handler is acted on
            // at most once.
            JumpRouter.getInstance().setCurrentPage(null);
        }
    }

    public void tryJumpDefault() {
        tryJump(null);
    }

    /**
     * The jump waiting for login. The login listener replays it, and it is cleared once a jump
     * launches or login is abandoned.
     */
    private static PendingJump pendingJump;
    private static class PendingJump {
        public JumpHandler info;
        public AlertActionListener listener;

        public PendingJump(JumpHandler handler, AlertActionListener listener) {
            this.info = handler;
            this.listener = listener;
        }
    }

    private void jumpOrLogin(final JumpHandler currentHandler, final AlertActionListener l, final Activity activity) {
        if (!GlobalApp.user.isLoggedIn() && currentHandler != null && currentHandler.getParams() != null && currentHandler.getParams().needsAuth) {
            pendingJump = new PendingJump(currentHandler, l);

            EventBus2.getInstance().subscribe("login", new Listener() {
                @Override
                public void channel(String channel, EventType eventType, Object data) {
                    handleLoginResult(channel, eventType, (Bundle) data);
                }

                public void handleLoginResult(String channel, EventType eventType, Bundle bundle) {
                    // Result 1 with a pending jump replays it and then unsubscribes; result 1
                    // without one returns and keeps the listener. Result 2 drops the pending jump
                    // and unsubscribes, and any other value only unsubscribes.
                    switch (bundle.getInt(LoginStateListener.KEY_LOGIN_RESULT_NAME)) {
                        case 1:
                            if (pendingJump != null) {
                                // The user is logged in by now, so this call takes the launch
                                // branch.
                                jumpOrLogin(pendingJump.info, pendingJump.listener, activity);
                                break;
                            }
                            return;
                        case 2:
                            pendingJump = null;
                            Logger.logWithTag(TAG, "login_destory");
                            break;
                    }
                    EventBus2.getInstance().unsubscribe(channel, this);
                }
            });

            RouteFacade.launchLockActivity(GlobalApp.topActivity, "isFromPushJump", -1, false);

        } else {
            if (activity != null) {
                // The caller's activity becomes the global top activity before launch and
                // permission alerts.
                GlobalApp.topActivity = activity;
            }
            if (currentHandler != null && checker.checkPermission(currentHandler, l)) {
                if (GlobalApp.topActivity != null) {
                    currentHandler.launch(GlobalApp.topActivity, currentHandler.getBundle());
                    reportJump(currentHandler);
                }
            }
            pendingJump = null;
        }
    }

    /**
     * Sends originTag, URL-decoded when decoding succeeds and raw otherwise, together with uri.
     * Nothing is sent when the tag is empty.
     */
    private void reportJump(JumpHandler jump) {
        if (jump != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            String tag = "";
            String uri = "";
            try {
                tag = URLDecoder.decode(jump.getParams().originTag);
            } catch (Exception e) {
                tag = jump.getParams().originTag;
            }
            if (StringUtils.isNotEmpty(tag)) {
                uri = jump.getParams().uri;
                tag = tag == null ? "" : tag;
                uri = uri == null ? "" : uri;
                params.put("otag", tag);
                params.put("uri", uri);
                EventTracker.trackCustomEvent("", "", "", null, params);
            }
        }
    }
}
