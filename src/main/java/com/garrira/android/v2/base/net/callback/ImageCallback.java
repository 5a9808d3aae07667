package com.garrira.android.v2.base.net.callback;

import android.app.Activity;
import android.graphics.Bitmap;

import com.garrira.android.v2.base.net.ContextAwareCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * Callback of an image answer (ApiClient.ResponseType.Bitmap): onResult(url, bitmap, response),
 * with a null bitmap on failure. onImageLoaded and onImageResult are the same hook under the
 * names other callers use.
 */
public abstract class ImageCallback extends ContextAwareCallback<Bitmap> {

    public ImageCallback() {
        super((Activity) null);
    }

    public ImageCallback(Activity activity) {
        super(activity);
    }

    public ImageCallback(LoadingOptions loadingOptions) {
        super(loadingOptions);
    }

    @Override
    public void onSuccess(Bitmap bitmap, NetResponse netResponse) {
        onResult(netResponse.getUrl(), bitmap, netResponse);
    }

    @Override
    public void onFailure(NetResponse netResponse) {
        onResult(netResponse.getUrl(), null, netResponse);
    }

    public void onResult(String url, Bitmap bitmap, NetResponse response) {
        onImageLoaded(url, bitmap, response);
    }

    public void onImageLoaded(String url, Bitmap bitmap, NetResponse response) {
        onImageResult(url, bitmap, response);
    }

    public void onImageResult(String url, Bitmap bitmap, NetResponse response) {
    }
}
