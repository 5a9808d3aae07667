/*
 * Sends a type 4 web page to a QQ friend. The constructor rejects a null SDK instance, and
 * shareWebPage packs the entity's title, summary, URL and image URL into a Bundle for shareToQQ
 * with no result listener.
 */
package com.garnonia.hyperion.core.hfshare;

import android.app.Activity;
import android.os.Bundle;

import com.garnonia.hyperion.core.hfshare.model.ShareEntity;

/**
 * QQ分享
 */

public class QQUserShare extends QQShareBase {
	private final static String TAG = "QQUserShare";
	private int mShareType = 1;
	
	public QQUserShare(Activity activity, String appId) throws Exception {
		super(activity, appId);
		if (null == mApi) {
			throw new Exception("Failed to get Tecent api!");
		}
	}
	/*
	 * 分享主体
	 */
	@Override
	protected void shareWebPage(ShareEntity shareEntity){
		Bundle params = new Bundle();
		params.putString("title", shareEntity.mTitle);//标题
		params.putString("summary", shareEntity.mDescription);  //摘要
		params.putString("targetUrl", shareEntity.mUrl);//内容地址
		params.putString("imageUrl", shareEntity.mImgUrl); //网络图片地址 
		params.putString("appName", "test");// 应用名称 
		// mShareType stays 1; no other value is ever assigned.
		params.putInt("req_type", mShareType); //设置分享类型
		if(null != mApi){
			mApi.shareToQQ(mActivity, params, null);  
		}
	}
	
	@Override
	public void destroy() {
	}
	
}
