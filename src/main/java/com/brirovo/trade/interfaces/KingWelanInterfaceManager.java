/*
 * Static entry point through which callers open trade screens and report sign results. The lazily
 * created singleton holds no state of its own. The callback proxy sits in a static field set by
 * setKwlIml, and signSuccess forwards to it only when it is non-null. The position, buy and sell
 * methods check that channel, phone and user id in QHTConfig are non-empty, and show a toast for
 * the first empty one. Otherwise they store a new SignInfoEntity as the current company, which
 * screens such as the position fragment read, and then start the matching activity.
 */
package com.brirovo.trade.interfaces;

import android.content.Context;
import android.widget.Toast;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.R;
import com.brirovo.trade.activity.CordovaWebActivity;
import com.brirovo.trade.activity.PositionH5Activity;
import com.brirovo.trade.entity.SignInfoEntity;

/**
 * 交易接口管理类
 */
public final class KingWelanInterfaceManager {

	public static KingWelanInterfaceManager kManager;
	private static KwlProxy proxy;

	private KingWelanInterfaceManager() {
	}

	/**
	 * 获取接口管理类
	 */
	public static KingWelanInterfaceManager getInstance() {
		// The outer test skips locking once an instance exists; the inner test keeps two threads
		// that both passed the outer one from each creating an instance.
		if (kManager == null) {
			synchronized (KingWelanInterfaceManager.class) {
				if (kManager == null) {
					kManager = new KingWelanInterfaceManager();
				}
			}
		}
		return kManager;
	}

	/**
	 * 设置接口
	 *
	 * @param proxy
	 *            接口回调
	 */
	public void setKwlIml(KwlProxy proxy) {
		// Static, so one proxy serves every caller and each call replaces the last; passing null
		// makes signSuccess do nothing.
		KingWelanInterfaceManager.proxy = proxy;
	}

	public void signSuccess(int companyId, String cusacctCode, String tktokn) {
		if (proxy != null) {
			proxy.signSuccess(companyId, cusacctCode, tktokn);
		}
	}

	/**
	 * 签约页界面
	 */
	public void signSecurity(Context context) {
		CordovaWebActivity.show(context, R.string.brirovo_demo_title_company_available, QHTConfig.getInstance().getAvailbleCompanyUrl());
	}

	/**
	 * 持仓
	 */
	public void personalPostion(Context context, int companyID, String companyName) {
		// Checks run in the order channel, phone, user id and stop at the first empty one; these
		// fields must be non-null for equals to be called on them.
		if (QHTConfig.getInstance().Channel.equals("")) {
			Toast.makeText(context, "渠道号不能为空", Toast.LENGTH_SHORT).show();
		} else if (QHTConfig.getInstance().phone.equals("")) {
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (QHTConfig.getInstance().USER_ID.equals("")) {
			Toast.makeText(context, "USERID不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The current company is replaced before the activity starts, so the opened page sees
			// this id and name.
			SignInfoEntity companyEntity = new SignInfoEntity(companyID, companyName);
			QHTConfig.getInstance().setCurCompanyEntity(companyEntity);
			PositionH5Activity.show(context);
		}
	}

	/**
	 * 买入
	 */
	public void buyStock(Context context, int companyID, String companyName, String url, String name) {
		if (QHTConfig.getInstance().Channel.equals("")) {
			Toast.makeText(context, "渠道号不能为空", Toast.LENGTH_SHORT).show();
		} else if (QHTConfig.getInstance().phone.equals("")) {
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (QHTConfig.getInstance().USER_ID.equals("")) {
			Toast.makeText(context, "USERID不能为空", Toast.LENGTH_SHORT).show();
		} else {

			SignInfoEntity companyEntity = new SignInfoEntity(companyID, companyName);
			QHTConfig.getInstance().setCurCompanyEntity(companyEntity);
			// Differs from sellStock only in passing 1 here where sellStock passes 2.
			CordovaWebActivity.showTrade(context, url, name, 1, companyID);
		}
	}

	/**
	 * 卖出
	 */
	public void sellStock(Context context, int companyID, String companyName, String url, String name) {
		if (QHTConfig.getInstance().Channel.equals("")) {
			Toast.makeText(context, "渠道号不能为空", Toast.LENGTH_SHORT).show();
		} else if (QHTConfig.getInstance().phone.equals("")) {
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (QHTConfig.getInstance().USER_ID.equals("")) {
			Toast.makeText(context, "USERID不能为空", Toast.LENGTH_SHORT).show();
		} else {

			SignInfoEntity companyEntity = new SignInfoEntity(companyID, companyName);
			QHTConfig.getInstance().setCurCompanyEntity(companyEntity);
			CordovaWebActivity.showTrade(context, url, name, 2, companyID);
		}
	}

	public void phoneVerify(Context context, int companyId) {
		// Unlike the trade methods, this and signSecuAcct skip the config checks and leave the
		// current company unchanged.
		CordovaWebActivity.show(context, 7, companyId);
	}

	/**
	 * 签约页
	 */
	public void signSecuAcct(Context context, int companyId) {
		CordovaWebActivity.show(context, 2, companyId);
	}
}
