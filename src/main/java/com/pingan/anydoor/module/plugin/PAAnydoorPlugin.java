/*
 * Public entry point for opening plugins and fetching the host app's plugin list. It delegates to
 * PluginManager and PluginManager2 after checking that the SDK is initialised and its resources
 * are valid. openPlugin stores the caller's parameter in preferences, and when opening fails it
 * calls getPluginListForHostApp so that an empty list triggers a new request.
 * hostOpenURLCompeleteHandler is the fallback after an app jump built by AppJumpHelper fails: it
 * opens the plugin named in the result map and logs the failure.
 */
package com.pingan.anydoor.module.plugin;

import android.content.Context;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.Map;

public class PAAnydoorPlugin {

	private static final String TAG = "PAAnydoorPlugin";
	/**
	 *
	 * 标志是否是SDK内部调用以及查找插件逻辑 SDK内部调用是true SDK外部调用是false
	 */
	private boolean isOpenBySDK = true;

	private int mType = 1;

	public String mBundlePars = "BundlePars";

	private PAAnydoorPlugin() {

	}

	public static final PAAnydoorPlugin getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 检查并更新插件列表
	 */
	public void checkAndUpdatePluginList() {
		PluginManager.getInstance().checkAndUpdatePluginList();
	}

	/**
	 * 是否从SDK内调起
	 */
	public boolean getIsOpenBySDK(){
		// Starts true and becomes false the first time openPlugin(String, String) reaches a
		// non-null context; nothing here sets it back.
		return isOpenBySDK;
	}

	/**
	 * 获取宿主app的插件列表，列表为空且未请求成功时重新请求
	 *
	 * @return 插件列表，未初始化时为null
	 */
	public ArrayList<PluginInfo> getPluginListForHostApp() {

		if (!PAAnydoor.getInstance().isInitAnydoorInfo()) {
			HFLogger.i(TAG, "anydoor is not initial");
			return null;
		}

		ArrayList<PluginInfo> pList = PluginManager.getInstance().getPluginListForHostApp();

		// An empty list triggers a request only if the last one did not succeed, and the list
		// returned is the one fetched before that request.
		if (pList.size() == 0) {
			if (!PluginManager.getInstance().getRequestSucceeded()) {

				PluginManager.getInstance().requestPluginList();
			}
		}

		return pList;
	}

	public int getmType() {
		return mType;
	}

	/**
	 * 不指定插件打开
	 */
	public boolean openPlugin() {

		boolean pFlag = false;

		if (!PAAnydoor.getInstance().isInitAnydoorInfo()) {
			HFLogger.i(TAG, "anydoor is not initial");
			return false;
		}

		if (JarResources.isResourceValid()) {
			// Delegates to the two-argument overload with an empty id and parameter; that overload
			// repeats the init and resource checks.
			pFlag = openPlugin("", "");
		}

		return pFlag;
	}

	/**
	 * 打开插件
	 *
	 * @param pModuleId
	 * @param pParam
	 */
	public boolean openPlugin(String pModuleId, String pParam) {

		if (!PAAnydoor.getInstance().isInitAnydoorInfo()) {
			HFLogger.i(TAG, "anydoor is not initial");
			return false;
		}

		if (!JarResources.isResourceValid()) {
			HFLogger.i(TAG, "anydoor resource is not initial");
			return false;
		}

		boolean pResult = false;

		Context context = PAAnydoor.getInstance().getContext();
		HFLogger.d(TAG, "openPlugin===>" + pModuleId + ", content = " + (null == context));
		if (null != context) {

			// The parameter is saved under "exParameterId_F" before opening, so it stays stored
			// even if opening fails.
			PreferencesUtils.putString(context, "exParameterId_F", pParam); // 保存外部传递的extra数据
			isOpenBySDK = false;
			pResult = PluginManager2.getInstance().openPluginWithParam(context, pModuleId, pParam);
			// On failure the plugin list is checked and re-requested when empty.
			if (!pResult) {
				getPluginListForHostApp();
			}
		}

		return pResult;
	}

	/**
	 * 处理app跳转结果，跳转失败时打开对应插件
	 *
	 * @param flag
	 * @param hostAppPackage
	 * @param ext
	 */
	public void hostOpenURLCompeleteHandler(boolean flag, String hostAppPackage, Map ext) {

		// Only a failed jump that comes with a result map acts, and the plugin uid is taken from
		// its "pluginId" entry.
		if (!flag && ext != null) {
			openPlugin((String) ext.get("pluginId"), "");
			String jumpPackage = AppJumpHelper.getInstance().getJumpPackage();
			// hostAppPackage goes in the link slot, so the event's JumpTo is hostAppPackage unless
			// that is empty, in which case the package recorded by buildJumpUrl is used.
			AppJumpHelper.trackJumpEvent("未成功调起app对应位置", jumpPackage, hostAppPackage);
		}

	}

	/**
	 * singleton操作 延迟加载，且线程安全
	 * 
	 *
	 */
	static class SingletonHolder {

		private static final PAAnydoorPlugin INSTANCE = new PAAnydoorPlugin();

		private SingletonHolder() {
		}

	}

	public void setmType(int mType) {
		this.mType = mType;
	}
}
