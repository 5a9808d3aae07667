package com.zenvatix.lib.net;

import android.graphics.Bitmap;

/**
 * 获取图片回调监听
 *
 */
public interface IGetImageListener {

	/**
	 * 返回获取到的图片，失败时为null
	 * 
	 * @param response
	 */
	public void onResponse(Bitmap response);
}
