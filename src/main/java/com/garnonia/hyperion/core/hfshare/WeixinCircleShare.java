/*
 * Reuses WeixinShare, only setting mIsFriendCircle to true after the parent constructor finishes.
 */
package com.garnonia.hyperion.core.hfshare;

import android.content.Context;

/**
 * 这里实现微信朋友圈分享的接口
 */
public class WeixinCircleShare extends WeixinShare {
	public WeixinCircleShare(Context context, String appId) throws Exception {
		super(context, appId);
		mIsFriendCircle = true;
	}
}
