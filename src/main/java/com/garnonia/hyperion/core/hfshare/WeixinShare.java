/*
 * Sends text, image or web page shares to WeChat through the IWXAPI from its SDK. The constructor
 * creates the API and registers it with the app id. shareContent then routes a ShareEntity by its
 * message type to one of three builders. Each builder wraps the content in a WXMediaMessage, puts
 * it in a SendMessageToWX.Req with a timestamped transaction id and hands it to sendReq.
 * mIsFriendCircle, read by all three builders, picks the timeline scene over the chat session
 * scene. destroy unregisters and clears mApi, so it must be the last call on an instance.
 */
package com.garnonia.hyperion.core.hfshare;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfshare.model.ShareEntity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShare implements ShareToOther {
	private static final String TAG = "WeixinShare";
	
	private Context mContext;
	/**
	 * Set once in the constructor and cleared only by destroy; every share and support check
	 * dereferences it.
	 */
	private IWXAPI mApi;
	private String mAppId;
	/**
	 * When true, requests go to the timeline scene instead of a chat session; it is false by
	 * default and protected so a subclass can switch it.
	 */
	protected boolean mIsFriendCircle;
	/**
	 * Lowest value of getWXAppSupportAPI at which isCanShare allows a timeline web page share.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	public WeixinShare(Context context, String appId) throws Exception {
		// The application context is kept so the instance does not hold on to a caller's activity.
		mContext = context.getApplicationContext();
		mAppId = appId;
		mApi = WXAPIFactory.createWXAPI(mContext, mAppId, false);
		// Construction fails with a checked Exception rather than leaving an object with no API to
		// call.
		if (mApi == null) {
			throw new Exception("Failed to get IWXAPI api!");
		}
		
		mIsFriendCircle = false;  // set default type to WEIXIN
		mApi.registerApp(mAppId);
	}
	
	/**
	 * A web page share needs both a url and a title; a null or empty value in either fails the
	 * check and logs why.
	 */
	private boolean isValidUrlShare(ShareEntity mEntity) {
		boolean isValid = true;
		
		if (TextUtils.isEmpty(mEntity.mUrl) || TextUtils.isEmpty(mEntity.mTitle)) {
			isValid = false;
			HFLogger.d(TAG, "No url or no title. Cannot share to WEIXIN");
		}
		
		return isValid;
	}
	
	@Override
	public void shareContent(ShareEntity mEntity) {
		HFLogger.d(TAG, "share msg type = " + mEntity.mMsgType);
		
		// Entities built with the four-argument ShareEntity constructor keep mMsgType 0 and fall
		// through to default, so nothing is sent; the Bundle constructor always leaves a value
		// from 1 to 4.
		switch(mEntity.mMsgType) {
		case ShareEntity.SHARE_MSG_TYPE_TEXT:
			// For text shares the description is the body and the title is optional.
			shareText(mEntity.mDescription, mEntity.mTitle);
			break;
		case ShareEntity.SHARE_MSG_TYPE_IMAGE:
		// Image-with-text shares take the same path as plain images; the text rides along as title
		// and description.
		case ShareEntity.SHARE_MSG_TYPE_IMG_TXT:
			shareImage(mEntity);
			break;
		case ShareEntity.SHARE_MSG_TYPE_URL:
			// An invalid web page share shows a short toast instead of sending anything.
			if (!isValidUrlShare(mEntity)) {
				Toast.makeText(mContext, "此页面不能分享", Toast.LENGTH_SHORT).show();
			} else {
				shareWebPage(mEntity);
			}
			break;
		default:
			break;
		}	
	}

	@Override
	public void destroy() {
		mApi.unregisterApp();
		mApi = null;
	}

	@Override
	public boolean isSupportAppShare() {
		// Requires the app to be installed and its API to be supported; unlike isCanShare, this
		// ignores the timeline version.
		return (mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI());
	}
	
	private void shareImage(ShareEntity mEntity) {
		HFLogger.d(TAG, "text = " + mEntity.mDescription + ", title = " + mEntity.mTitle);
		
		// Without decoded image bytes there is nothing to send, so the call logs and returns.
		if (null == mEntity.mImageData) {
			HFLogger.d(TAG, "No image!");
			return;
		}
		
		WXImageObject imgObj = new WXImageObject(mEntity.mImageData);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is whatever ShareEntity prepared: the raw bytes if small, a compressed
		// copy otherwise, or null.
		msg.thumbData = mEntity.mThumbImageData;
		
		if (!TextUtils.isEmpty(mEntity.mDescription)) {
			msg.description = mEntity.mDescription;
		}
		
		if (!TextUtils.isEmpty(mEntity.mTitle)) {
			msg.title = mEntity.mTitle;
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = mIsFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		mApi.sendReq(req);
	  }
	
	private void shareText(String text, String title) {
		HFLogger.d(TAG, "text = " + text + ", title = " + title);
		
	    WXTextObject textObj = new WXTextObject();  
	    textObj.text = text;  
	    
	    // 用WXTextObject对象初始化一个WXMediaMessage对象  
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		
		if (!TextUtils.isEmpty(title)) {
			msg.title = title;
		}

		// 构造一个Req  
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = mIsFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信  
		mApi.sendReq(req); 
	  }
	
	private void shareWebPage(ShareEntity mEntity) {
		// The scene is carried here as a raw number: 1 when mIsFriendCircle is set, else 0.
		int flag = mIsFriendCircle ? 1 : 0;
		
		// Unlike text and image shares, web page shares are skipped silently when the app is
		// missing, lacks API support, or is too old for a timeline share.
		if (!isCanShare(mIsFriendCircle)) {
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mEntity.mUrl;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (TextUtils.isEmpty(mEntity.mTitle)) {
			msg.title = null;
		} else {
			msg.title = mEntity.mTitle;
		}
		msg.description = mEntity.mDescription;
		msg.thumbData = mEntity.mThumbImageData;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		
		if (!mApi.sendReq(req))
			return;
	  }
	
	private boolean isCanShare(boolean isfriendCircle){
		return mApi.isWXAppInstalled()
			&& mApi.isWXAppSupportAPI() 
			&& ( !isfriendCircle || ( isfriendCircle && mApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) );
	}
	
	private String buildTransaction(final String type) {
	    // Puts the share kind in front of the current time in milliseconds, so "img" at 12345
	    // gives "img12345"; a null type gives the bare number.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
