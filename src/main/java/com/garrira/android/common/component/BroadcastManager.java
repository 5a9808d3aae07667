/*
 * A process-wide singleton runs two broadcast channels. The first is an in-app channel over
 * LocalBroadcastManager that carries an int source id and optional extras to registered
 * LocalListener objects. The second is a connectivity receiver that tracks the current network
 * type and tells NetChangeListener objects when it changes. Each channel delivers nothing until
 * its toggle method switches it on, and sendLocalBroadcast sends nothing while the local receiver
 * is off. A MergeCallback can add other actions to the connectivity filter; those broadcasts go
 * back to the callback instead of being treated as network changes.
 */
package com.garrira.android.common.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.net.NetSession;

import java.util.ArrayList;

public final class BroadcastManager {
    // 单例模式
    private static final Object LOCK = new Object();
    private static BroadcastManager sInstance;

    private Context context = null;
    private BroadcastReceiver localReceiver = null;
    private final ArrayList<LocalListener> localListeners = new ArrayList<LocalListener>();

    /**
     * Network type as reported by DeviceUtils2; set back to 0 when the net receiver is switched
     * off.
     */
    private int currentNetType = 0;// 网络类型
    private NetReceiver netReceiver = null;
    private final ArrayList<NetChangeListener> netListeners = new ArrayList<NetChangeListener>();

    private MergeCallback mergeCallback = null;

    private BroadcastManager(Context context, MergeCallback callback) {
        // Falls back to the GlobalApp instance when no context is given; the network type is read
        // at once, so getNetType has a value before any broadcast arrives.
        this.context = context == null ? null : context.getApplicationContext();
        if (this.context == null) {
            this.context = GlobalApp.getApp();
        }
        this.currentNetType = DeviceUtils2.getNetworkType(this.context);
        this.mergeCallback = callback;
    }

    public static BroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            // Only the first caller's application context is used and kept for the singleton's lifetime. The
            // instance starts with no merge callback, so setMergeCallback has to come before
            // toggleNetReceiver for a merged filter to be registered.
            sInstance = sInstance == null ? new BroadcastManager(context, null)
                    : sInstance;
            return sInstance;
        }
    }

    /**
     * 获取当前网络类型
     */
    public int getNetType() {
        return this.currentNetType;
    }

    // 本地Broadcast服务
    public void registerLocalListener(LocalListener listener, boolean add) {
        // A duplicate add is ignored, and removing a listener that was never added does nothing;
        // registerNetListener follows the same rules.
        if (add) {
            if (!localListeners.contains(listener)) {
                localListeners.add(listener);
            }
        } else {
            localListeners.remove(listener);
        }
    }

    public void toggleLocalBroadcast(boolean on) {
        if (on) {
            if (localReceiver == null) {
                localReceiver = new LocalReceiver();
                // The action string doubles as the extra key for the source id in
                // sendLocalBroadcast; calling this again while already on does nothing.
                LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, new IntentFilter("LOCAL_BROADCAST_RECEIVER_CHANGES"));
                log("toggleLocalBroadcast on", null);
            }
        } else {
            if (localReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
                localReceiver = null;
                log("toggleLocalBroadcast off", null);
            }
        }
    }

    public boolean sendLocalBroadcast(int from, Bundle bundle) {
        boolean success = false;
        // Returns false without sending anything until toggleLocalBroadcast(true) has registered
        // the receiver.
        if (localReceiver != null) {
            Intent intent = new Intent("LOCAL_BROADCAST_RECEIVER_CHANGES");
            intent.putExtra("LOCAL_BROADCAST_RECEIVER_CHANGES", from);
            if (bundle != null) {
                // These extras are added after the source id, so a bundle entry under the same key
                // replaces it.
                intent.putExtras(bundle);
            }
            success = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            StringBuilder builder = new StringBuilder();
            builder.append("send broadcast from ").append(from).append(",");
            builder.append(Logger.formatBundle(bundle));
            builder.append(" send success is ").append(success);
            log("sendBroadcast", builder.toString());
        }
        return success;
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing source id reads as 0, and the extras passed on to listeners still contain
            // the source-id entry.
            int from = intent.getIntExtra("LOCAL_BROADCAST_RECEIVER_CHANGES", 0);
            Bundle extras = intent.getExtras();
            int count = localListeners.size() - 1;
            StringBuilder builder = new StringBuilder();
            builder.append("onReceive from ").append(from).append(" for ").append(count + 1).append(" listeners,");
            builder.append(Logger.formatBundle(extras));
            // An exception thrown by a listener is caught below and ends dispatch to the listeners
            // not yet called.
            try {
                log("onReceiveLocalBroadcast", builder.toString());
                // 从后向前回调，返回true则停止分发
                while (count >= 0) {
                    if (localListeners.get(count--).onLocalBroadcast(from, extras)) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 网络广播服务
    public void registerNetListener(NetChangeListener listener, boolean add) {
        if (add) {
            if (!netListeners.contains(listener)) {
                netListeners.add(listener);
            }
        } else {
            netListeners.remove(listener);
        }
    }

    public void toggleNetReceiver(boolean on) {
        if (on) {
            if (netReceiver == null) {
                // 正常广播过滤
                IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                netReceiver = new NetReceiver();
                // If there is no callback, or the callback returns null, the filter holds only the
                // connectivity action.
                IntentFilter customizedFilter = mergeCallback == null ? netFilter : mergeCallback.onMergeBroadcaset(netFilter);
                customizedFilter = customizedFilter == null ? netFilter : customizedFilter;
                context.registerReceiver(netReceiver, customizedFilter);
                log("toggleNetReceiver on", null);
            }
        } else {
            if (netReceiver != null) {
                context.unregisterReceiver(netReceiver);
                netReceiver = null;
                // getNetType then reports 0 while off, and the first connectivity broadcast after
                // switching back on is compared against 0.
                this.currentNetType = 0;
                log("toggleNetReceiver off", null);
            }
        }
    }

    public void setMergeCallback(MergeCallback callback) {
        this.mergeCallback = callback;
    }

    private class NetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    // 网络 CONNECTIVITY_CHANGE ----------
                    int prevNet = BroadcastManager.this.currentNetType;
                    // The new type is read through GlobalApp's context and compared with the
                    // previous one, so repeated broadcasts with an unchanged type notify no one.
                    BroadcastManager.this.currentNetType = DeviceUtils2.getNetworkType(GlobalApp.getApp());
                    if (BroadcastManager.this.currentNetType != prevNet) {
                        // 网络类型发生变化
                        log("onReceiveNetBroadcast", "curNet=" + BroadcastManager.this.currentNetType + ",preNet=" + prevNet);
                        // Iterates over a copy, so a listener may unregister itself during its
                        // callback; the returned values are not used.
                        for (NetChangeListener listener : new ArrayList<NetChangeListener>(netListeners)) {
                            listener.onNetChanged(BroadcastManager.this.currentNetType, prevNet);
                        }
                        // NetSession.reset is handed to AsyncTaskRunner as a background task, and
                        // only after every listener has been told of the change.
                        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask<Object>() {
                            @Override
                            public Object call() {
                                NetSession.reset();
                                return null;
                            }
                        }, null);
                    }
                } else {
                    // 定制化广播 CUSTOMIZED----------
                    log("onReceiveMergeBroadcast", "intent=" + intent);
                    // An action other than connectivity can only arrive through the filter the
                    // merge callback returned.
                    if (mergeCallback != null) {
                        mergeCallback.onReceiveMergeBroadcast(context, intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected final void log(String method, String msg) {
        // When either part is empty, only the non-empty part is logged, so
        // log("toggleLocalBroadcast on", null) writes just the method text.
        boolean noMethod = StringUtils.isEmpty(method), noMsg = StringUtils.isEmpty(msg);
        if (noMethod || noMsg) {
            Logger.debug("Receiver", noMsg ? method : msg);
        } else {
            Logger.debug("Receiver", method + " -->" + msg);
        }
    }

    public interface LocalListener {
        /**
         * Return true to stop the message from reaching listeners registered before this one.
         */
        boolean onLocalBroadcast(int from, Bundle extras);
    }

    public interface NetChangeListener {
        /**
         * The net receiver ignores the returned value.
         */
        boolean onNetChanged(int netstatus, int prevstatus);
    }

    public interface MergeCallback {
        /**
         * Receives the connectivity filter and returns the filter to register; a null return keeps
         * the original filter.
         */
        IntentFilter onMergeBroadcaset(IntentFilter nativeFilter);
        void onReceiveMergeBroadcast(Context context, Intent intent);
    }
}
