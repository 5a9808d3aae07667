/*
 * Message-center web page activity that registers itself with MsgCenterManager as the closer when
 * created. When it finishes, it notifies the manager that message state changed, so the manager's
 * close() call ends the page.
 */
package com.pingan.anydoor.hybrid.activity;

import android.os.Bundle;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.module.msgcenter.MsgCenterCloser;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;

public class MsgCenterWebviewActivity extends CacheableWebViewActivity implements MsgCenterCloser {
	@Override
	public final void close() {
		HFLogger.i("MsgCenterWebviewActivity", "close msgCenter...");
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		MsgCenterManager.getInstance().notifyMsgStateChanged();
		// The closer is cleared after finishing, so the manager holds no reference to a finished
		// activity.
		MsgCenterManager.getInstance().setCloseListener(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MsgCenterManager.getInstance().setCloseListener(this);
	}
}
