/*
 * Implements every ImageLoadingListener callback as empty, so a caller overrides only the ones it
 * needs, as ImageFetcher does with onLoadingComplete.
 */
package com.garnonia.hyperion.core.hfbitmapfun.util;

import android.graphics.Bitmap;

import java.io.FileInputStream;

/**
 * An ImageLoadingListener that does nothing; override what is needed.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri) {
    }

    @Override
    public void onLoadingFailed(String imageUri, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri) {
    }

    /**
     * The stream may go unread here, since ImageFetcher closes it itself.
     */
    @Override
    public void onLoadingCompleteWithStream(String imageUri, Bitmap loadedImage, FileInputStream fis) {
    }
}
