/*
 * Encrypts strings one at a time and passes each result to a JsCallback, either natively through
 * RsaHelper or in a WebView page that runs rsaBdg. Requests wait in pendingRequests. processNext
 * starts the head request, and onEncrypted takes it off, reports it and starts the next.
 * onEncrypted is reached directly on the native path or through the page's GetJsFuncCallBack. The
 * mode is static and shared by all instances: garriraConfigComplete picks NATIVE or H5 from
 * config, and any native failure forces H5 for the rest of the process.
 */
package com.garrira.android.v2.base.component.rsa;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Android;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.AppConfigModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;
import com.garrira.android.v2.base.component.bus.BusInterface;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class JsBridge {

    private static final String TAG = JsBridge.class.getSimpleName();
    /**
     * Name of the last requested mode, kept even when native is blocked, so tracking can compare
     * it with the mode actually used. It reads NONE until setMode runs.
     */
    private static String switchMode = "NONE";
    private static JsBridge.EncryptMode mode = EncryptMode.H5;
    /**
     * Set when RsaHelper init or a native encryption throws. Nothing clears it, and while it is
     * set setMode cannot choose NATIVE.
     */
    private static boolean nativeFailed = false;
    /**
     * The head entry is the request in flight: processNext only peeks at it, and only onEncrypted
     * removes it.
     */
    private LinkedList<JsBridge.PendingRequest> pendingRequests = new LinkedList<PendingRequest>();
    /**
     * True from the moment processing starts until the queue runs empty. enqueue starts work only
     * while it is false.
     */
    private boolean busy = false;
    private Activity activity;
    private WebView webView;
    private long startTime;
    private JsCallback callback;

    /**
     * A failure is printed, not rethrown, and it forces H5 for good. Either way a dev_rsa_init
     * event records whether init worked.
     */
    public static void init() {
        boolean success = true;
        try {
            long start = System.nanoTime();
            RsaHelper.init();
            long costTime = System.nanoTime() - start;
            Logger.log(TAG, "init time: %,d micros", TimeUnit.NANOSECONDS.toMicros(costTime));
        } catch (Exception e) {
            e.printStackTrace();
            mode = EncryptMode.H5;
            nativeFailed = true;
            success = false;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("category", "dev_rsa_init");
        param.put("init_success", String.valueOf(success));
        EventTracker.trackEvent(param);
    }

    /** Loads the native RSA key at start; its bus key is registered by BusRegistrar. */
    public static void register() {
        init();
    }

    /**
     * For example, after a native failure setMode(NATIVE) stores NATIVE in switchMode while mode
     * stays H5. Both values then appear in each encrypt_result event.
     */
    public static void setMode(JsBridge.EncryptMode newMode) {
        switchMode = newMode.name();
        if(!nativeFailed){
            mode = newMode;
        }
    }

    /**
     * Static, so the bus can call it with a null target. A null response or result leaves the mode
     * unchanged; otherwise pwdRSAswitch picks NATIVE or H5.
     */
    @BusInterface("Facade/garrira_config_complete")
    public static void garriraConfigComplete(AppConfigModel response){
        if(response != null && response.result != null) {
            if(response.result.pwdRSAswitch){
                setMode(EncryptMode.NATIVE);
            } else {
                setMode(EncryptMode.H5);
            }
        }
    }

    @Deprecated
    public JsBridge(WebView webView, JsCallback callback) {
        this(ViewUtils.getActivity(webView), webView, callback);
    }

    public JsBridge(Activity activity, JsCallback callback) {
        this(activity, new WebView(activity), callback);
    }

    private JsBridge(Activity activity, WebView webView, JsCallback callback) {
        this.activity = activity;
        this.webView = webView;
        this.callback = callback;
        // The page reaches the app through the object named Android, whose GetJsFuncCallBack hands
        // the page's result to onEncrypted.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new AndroidBridgeOld(new Android() {
            @Override
            public void SkipInto(String url) {
            }

            @Override
            public void GetJsFuncCallBack(String result) {
                onEncrypted(result);
            }

        }), "Android");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsBridge.this.webView.loadUrl(HybridUpdateManager.getLocalWebappUrl() + "/z/r0.html");
            }
        });
    }

    public void enqueue(String data) {
        this.enqueue(data, "");
    }

    /**
     * Appends the request and, when nothing is in flight, starts it at once; otherwise the request
     * waits until onEncrypted reaches it. The one-argument form uses an empty tag.
     */
    public void enqueue(String data, String logIdentifier) {
        this.pendingRequests.offer(new JsBridge.PendingRequest(data, logIdentifier));
        if (!this.busy) {
            this.busy = true;
            this.processNext();
        }

    }

    /**
     * This method and every overload down to callJsMethod only forward to enqueue.
     */
    public void encrypt(String data) {
        enqueue(data);
    }

    public void submit(String data) {
        enqueue(data);
    }

    public void submitPassword(String data) {
        enqueue(data);
    }

    public void send(String data) {
        enqueue(data);
    }

    public void sendPassword(String data) {
        enqueue(data);
    }

    public void callJs(String data) {
        enqueue(data);
    }

    public void callScript(String data) {
        enqueue(data);
    }

    public void encryptPassword(String data) {
        enqueue(data);
    }

    public void execute(String data) {
        enqueue(data);
    }

    public void process(String data) {
        enqueue(data);
    }

    public void encrypt(String data, String logIdentifier) {
        enqueue(data, logIdentifier);
    }

    public void submit(String data, String logIdentifier) {
        enqueue(data, logIdentifier);
    }

    public void sendMessage(String data, String logIdentifier) {
        enqueue(data, logIdentifier);
    }

    public void login(String data, String logIdentifier) {
        enqueue(data, logIdentifier);
    }

    public void encryptPassword(String data, String logIdentifier) {
        enqueue(data, logIdentifier);
    }

    public void call(String data, String logIdentifier) {
        enqueue(data, logIdentifier);
    }

    public void callJsMethod(String data, String logIdentifier) {
        enqueue(data, logIdentifier);
    }

    private void processNext() {
        final JsBridge.PendingRequest request = this.pendingRequests.peek();
        if (request == null) {
            this.busy = false;
        } else {
            Logger.log(TAG, "start encrypt: %s mode: %s", request.tag, mode.toString());
            final String data = request.data;
            this.startTime = System.nanoTime();
            // Native encryption returns at once, so onEncrypted runs inside this call and starts
            // the next request itself. A queue in native mode therefore drains before enqueue
            // returns.
            if (mode == EncryptMode.NATIVE) {
                try {
                    String encrypted = RsaHelper.encrypt(data);
                    this.onEncrypted(encrypted);
                } catch (Exception e) {
                    mode = EncryptMode.H5;
                    nativeFailed = true;
                    e.printStackTrace();
                }
            }

            // A separate check, not an else, so a request whose native attempt just failed still
            // goes through H5.
            if (mode == EncryptMode.H5) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // evaluateJavascript exists from KitKat on, and older versions run the
                        // same call as a javascript: URL. Both run on the UI thread.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            JsBridge.this.webView.evaluateJavascript("javascript:rsaBdg(\'" + JsBridge.escapeJs(data) + "\',\"GetJsFuncCallBack\")", null);
                        } else {
                            JsBridge.this.webView.loadUrl("javascript:rsaBdg(\'" + JsBridge.escapeJs(data) + "\',\"GetJsFuncCallBack\")");
                        }
                    }
                });
            }

        }
    }

    /**
     * A result that arrives with an empty queue only clears busy. Otherwise it logs the time since
     * startTime, tracks the requested and actual modes, and passes the result with the request's
     * tag to the callback. It then goes idle or starts the next request.
     */
    private void onEncrypted(String ret) {
        final JsBridge.PendingRequest request = this.pendingRequests.poll();
        if (request == null) {
            this.busy = false;
        } else {
            Logger.log(TAG, "finish encrypt: %s mode: %s time %,d micros", request.tag, mode.toString(), TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - this.startTime));
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("switch", switchMode);
            param.put("actual", mode.name());
            EventTracker.trackEvent("rsa_helper", "encrypt_result", param);
            this.callback.onResult(ret, request.tag);
            if (this.pendingRequests.isEmpty()) {
                this.busy = false;
            } else {
                this.processNext();
            }

        }
    }

    /**
     * Escapes data for the single-quoted JavaScript literal. Backslashes are doubled first, so
     * those added before quotes are not doubled again. For example, a'b\c becomes a\'b\\c. Null is
     * returned as null.
     */
    private static String escapeJs(String data) {
        return data != null ? data.replace("\\", "\\\\").replace("\'", "\\\'") : data;
    }

    public static enum EncryptMode {
        H5,
        NATIVE;

        private EncryptMode() {
        }
    }

    public interface JsCallback {
        void onResult(String result, String tag);
    }

    private static class PendingRequest {
        private String data;
        private String tag;

        public PendingRequest(String data, String tag) {
            this.data = data;
            this.tag = tag;
        }
    }
}
