/*
 * Holds the last result code sent to this ResultReceiver, or -1 until one arrives.
 */
package com.garrira.android.util;

import android.os.Bundle;
import android.os.ResultReceiver;

public class IMMResult extends ResultReceiver {
	public int resultCode;

	public IMMResult() {
		// With no Handler, results are delivered on the sending thread.
		super(null);
		this.resultCode = -1;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
