/*
 * Listener with a start hook plus success and failure outcomes, each carrying the reply's
 * ResponseCallback.ResponseInfo.
 */
package com.garrira.android.v2.app.common.request;

import com.garrira.android.v2.base.net.ResponseCallback;

public interface RequestCallback<T> {
	public void onStart();
	public void onSuccess(T result,ResponseCallback.ResponseInfo responseInfo);
	public void onFailure(ResponseCallback.ResponseInfo responseInfo);
}
