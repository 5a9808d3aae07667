/*
 * Receives the response to the banner request that BannerManager posts. It records the request
 * time and outcome in preferences for requestBannerIfDue's throttling, and clears
 * BannerManager.requesting so later requests can proceed.
 */
package com.pingan.anydoor.module.banner;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.utils.PreferencesUtils;

final class BannerRequestCallback implements HttpCallback {

	private BannerManager bannerManager;

	BannerRequestCallback(BannerManager manager) {
		this.bannerManager = manager;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Recording the outcome as false lets requestBannerIfDue retry after 1 minute instead of
		// 10.
		HFLogger.i("updataBannerInfo", error.toString());
		PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "rymBannerRequestTime", System.currentTimeMillis());
		PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(), "bannerRequesResult", false);
		bannerManager.requesting = false;
	}

	@Override
	public void onSuccess(String resp) {
		// parseAndSave runs before the timestamp is saved. The request counts as successful once
		// any response arrives, whatever parseAndSave accepts, so the next request waits the
		// 10-minute interval.
		HFLogger.i("updataBannerInfo", resp);
		bannerManager.parseAndSave(resp);
		PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "rymBannerRequestTime", System.currentTimeMillis());
		PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(), "bannerRequesResult", true);
		bannerManager.requesting = false;
	}

}
