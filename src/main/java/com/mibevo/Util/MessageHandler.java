package com.mibevo.Util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Receives the video client's callbacks that YXProvider posts, on the main thread; subclasses
 * dispatch on the what codes listed in YXProvider.
 */
public class MessageHandler extends Handler {

    protected final Activity activity;

    public MessageHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
