/*
 * Receives a request's outcome: failure, success with a location, or content to parse.
 */
package com.mibevo.CallBack;

public interface MyRequestToolCallback {
	public void onFailed();

	public void onSucess(String location);

	public void parseData(String content);
}
