/*
 * Hands finished image loads for an ad or floating-button view to the UI thread. Once the fetcher
 * delivers both a bitmap and a file stream, it posts a ShowAdImageTask that carries this
 * listener's activity and view.
 */
package com.pingan.anydoor.hybrid.activity;

import android.graphics.Bitmap;

import com.garnonia.hyperion.core.hfbitmapfun.util.SimpleImageLoadingListener;
import com.pingan.anydoor.common.utils.uikit.UiKit;

import java.io.FileInputStream;

import pl.droidsonroids.gif.GifImageView;

final class AdImageLoadingListener extends SimpleImageLoadingListener {
	final CacheableWebViewActivity activity;
	final GifImageView view;

	AdImageLoadingListener(CacheableWebViewActivity activity,
			GifImageView view) {
		super();
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onLoadingCompleteWithStream(String imageUri, final Bitmap bitmap,
			final FileInputStream fileStream) {
		super.onLoadingCompleteWithStream(imageUri, bitmap, fileStream);
		// With no target view, nothing is posted and the loaded image is dropped.
		if (view != null) {
			UiKit.runOnUiThread(new ShowAdImageTask(this, fileStream, bitmap));
		}
	}
}
