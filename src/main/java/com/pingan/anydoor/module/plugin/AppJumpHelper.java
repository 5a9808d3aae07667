/*
 * Decides whether a plugin should open an installed external app and builds the link for it,
 * sending an analytics event for each attempt and each outcome. buildJumpUrl runs a chain of
 * checks: link form, display scenario, package set and installed, and host version via
 * compareVersion. It returns an empty string at the first check that fails. Along the way it
 * records the target package in the singleton's jumpPackage field, which PAAnydoorPlugin reads
 * back when the host reports that the jump failed. trackJumpEvent builds its payload from the
 * plugin that PluginManager reports as current.
 */
package com.pingan.anydoor.module.plugin;

import android.text.TextUtils;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.NumberUtils;
import com.pingan.anydoor.module.app.AppManager;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AppJumpHelper {

	/**
	 * Package of the last jump tried by buildJumpUrl; it is written before the empty and installed
	 * checks, so it can name an app that was never opened.
	 */
	private String jumpPackage;

	private AppJumpHelper() {
		jumpPackage = "";
	}
	
	/**
	 * 比较版本的大小.
	 *
	 * @param v1 v1
	 * @param v2 v2
	 * @return v1不小于v2时为true
	 */
	public static boolean compareVersion(String v1, String v2) {
		// Any null or empty version counts as too low, so in buildJumpUrl a missing installed or
		// required version blocks the jump.
		if (v1 == null || v1.length() == 0 || v2 == null || v2.length() == 0) {
			return false;
		}

		// state stays -1 (false) unless v1 is found larger, v1 still has segments left (1), or
		// both strings are used up together (0).
		int state = -1;
		
		int start1 = 0;
		int start2 = 0;
		while (start1 < v1.length() && start2 < v2.length()) {
			// Segments are compared numerically one at a time, and the first smaller segment of v1
			// returns false at once.
			int[] v1result = NumberUtils.readNumber(v1, start1);
			int v1number = v1result[0];
			int[] v2result = NumberUtils.readNumber(v2, start2);
			int v2number = v2result[0];
			if (v1number < v2number) {
				return false;
			}
			if (v1number > v2number) {
				state = 1;
				break;
			}

			// The returned index plus one becomes the next start, skipping one separator
			// character.
			start1 = v1result[1] + 1;
			start2 = v2result[1] + 1;
		}

		// With readNumber giving the position just past a segment's digits, "1.2" against "1.2"
		// ends with both starts at length plus one and yields 0 (true); "1.2.3" against "1.2"
		// leaves start1 on the "3", so the next line yields 1; "1.2" against "1.2.3" keeps -1 and
		// returns false.
		state = (start1 == v1.length() + 1 && start2 == v2.length() + 1) ? 0 : state;
		// After a break on a larger segment, start1 still points into v1, so that case also ends
		// as 1.
		state = ((start1 < v1.length())) ? 1 : state;

		return state == 1 || state == 0;
	}

	/**
	 * 持有AppJumpHelper单例.
	 */
	static final class AppJumpHelperHolder {
		// 持有AppJumpHelper对象
		static final AppJumpHelper instance = new AppJumpHelper();

		private AppJumpHelperHolder() {
		}
	}

	/**
	 * 获得AppJumpHelper对象实例
	 */
	public static final AppJumpHelper getInstance() {
		return AppJumpHelperHolder.instance;
	}

	/**
	 * 统计插件调起app按钮.
	 *
	 * @param eventLabel        事件标签
	 * @param pJumpPackageName  调起app的包名
	 * @param pJumpPluginString 调起app的打开插件的地址
	 */
	static public void trackJumpEvent(String eventLabel, String pJumpPackageName, String pJumpPluginString) {
		Map<String, String> plugins1 = new HashMap<>();

		PluginInfo mPluginInfo = PluginManager.getInstance().getCurrentPlugin();
		// No event is sent when no plugin is current.
		if (mPluginInfo != null) {
			plugins1.put("Pluginid", mPluginInfo.getPluginUid());
			// JumpTo prefers the plugin's link; only when that is empty does it fall back to the
			// package name, or to an empty string when the package is null.
			if(TextUtils.isEmpty(pJumpPluginString)) {
				if(null == pJumpPackageName){
					plugins1.put("JumpTo", "");
				}else {
					plugins1.put("JumpTo", pJumpPackageName);
				}
			} else {
				plugins1.put("JumpTo", pJumpPluginString);
			}

			TalkingDataTracker.setTalkingData("插件调起APP", eventLabel, plugins1);
		}
	}

	public final void setJumpPackage(String pJumpPackage) {
		jumpPackage = pJumpPackage;
	}

	public final String getJumpPackage(){
		return jumpPackage;
	}

	/**
	 * 根据插件数据生成app调用地址.根据插件的数据来创建调用app的跳转链接地址.
	 *
	 * @return String 返回url地址，否则为空串
	 */
	public final String buildJumpUrl(PluginInfo pPlugin) {
		if (null == pPlugin) {
			return "";
		}

		trackJumpEvent("尝试调起app对应位置", pPlugin.getJumpAppPackageAndroid(), pPlugin.getJumpingLink());

		String schemeUrl = pPlugin.getJumpingLink();
		boolean isNeedJump = false;
		// Only an empty link or one containing "&url=" may be extended; any other link ends with
		// the failure event.
		if (TextUtils.isEmpty(schemeUrl) || schemeUrl.contains("&url=")) {
			isNeedJump = true;
		}

		if (!isNeedJump) {
			trackJumpEvent("未成功调起app对应位置", pPlugin.getJumpAppPackageAndroid(), pPlugin.getJumpingLink());
			return "";
		}

		// 如果显示场景为F, 则不打开app
		if ("F".equals(pPlugin.getDisplayScenarios())) {
			trackJumpEvent("未成功调起app对应位置", pPlugin.getJumpAppPackageAndroid(), pPlugin.getJumpingLink());
			return "";
		}

		// 2.2 判断app是否已安装
		jumpPackage = pPlugin.getJumpAppPackageAndroid();
		if (TextUtils.isEmpty(jumpPackage)) {
			trackJumpEvent("未成功调起app对应位置", pPlugin.getJumpAppPackageAndroid(), pPlugin.getJumpingLink());
			return "";
		}

		if (!AppManager.getInstance().isInstalled(pPlugin.getJumpAppPackageAndroid())) {
			trackJumpEvent("未成功调起app对应位置", pPlugin.getJumpAppPackageAndroid(), pPlugin.getJumpingLink());
			return "";
		}

		// 2.3. 比对app版本, 如果版本不小于pPlugin的版本号, 则拼接 &extra=参数

		String pHostAppPackage = "com.pingan.yzt";

		// The installed version checked is that of the fixed host package below, not of
		// jumpPackage, and it must be at least the plugin's minimum version.
		String upGradeExtra = AppManager.getInstance().getVersionName(pHostAppPackage);
		String jumpExtra = pPlugin.getJumpAppVersionAndroid();
		HFLogger.d("OpenApp", "安装版本号:" + upGradeExtra);
		HFLogger.d("OpenApp", "最小版本号:" + jumpExtra);

		boolean pFlag = AppJumpHelper.compareVersion(upGradeExtra, jumpExtra);
		if (!pFlag) {
			trackJumpEvent("未成功调起app对应位置", pPlugin.getJumpAppPackageAndroid(), pPlugin.getJumpingLink());
			return "";
		}

		// 在&extra后面加上插件的pluginid, 以区分是从插件调起的第三方app
		JSONObject extraJson = new JSONObject();
		try {
			// The extra parameter becomes {"success":{},"fail":{"pluginID":<uid>,"param":""}},
			// appended to the link as is.
			JSONObject failObject = new JSONObject();
			failObject.put("pluginID", pPlugin.getPluginUid());
			failObject.put("param", "");
			extraJson.put("success", new JSONObject());
			extraJson.put("fail", failObject);
			schemeUrl += "&extra=" + extraJson.toString();
		} catch (Exception e) {
			// If building the JSON throws, the link is returned without &extra and the success
			// event is still sent.
			HFLogger.e("ADPluginOpenAppManager", "");
		}

		trackJumpEvent("成功调起app对应位置", pPlugin.getJumpAppPackageAndroid(), pPlugin.getJumpingLink());
		return schemeUrl;
    }
}
