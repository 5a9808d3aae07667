package com.zenvatix.lib.net;

import com.zenvatix.lib.net.entity.ResponseEntity;

/**
 * Http请求响应监听
 *
 */
public interface IHttpResponeListener {

	/**
	 * 服务器回包，返回响应JSon数据
	 * @param response
	 */
	public void onHttpRespone(ResponseEntity response);
}
