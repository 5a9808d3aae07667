/*
 * Tracks the banner image download and, on success, stores the last reported byte count under the
 * preference key bndataSize. BannerManager.isCacheValid later compares the cached file's length
 * against that value to decide whether the image on disk is complete.
 */
package com.pingan.anydoor.module.banner;

import com.garnonia.hyperion.core.hfasynchttp.http.HFProgressCallback;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.utils.PreferencesUtils;

import java.util.List;
import java.util.Map;

final class BannerDownloadCallback extends HFProgressCallback {

	private BannerManager bannerManager;
	/**
	 * Holds the latest current value from onProgress. It stays 0 if no progress was reported, and
	 * in that case onSuccess stores nothing.
	 */
	private long bytesDownloaded = 0;

	BannerDownloadCallback(BannerManager manager) {
		this.bannerManager = manager;
	}

	@Override
	public void onFail(String error, Map<String, List<String>> headers,
			int statusCode) {
		HFLogger.i("ADBannerManager", "下载失败:" + error);
	}

	@Override
	public void onProgress(long current, long total) {
		this.bytesDownloaded = current;
	}

	@Override
	public void onSuccess(String content, Map<String, List<String>> headers,
			int statusCode) {
		if (bytesDownloaded != 0) {
			HFLogger.i("ADBannerManager", "广告图片下载成功");
			PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "bndataSize", bytesDownloaded);
		}
	}

}
