package com.garnonia.hyperion.core.hfbitmapfun.util;

import android.graphics.Bitmap;

import java.io.FileInputStream;

/**
 * Told how loading an image goes. Calls may come on a background thread.
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri);

    void onLoadingFailed(String imageUri, FailReason failReason);

    void onLoadingComplete(String imageUri, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri);

    /** After onLoadingComplete: the image's file, for images a bitmap can't show (GIF). */
    void onLoadingCompleteWithStream(String imageUri, Bitmap loadedImage, FileInputStream fis);
}
