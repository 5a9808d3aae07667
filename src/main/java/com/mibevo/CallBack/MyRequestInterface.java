/*
 * Declares how a URL is requested with string parameters, reporting through a callback.
 */
package com.mibevo.CallBack;

import java.util.HashMap;

public interface MyRequestInterface {
	
	public void startRequest(String url, HashMap<String, String> map, MyRequestToolCallback callback);
	public void startRequest(String url, HashMap<String, String> map, MyRequestToolCallback callback, String httpMethod);
	
}
