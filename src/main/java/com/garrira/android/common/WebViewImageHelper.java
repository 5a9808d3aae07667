/*
 * Sends images into a WebView as Base64 JPEG strings by calling a page JavaScript function with
 * the data and a DOM id. loadImageToWebView downloads and encodes on a background task and
 * delivers the result through the result callback. pushBitmapToWebView encodes a given bitmap at
 * once on the calling thread. Both skip a WebView whose tag is "destory".
 */
package com.garrira.android.common;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.google.image.BitmapDownloadUtil;
import com.garrira.android.codec.Base64Coder;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.helper.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WebViewImageHelper {

    public static String encodeBitmapToBase64(Bitmap bmp) {
        return encodeBitmapToBase64(bmp, true);
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it with newlines stripped,
     * so the string fits inside one JavaScript string literal. Returns null for a null bitmap or
     * on an IOException. When recycle is true the bitmap is recycled in finally, so the caller
     * must not use it afterwards; the one-argument overload recycles.
     */
    public static String encodeBitmapToBase64(Bitmap bmp, boolean recycle) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bmp != null) {
                baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64Coder.encodeToString(bitmapBytes, 0).replaceAll("\n", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing a second time does no harm, since closing a
            // ByteArrayOutputStream has no effect.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
                if (bmp != null && recycle) {
                    bmp.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void loadImageToWebView(WebView webView, String imageUrl, String domId, String callback) {
        loadImageToWebView(webView, imageUrl, domId, callback, false);
    }

    /**
     * An empty imageUrl returns at once. The downloaded bitmap is encoded with the recycling
     * overload, and nothing is loaded when download or encoding yields null. The page function is
     * called as callback('base64', 'domId').
     */
    public static void loadImageToWebView(final WebView webView, final String imageUrl, final String domId, final String callback, final boolean isUseCache) {
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        TaskExecutor.execute(new AsyncTaskRunner.BackgroundTask() {

            @Override
            public Object call() {
                return encodeBitmap();
            }

            public String encodeBitmap() {
                Bitmap bmp = BitmapDownloadUtil.getBitmap(imageUrl, isUseCache);
                return encodeBitmapToBase64(bmp);
            }
        }, new AsyncTaskRunner.ResultCallback<String>() {

            @Override
            public void onResult(String result) {
                if (result != null && webView != null) {
                    //当前webview已经退出时不再继续加载js图片
                    String tag = (String) webView.getTag();
                    if (tag != null && "destory".equals(tag)) {
                        return;
                    }
                    webView.loadUrl(String.format("javascript:%s('%s','%s')", callback, result, domId));
                }
            }
        });
    }

    public static void pushBitmapToWebView(WebView webView, Bitmap bmp, String domId, String callback) {
        if (bmp != null && webView != null) {
            //当前webview已经退出时不再继续加载js图片
            String tag = (String) webView.getTag();
            if (tag != null && "destory".equals(tag)) {
                return;
            }
            // Encodes without recycling, so the caller keeps ownership of bmp; the encoding runs
            // on the calling thread.
            webView.loadUrl(String.format("javascript:%s('%s','%s')", callback, encodeBitmapToBase64(bmp, false), domId));
        }
    }

}
