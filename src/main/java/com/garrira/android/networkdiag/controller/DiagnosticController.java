/*
 * Runs a queue of diagnostic steps one at a time and turns each step's outcome into text for a
 * DiagListener. start fills the step list and posts a start message. The handler then runs the
 * head of the list. When a step is done it posts a completion message carrying its ordinal, which
 * removes that step and runs the next. An empty list posts a final message that ends the run and
 * clears the running flag. Ping and SSL steps complete through callbacks from the diagnoser, user
 * and device steps complete inline, and all step progress goes through the handler.
 */
package com.garrira.android.networkdiag.controller;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.networkdiag.DeviceBasicInfo;
import com.garrira.android.networkdiag.DiagHosts;
import com.garrira.android.networkdiag.UserBasicInfo;
import com.garrira.android.networkdiag.listener.DiagListener;
import com.garrira.android.networkdiag.ping.PingCallback;
import com.garrira.android.networkdiag.ping.PingResult;
import com.garrira.android.networkdiag.ssl.SslInfo;
import com.garrira.android.networkdiag.ssl.SslInfoCallback;
import com.garrira.android.networkdiag.tasks.NetworkDiagnoser;
import com.garrira.android.networkdiag.tasks.NetworkDiagnoserImpl;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DiagnosticController {

    /**
     * Ordinals travel in Message.arg1 and are mapped back with values(), so both ends agree as
     * long as they use this same enum.
     */
    public enum Step {
        PING, SSL, USER, DEVICE
    }

    private NetworkDiagnoser diagnoser;
    /**
     * Pending steps in run order, with the running step at the head. start fills it, removeStep
     * shrinks it, and the handler flow reads it.
     */
    private List<Step> steps = new ArrayList<>();

    private DiagListener listener;
    /**
     * Blocks overlapping runs: set in start under the lock and cleared in finish.
     */
    private boolean running;

    // 1000: start running steps, 1001: a step has completed, 1002: all steps are done
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The no-arg Handler constructor binds to the Looper of the thread that created this
            // controller, so messages are handled there; step progress from background callbacks
            // reaches the queue only through these messages.
            switch (msg.what) {
                case 1000:
                    advance();
                    break;
                case 1001:
                    // arg1 holds the finished step's ordinal, e.g. 1 decodes to SSL.
                    Step step = Step.values()[msg.arg1];
                    // Removal must come before runNextStep, which always reads index 0; otherwise
                    // the same step would start again.
                    removeStep(step);
                    runNextStep();
                    break;
                case 1002:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Removes only the first match, so a step listed twice in start runs twice, with one
     * completion per run.
     */
    private void removeStep(Step step) {
        if (null == steps || 0 == steps.size()) {
            return;
        }
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).equals(step)) {
                steps.remove(i);
                return;
            }
        }
    }

    /**
     * Starts the head step without removing it, since removal happens in the 1001 case. An empty
     * list posts 1002 instead, so the run also ends through the queue.
     */
    private void runNextStep() {
        if (null == steps || 0 == steps.size()) {
            handler.sendEmptyMessage(1002);
            return;
        }
        Step step = steps.get(0);
        switch (step) {
            case PING:
                // PING covers allHosts while SSL covers appHosts.
                startPing(DiagHosts.allHosts);
                break;
            case SSL:
                startSsl(DiagHosts.appHosts);
                break;
            case USER:
                runUserStep();
                break;
            case DEVICE:
                runDeviceStep();
                break;
            default:
                break;
        }
    }

    /**
     * Completes synchronously: the listener gets the text and the completion is posted at once.
     */
    private void runUserStep() {
        UserBasicInfo user = diagnoser.getUserInfo();
        listener.onUserInfo(formatUser(user));
        handler.sendMessage(buildMessage(Step.USER));
    }

    private void runDeviceStep() {
        DeviceBasicInfo device = diagnoser.getDeviceInfo();
        listener.onDeviceInfo(formatDevice(device));
        handler.sendMessage(buildMessage(Step.DEVICE));
    }


    /**
     * Yields an empty string when the user name is null or empty.
     */
    private String formatUser(UserBasicInfo user) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(user.mUserName)) {
            sb.append("用户名：").append(user.mUserName);
        }
        return sb.toString();
    }

    /**
     * Groups fields: OS, model and language on one line split by four spaces, then network and
     * operator, then one line each for the rest. An empty value drops its label and separator, but
     * the group newlines are always added.
     */
    private String formatDevice(DeviceBasicInfo device) {
        StringBuilder sb = new StringBuilder();
        appendLine(sb, "OS版本:", device.mOsVersion, "    ");
        appendLine(sb, "您的设备:", device.mDeviceModel, "    ");
        appendLine(sb, "本机语言:", device.mSystemLanguage, "    ");
        sb.append("\n");
        appendLine(sb, "网络:", device.mNetType, "    ");
        appendLine(sb, "运营商:", device.mProviderName, "    ");
        sb.append("\n");
        appendLine(sb, "本机时间:", device.mLocalTime, "\n");
        appendLine(sb, "服务器时间:", device.mServerTime, "\n");

        appendLine(sb, "UA:", device.mUserAgent, "\n");
        appendLine(sb, "Webview版本:", device.mWebViewVersion, "\n");
        appendLine(sb, "App版本 :", device.mAppVerison, "\n");
        appendLine(sb, "Uuid :", device.mDeviceId, "\n");

        return sb.toString();
    }

    /**
     * Returns the builder so calls can chain; the callers here ignore it.
     */
    private StringBuilder appendLine(StringBuilder sb, String label, String value, String suffix) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(label)
                    .append(value)
                    .append(suffix);
        }
        return sb;
    }

    private void advance() {
        runNextStep();
    }

    /**
     * Clearing running lets a later start begin a new run.
     */
    private void finish() {
        running = false;
        listener.onSuccess();
        listener.onFailure();
    }

    /**
     * When offline it reports onNetworkUnavailable and returns. onDiagStart fires before the running
     * check, so it is called even while a run is in progress.
     */
    public void start(Step[] stepsToRun) {
        if (!isNetworkAvailable()) {
            return;
        }
        listener.onDiagStart();
        // The lock makes the check and set of running atomic between concurrent start calls.
        synchronized (this) {
            if (running) {
                return;
            } else {
                // The start message is queued, not handled inline, so when start runs on the
                // handler's thread the list below is filled before advance reads it.
                handler.sendEmptyMessage(1000);
                running = true;
            }
            // Old steps are discarded and the array order becomes the run order.
            steps.clear();
            for (int i = 0; i < stepsToRun.length; i++) {
                steps.add(stepsToRun[i]);
            }
        }
    }


    private void startPing(String[] hosts) {
        // The callback comes from the diagnoser's task, not the handler: the listener gets its
        // text there and the completion is posted back to the handler.
        diagnoser.ping(hosts, new PingCallback() {
            @Override
            public void onResults(LinkedHashMap<String, PingResult> results) {
                listener.onPingResult(formatPingResults(results));
                handler.sendMessage(buildMessage(Step.PING));

            }
        });
    }

    /**
     * Hosts in appHosts get a block: the name, then an indented IP and latency line when an
     * address is set, then any error. Other hosts get one line, e.g. reachable in 23.7 ms gives
     * "host:  23ms" because the int cast truncates. A null map gives an empty string.
     */
    private String formatPingResults(LinkedHashMap<String, PingResult> results) {
        if (null == results) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String host : results.keySet()) {
            PingResult result = results.get(host);
            sb.append(host);
            if (isPresetHost(host)) {
                sb.append("\n");
                // Results built from a host string after a failed lookup have no address, so the
                // IP line is skipped and only the error shows.
                if (null != result.getAddress()) {
                    sb.append("    IP:").append(result.getAddress().getHostAddress()).append("   ")
                            .append("延迟").append((int) result.getTimeTaken() + "ms").append("\n");
                }
                if (!TextUtils.isEmpty(result.error)) {
                    sb.append(result.error).append("\n");
                }
            } else {
                sb.append(":");
                if (result.reachable) {
                    sb.append("  " + (int) result.getTimeTaken() + "ms").append("\n");
                } else {
                    sb.append("不可达").append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Exact string match, scanning appHosts linearly.
     */
    private boolean isPresetHost(String host) {
        boolean isPreset = false;
        for (int i = 0; i < DiagHosts.appHosts.length; i++) {
            if (DiagHosts.appHosts[i].equals(host)) {
                isPreset = true;
                break;
            }
        }
        return isPreset;
    }

    /**
     * Every step completion goes through here; e.g. DEVICE gives arg1 3 under what 1001.
     */
    private Message buildMessage(Step step) {
        Message message = new Message();
        message.arg1 = step.ordinal();
        message.what = 1001;
        return message;
    }

    private void startSsl(String[] hosts) {
        diagnoser.checkSsl(hosts, new SslInfoCallback() {
            @Override
            public void onSslInfo(SslInfo sslInfo) {
                // The whole SslInfo text is logged and sent to the listener as one block.
                Logger.debug("NetworkDiag", sslInfo.toString());
                listener.onSslResult(sslInfo.toString());
                handler.sendMessage(buildMessage(Step.SSL));
            }
        });
    }


    public DiagnosticController(DiagListener listener) {
        this.listener = listener;
        // The diagnoser is created here, so every controller uses NetworkDiagnoserImpl.
        this.diagnoser = new NetworkDiagnoserImpl();
    }

    public void stop() {

    }


    /**
     * Side effect: whenever it returns false it has already reported onNetworkUnavailable to the
     * listener, which is why start can simply return.
     */
    public boolean isNetworkAvailable() {
        if (!DensityUtil.isNetworkAvailable(GlobalApp.getApp())) {
            listener.onNetworkUnavailable();
            return false;
        }
        return true;
    }
}
