/*
 * Runs on the UI thread once an image has loaded. It reveals the activity's ad container and ad
 * image view, then draws the loaded image into the listener's view.
 */
package com.pingan.anydoor.hybrid.activity;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileInputStream;

final class ShowAdImageTask implements Runnable {
	private Bitmap bitmap;
	private AdImageLoadingListener listener;
	private FileInputStream stream;

	ShowAdImageTask(AdImageLoadingListener listener,
			FileInputStream stream, Bitmap bitmap) {
		this.listener = listener;
		this.stream = stream;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {

		listener.activity.mAdContainer.setVisibility(View.VISIBLE);
		listener.activity.mIvAd.setVisibility(View.VISIBLE);
		// A GIF decoded from the stream becomes the view's background; only when that decode fails
		// is the static bitmap set.
		if (!listener.activity.isGifView(listener.view, stream)) {
			listener.view.setImageBitmap(bitmap);
		}

	}
}
