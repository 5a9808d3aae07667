/*
 * Collects result callbacks keyed by a field name, sends one keyed network request, and hands the
 * parsed reply to every waiting callback. Callers register through registerWithUserKey (or any of
 * its same-signature aliases) or registerCallback. addCallback then either answers at once from
 * the cached parsed JSON or queues the callback and calls request(). request() sends to the
 * subclass URL with parameters built from either the user key or the fallback key. bindActivity or
 * bindActivityWithCallback installs the handler that request() passes on, so binding comes before
 * the first request; that handler stores the reply, reparses it and drains the queue.
 */
package com.garrira.android.authentication;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.other.request.KeyRequests;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AuthBase {
    private static final String className = AuthBase.class.getSimpleName();
    protected GarriraMappJson mappJson;
    protected String lastResponse;
    /**
     * True after a keyed registration and false after a keyless one; switching between the two
     * modes forces a fresh request.
     */
    private boolean hasUserKey;
    /**
     * Maps each requested field name to the callbacks still waiting for a reply; dispatchPending
     * empties every list.
     */
    protected final Map<String, List<ResultCallback>> pendingCallbacks = Collections.synchronizedMap(new HashMap<String, List<ResultCallback>>());
    protected String userKey;
    private ResponseCallback responseCallback;

    public final void request() {
        KeyRequests.fetchByKeyWithFields(getRequestUrl(), buildParams(), responseCallback);
    }

    private Map<String, String> buildParams() {
        // The user key is sent only when the last registration was keyed and the key is non-empty;
        // otherwise the subclass fallback key is sent, which may be null.
        return hasUserKey && StringUtils.isNotEmpty(userKey) ? UrlBuilder.buildKeyParams(getBaseUrl(), userKey) : UrlBuilder.buildKeyParams(getBaseUrl(), getFallbackKey());
    }

    protected void dispatchPending() {
        for (Map.Entry<String, List<ResultCallback>> entry : pendingCallbacks.entrySet()) {
            Iterator<ResultCallback> i = entry.getValue().iterator();
            while (i.hasNext()) {
                ResultCallback cb = i.next();
                // Each callback is removed before it runs, so one reply reaches it only once.
                // Every waiter gets the same mappJson and response, whichever field it asked for.
                i.remove();
                cb.onResult(entry.getKey(), getMappJson(), getLastResponse());
            }
        }
    }

    public final void registerWithUserKey(String userKeyInput, String fields, ResultCallback callback, boolean forceRefresh) {
        // A new or previously empty key forces a refresh. For example, a stored "A" with an input
        // of "B" stores "B" and ignores the caller's forceRefresh.
        if (StringUtils.isEmpty(userKey) || !userKey.equals(userKeyInput)) { // userKey has been changed
            userKey = userKeyInput;
            forceRefresh = true;
        }

        if (!hasUserKey) { // previously has no userkey
            forceRefresh = true;
        }
        hasUserKey = true;
        addCallback(fields, callback, forceRefresh);
    }

    /**
     * This overload and the aliases below all delegate unchanged; only this one defaults
     * forceRefresh to false.
     */
    public final void request(String userKey, String fields, ResultCallback callback) {
        registerWithUserKey(userKey, fields, callback, false);
    }

    public final void request(String userKey, String fields, ResultCallback callback, boolean forceRefresh) {
        registerWithUserKey(userKey, fields, callback, forceRefresh);
    }

    public final void execute(String userKey, String fields, ResultCallback callback, boolean forceRefresh) {
        registerWithUserKey(userKey, fields, callback, forceRefresh);
    }

    public final void queryResult(String userKey, String fields, ResultCallback callback, boolean forceRefresh) {
        registerWithUserKey(userKey, fields, callback, forceRefresh);
    }

    public final void sendMappRequest(String userKey, String fields, ResultCallback callback, boolean forceRefresh) {
        registerWithUserKey(userKey, fields, callback, forceRefresh);
    }

    public final void queryAdviceChannel(String userKey, String fields, ResultCallback callback, boolean forceRefresh) {
        registerWithUserKey(userKey, fields, callback, forceRefresh);
    }

    public final void requestAuth(String userKey, String fields, ResultCallback callback, boolean forceRefresh) {
        registerWithUserKey(userKey, fields, callback, forceRefresh);
    }

    public final void request(String fields, ResultCallback callback) {
        registerCallback(fields, callback);
    }

    public final void registerCallback(String fields, ResultCallback callback) {
        registerCallback(fields, callback, false);
    }

    public final void registerCallback(String fields, ResultCallback callback, boolean forceRefresh) {
        // Switching from keyed to keyless mode forces a refresh so cached keyed data is not
        // reused.
        if (hasUserKey) { // previously has userkey
            forceRefresh = true;
        }
        hasUserKey = false;
        addCallback(fields, callback, forceRefresh);
    }

    private void addCallback(String fields, ResultCallback callback, boolean forceRefresh) {
        // An empty field name or a null callback is rejected before anything is queued.
        if (StringUtils.isEmpty(fields) || callback == null) {
            throw new IllegalArgumentException("please check arguments");
        }
        // The cache is used only when no refresh is forced and the parsed JSON already contains
        // the field. The callback then runs synchronously on the caller's thread.
        if (!forceRefresh && getMappJson() != null && getMappJson().hasKey(fields)) {
            callback.onResult(fields, getMappJson(), getLastResponse());
        } else {
            List<ResultCallback> callbacks = pendingCallbacks.get(fields);
            // Creating and inserting a new list happens under the map's own lock, the same lock
            // the synchronized map uses.
            synchronized (pendingCallbacks) {
                if (callbacks == null) {
                    callbacks = Collections.synchronizedList(new LinkedList<ResultCallback>());
                    pendingCallbacks.put(fields, callbacks);
                }
            }
            callbacks.add(callback);
            // Every queued callback triggers its own request, even when one for the same field is
            // already waiting.
            request();
        }
    }

    public abstract String getRequestUrl();

    public abstract String getFallbackKey();

    public abstract String getBaseUrl();

    public String getSceneName() {
        // When the base URL is empty, the scene name falls back to the literal "AuthBase", not the
        // subclass name.
        return StringUtils.isEmpty(getBaseUrl()) ? className : getBaseUrl();
    }

    protected GarriraMappJson getMappJson() {
        if (mappJson == null) {
            // Built lazily from a null response under the scene name, so callers get an object
            // before any reply has arrived.
            mappJson = GarriraMappJson.parse2(getSceneName(), null);
        }
        return mappJson;
    }

    protected String getLastResponse() {
        // Null becomes an empty string so callbacks never receive null here.
        return lastResponse == null ? "" : lastResponse;
    }

    public void bindActivity(final Activity activity) {
        // Shows unknown errors by default.
        bindActivityWithCallback(activity, true);
    }

    public void bindActivityWithCallback(final Activity activity, final boolean showUnknownError) {
        // Each call replaces the handler, so the most recently bound activity receives the error
        // UI.
        responseCallback = new ResponseCallback() {
            @Override
            public void callback(String sceneName, String response, NetResponse netResponse) {
                HttpErrorHandler.handle(activity, netResponse, showUnknownError, response);
                // An empty reply leaves the previous response and parse in place, yet pending
                // callbacks are still dispatched with that older data.
                if (StringUtils.isNotEmpty(response)) {
                    lastResponse = response;
                    GarriraMappJson garriraMappJson = GarriraMappJson.parse2(getSceneName(), lastResponse);
                    mappJson = garriraMappJson;
                }
                dispatchPending();
            }
        };
    }

    /**
     * Receives the requested field name, the parsed reply and the raw response text.
     */
    public static abstract class ResultCallback {
        public abstract void onResult(String key, GarriraMappJson mappJson, String response);
    }
}
