package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the ShareSDK platform base class (outside SDK, not served by any registry).
 * Sharing hands an ACTION_SEND intent to the system and answers action 9; sign-in and user info
 * are not available here and answer an error.
 */
public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** The context given, or ShareSDK's when none was (a platform got before initSDK). */
    public Context getContext() {
        return context != null ? context : ShareSDK.context;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** Whether this platform was set up and enabled with {@link ShareSDK#setPlatformDevInfo}; enabled when no info was given. */
    public boolean isEnable() {
        HashMap<String, Object> info = ShareSDK.getPlatformDevInfo(getName());
        return info == null || !"false".equalsIgnoreCase(String.valueOf(info.get("Enable")));
    }

    public void removeAccount() {
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, new UnsupportedOperationException(getName() + " sign-in is not available"));
        }
    }

    public void share(ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(params.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        String text = params.text == null ? "" : params.text;
        if (!TextUtils.isEmpty(params.url) && !text.contains(params.url)) {
            text = text.isEmpty() ? params.url : text + " " + params.url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(params.imagePath) && new File(params.imagePath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        }
        Context c = getContext();
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** What one share carries. */
    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String imagePath;
        public String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
