package com.garrira.android.v2.base.net.bitmap;

/**
 * The image callback, as com.garrira.android.v2.base.net.callback.ImageCallback.
 */
public abstract class ImageCallback extends com.garrira.android.v2.base.net.callback.ImageCallback {
}
