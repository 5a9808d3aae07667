package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry (outside SDK, not served by any registry). A share hands
 * the title, summary and link to the QQ client as an ACTION_SEND intent; without the client the
 * listener gets an error.
 */
public class Tencent {

    static final String CLIENT_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    private void send(Activity activity, Bundle params, IUiListener listener) {
        String text = params.getString("title", "") + "\n" + params.getString("summary", "") + " " + params.getString("targetUrl", "");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(CLIENT_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, text.trim());
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ client is not installed"));
            }
            return;
        }
        try {
            activity.startActivity(intent);
            if (listener != null) {
                listener.onComplete(null);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        }
    }
}
