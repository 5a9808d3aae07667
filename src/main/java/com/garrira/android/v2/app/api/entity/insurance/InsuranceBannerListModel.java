/*
 * List of banner advertisements, each with its own number, click target and image URL, all held as
 * strings.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

/**
 * 获取保险banner
 *
 */
public class InsuranceBannerListModel extends JsonModel{
	public List<AdvertisementEntity> advertisement;

	public static class AdvertisementEntity {
		public String adNo;
		public String clickUrl;
		public String showUrl;
	}
}
