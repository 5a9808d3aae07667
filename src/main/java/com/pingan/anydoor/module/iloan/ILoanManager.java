/*
 * Lazily created singleton whose single action, destroyILoan, logs and then asks the ILoanAdapter
 * singleton to finish the plugin in use.
 */
package com.pingan.anydoor.module.iloan;

import com.iloan.plugin.ILoanAdapter;
import com.garnonia.hyperion.core.hflog.HFLogger;

/**
 * 【类名】:ILoanManager.java
 *
 */
public class ILoanManager {
	
	private static final String TAG = "ILoanManager";

	/** 平台实例 */
	private static ILoanManager mInstance;

	private ILoanManager(){
	}
	
	public static ILoanManager getInstance() {
		// Double-checked: the outer test skips the lock once the instance exists, and the inner
		// test stops two racing threads from each constructing one.
		if (mInstance == null) {
			synchronized (ILoanManager.class) {
				if (mInstance == null) {
					mInstance = new ILoanManager();
				}
			}
		}
		return mInstance;
	}

	/** 注销当前使用plugin */
	public void destroyILoan() {
		HFLogger.i("ILoanManager", "destroy Iloan");
		ILoanAdapter.getInstance().finish();
	}

	
}
