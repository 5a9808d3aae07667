/*
 * Common base for QQ sharing: it builds a Tencent SDK instance from the app id and routes a
 * ShareEntity by message type. Types 1 to 3 only show a toast, type 4 is checked for a title and
 * URL before shareWebPage runs, and other types are ignored. Subclasses override shareWebPage to
 * send the request, and isSupportAppShare reports whether the QQ package is installed.
 */
package com.garnonia.hyperion.core.hfshare;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.tencent.tauth.Tencent;

import java.util.List;

/**
 * 分享的公共基类
 * 
 */

public class QQShareBase implements ShareToOther{
	private final static String TAG="QQShareBase";
	private final static String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
	protected String mAppId;
	protected Tencent mApi;
	protected Activity mActivity;
	protected Context mContext;
	
	/**
	 * activity must be non-null. The SDK instance gets the application context, while the activity
	 * is kept for subclasses that open the share screen.
	 */
	public QQShareBase(Activity activity, String appId) {
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mAppId = appId;
		mApi = Tencent.createInstance(mAppId, mContext);
	}
	
	protected boolean isValidUrlShare(ShareEntity shareEntity) {
		// Both fields are checked even after one fails, so each missing field is logged.
		boolean isValid = true;
		if(shareEntity.mTitle == null || shareEntity.mTitle.equals("")) {
			HFLogger.d(TAG, "No title. Cannot share to QQ!");
			isValid = false;
		} 
		
		if(shareEntity.mUrl == null || shareEntity.mUrl.equals("")) {
			HFLogger.d(TAG, "No url. Cannot share to QQ!");
			isValid = false;
		}
		
		return isValid;
	}

	@Override
	public void shareContent(ShareEntity shareEntity) {
		HFLogger.d(TAG, "share msg type = " + shareEntity.mMsgType);
		switch (shareEntity.mMsgType) {
		case 1:
			// 纯文本信息不能分享
			Toast.makeText(mContext, "该信息不能分享，QQ不支持纯文本信息的分享", Toast.LENGTH_SHORT).show();
			break;
		case 2:
		case 3:
			// 这里暂不支持图片分享
			Toast.makeText(mContext, "该信息不能分享，QQ不支持非本地图片的分享", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			if(!isValidUrlShare(shareEntity)) {
				Toast.makeText(mContext, "此页面不能分享", Toast.LENGTH_SHORT).show();
			} else {
				shareWebPage(shareEntity);
			}
			break;
		}
	}
	
	/**
	 * Does nothing here; it is reached only for a valid type 4 entity.
	 */
	protected void shareWebPage(ShareEntity shareEntity) {
	}
	
	@Override
	public void destroy() {
	}

	@Override
	public boolean isSupportAppShare() {
		return isAppInstalled();
	}
	
	/**判断QQ是否安装或者是否存在
	 */
	private boolean isAppInstalled() {
		boolean result = false;
		List<PackageInfo> packages = mContext.getPackageManager()
				.getInstalledPackages(0);
		if (packages == null)
			return result;
		for (int i = 0; i < packages.size(); i++) {
			if (QQ_PACKAGE_NAME.equals(packages.get(i).packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
}
