/*
 * Sends a type 4 web page to QQ Zone by packing the entity into a Bundle for shareToQzone with no
 * result listener. The constructor throws when the SDK instance is null, and ShareImplFactory
 * turns that into a null result.
 */
package com.garnonia.hyperion.core.hfshare;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;

import java.util.ArrayList;

public class QQZoneShare extends QQShareBase {
	private final static String TAG="QQZoneShare"; 
	
	public QQZoneShare(Activity activity, String appId) throws Exception {
		super(activity, appId);
		if (null == mApi) {
			throw new Exception("Failed to get Tecent api!");
		}
	}
	
	@Override
	public void shareWebPage(ShareEntity shareEntity) {
		HFLogger.d(TAG, "Title = " + shareEntity.mTitle + ", Description = " + shareEntity.mDescription + "Url = " + shareEntity.mUrl + ", ImgUrl" 
		+ shareEntity.mImgUrl
		); 
		Bundle params = new Bundle();
		params.putString("title", shareEntity.mTitle);
		params.putString("summary", shareEntity.mDescription);
		params.putString("targetUrl", shareEntity.mUrl);
		// The image URL goes in as a one-element list and is left out entirely when empty, unlike
		// the single string that QQUserShare sends.
		if(!TextUtils.isEmpty(shareEntity.mImgUrl)){
			ArrayList<String> imgUrlList = new ArrayList<String>();
			imgUrlList.add(shareEntity.mImgUrl);
			params.putStringArrayList("imageUrl", imgUrlList);
		}
		
		params.putInt("req_type", 1);
		mApi.shareToQzone(mActivity, params, null);
	}

	@Override
	public void destroy() {
	}
	
}
