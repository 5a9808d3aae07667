/*
 * Moves ad data between this host and an external receiving app. Outgoing ads become an
 * AES-encrypted JSON payload carried on an Intent with a fixed action. Incoming encrypted payloads
 * are decrypted and opened as plugin pages. showAd launches non-image ads at once; image ads are
 * first cached on external storage under an MD5-derived file name and launched once that file
 * exists or its download succeeds, and every launch goes through buildAdIntent. The configured
 * "yztkey" value is the AES key in both directions, and a lazily created singleton caches the
 * install check.
 */
package com.pingan.anydoor.hybrid.presentor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFProgressCallback;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfendecrypt.AESCoder;
import com.garnonia.hyperion.core.hfendecrypt.MD5Coder;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.pcenter.PersonalCenterManager;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.pluginad.model.PluginAdInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PluginAdManager {

	private static PluginAdManager instance;
	/**
	 * Action of every Intent from buildAdIntent; if no installed activity handles it,
	 * startActivity throws and the callers catch and log the exception.
	 */
	private static String actionAd = "com.pingan.yzt.ACTION_ANYDOOR_AD";
	/**
	 * Cached result of isYztVersionSupported: null until the first check, then "open" or
	 * "notopen"; nothing resets it, so a later install or upgrade is not seen.
	 */
	private String installState;

	private PluginAdManager() {
	}

	public static synchronized PluginAdManager getInstance() {
		if (instance == null) {
			instance = new PluginAdManager();
		}
		return instance;
	}

	// 判断接收广告跳转的应用是否已安装且版本满足要求，结果会被缓存
	public boolean isYztVersionSupported() {
		if (installState != null) {
			if ("open".equals(installState)) {
				return true;
			} else {
				return false;
			}
		}
		// Flag 0 asks only for basic PackageInfo, which still carries packageName and versionCode.
		List<PackageInfo> pakageinfos = PAAnydoor.getInstance().getActivity().getPackageManager().getInstalledPackages(0);
		// pName is filled in the same order as pakageinfos, so index i below maps back to the same
		// PackageInfo.
		List<String> pName = new ArrayList<String>();
		if (pakageinfos != null) {
			for (int i = 0; i < pakageinfos.size(); i++) {
				String packageName = pakageinfos.get(i).packageName;
				pName.add(packageName);
			}
		}
		for (int i = 0; i < pName.size(); i++) {
			if (pName.get(i).equals("com.pingan.yzt")) {
				// 目标应用已安装
				int versionCode = pakageinfos.get(i).versionCode;
				// Only the first matching package counts: versionCode 450 or above opens, and
				// anything lower stops the search and falls through to "notopen".
				if (versionCode >= 450) {
					installState = "open";
					return true;
				} else {
					break;
				}
			}
		}
		// 目标应用未安装或版本号不满足
		installState = "notopen";
		return false;
	}

	// 展示广告
	public void showAd(final PluginAdInfo adinfo) {
		// Image ads need a local file before launch; any other type launches right away with an
		// empty image path.
		if ("img".equals(adinfo.getType())) {// 图片类型，先下载图片
			if (adinfo.getImgUrl() != null && adinfo.getImgUrl().length > 0) {
				String filepath = null;
				try {
					// The MD5 of the first image URL names the cache file, so a given URL maps to
					// one file and later calls reuse it.
					filepath = MD5Coder.encodeToString(adinfo.getImgUrl()[0]);
				} catch (Exception e) {
					HFLogger.e(e);
				}
				File path = new File(Environment.getExternalStorageDirectory(),
						"/anydoor/");
				if (!path.exists()) {
					path.mkdirs();
				}
				final File file = new File(path, filepath);
				// An existing file is reused without any freshness check.
				if (file.exists()) {
					Intent intent = buildAdIntent(adinfo, file.getAbsolutePath());
					if (intent != null) {
						try {
							PAAnydoor.getInstance().getActivity().startActivity(intent);
						} catch (Exception e) {
							HFLogger.e(e);
						}
					}
				} else {
					HFRequestParam param = new HFRequestParam();
					param.addDownloadFile(file);
					// Cookies the WebView holds for the image host go with the download, so that
					// host sees the same session.
					String host = Uri.parse(adinfo.getImgUrl()[0]).getHost();
					String cookies = CookieManager.getInstance().getCookie(host);
					HttpClient2.getInstance().downloadFile(adinfo.getImgUrl()[0], param,cookies, new HFProgressCallback() {

						@Override
						public void onSuccess(String url, Map<String, List<String>> headers, int statusCode) {
							// The launch runs from the download callback, so showAd has already
							// returned by then.
							openAdActivity(adinfo, file.getAbsolutePath());
						}

						@Override
						public void onFail(String url, Map<String, List<String>> headers, int statusCode) {
							// A failed download is only logged, and no ad is shown.
							HFLogger.d("YZTPluginManager", "downloadfile");
						}

						@Override
						public void onProgress(long current, long total) {

						}
					});
				}
			} else {
				HFLogger.d("YZTPluginManager", "imageurl is null");
			}
		} else {
			Intent intent = buildAdIntent(adinfo, "");
			if (intent != null) {
				try {
					PAAnydoor.getInstance().getActivity().startActivity(intent);
				} catch (Exception e) {
					HFLogger.e(e);
				}
			}
		}
	}

	/***
	 * open ad in case the image is downloaded
	 * */
	private void openAdActivity(PluginAdInfo adinfo, String filepath){
		Intent intent = buildAdIntent(adinfo, filepath);
		if (intent != null) {
			try {
				PAAnydoor.getInstance().getActivity().startActivity(intent);
			} catch (Exception e) {
				HFLogger.e(e);
			}
		}
	}
	
	// 处理接收到的加密广告数据
	public static void dispatchAd(String data) {
		String key = ADConfigManager.getInstance().getConfig("yztkey");
		String str = AESCoder.decrypt(data, key);
		// Any exception from parsing or from a missing field lands in the catch below and is only
		// logged.
		try {
			JSONObject jobj = NBSJSONObjectInstrumentation.init(str);
			String appId = jobj.getString("appId");
			// 跟当前宿主app的appId不符合，则不作处理
			if (!PAAnydoor.getInstance().getAnydoorInfo().appId.equals(appId)) {
				return;
			}
			JSONObject subjobj = jobj.getJSONObject("ad_info");
			String type = subjobj.getString("type");
			String target = subjobj.getString("target");
			// Type "network" opens target as a web page in a plugin activity with a fixed title
			// and an empty plugin id; any other type passes target to openHostPlugin.
			if ("network".equals(type)) {
				PluginInfo info = new PluginInfo();
				info.url = target;
				info.title = "活动";
				info.pluginUid = "";
				PluginManager2.getInstance().startPluginActivity(PAAnydoor.getInstance().getContext(), info);
			} else {
				PluginManager2.getInstance().openHostPlugin(PAAnydoor.getInstance().getContext(), target);
			}
		} catch (Exception e) {
			HFLogger.e(e);
		}
	}

	/**
	 * Builds top-level identity fields (appId, login ticket with timestamp and signature, client
	 * number, host package, selected plugin title) plus an ad_info object. The whole object is
	 * encrypted with "yztkey" and set as the ad_info extra. Returns null when a JSON step throws,
	 * and every caller then skips the launch.
	 */
	private static Intent buildAdIntent(PluginAdInfo adinfo, String filepath) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("appId", PAAnydoor.getInstance().getAnydoorInfo().appId);
			LoginInfo info = ADLoginManager.getInstance().getLoginInfo();
			if (info != null) {
				// The ticket goes in whenever a login exists; timestamp and signature are added
				// only when the helper returns a map.
				HashMap<String, String> ssosha1 = PAAnydoorLogin.getInstance().getSSOSHA1(info.mamcSsoTicket, info.key);
				jobj.put("SSOTicket", info.mamcSsoTicket);
				if (ssosha1 != null) {
					jobj.put("timestamp", ssosha1.get("timestamp"));
					jobj.put("signature", ssosha1.get("SHA1Value"));
				}
			}
			// clientNo is sent only when personal data and a client number exist and the TOA flag
			// equals "Y" in any case.
			if (PersonalCenterManager.getInstance().getPersonalData() != null && PersonalCenterManager.getInstance().getPersonalData().getClientNo() != null) {
				if ("Y".equalsIgnoreCase(PersonalCenterManager.getInstance().getPersonalData().getIsTOAUser())) {
					jobj.put("clientNo", PersonalCenterManager.getInstance().getPersonalData().getClientNo());
				}
			}
			jobj.put("hostName", PAAnydoor.getInstance().getActivity().getPackageName());
			if (PluginManager.getInstance().getSelectedPlugin() != null) {
				jobj.put("pluginName", PluginManager.getInstance().getSelectedPlugin().getTitle());
			}
			JSONObject subjobj = new JSONObject();
			if (adinfo.getUrl() != null && adinfo.getUrl().length > 0) {
				Uri mUri = Uri.parse(adinfo.getUrl()[0]);
				if ("anydoorplugin".equals(mUri.getScheme())) {
					subjobj.put("pluginId", mUri.getHost());
				}
				subjobj.put("targetUri", adinfo.getUrl()[0]);
			}
			subjobj.put("contentType", adinfo.getType());
			// imgUrl carries the local file path, not the remote URL, and is empty for non-image
			// ads.
			subjobj.put("imgUrl", filepath);
			subjobj.put("content", adinfo.getContext());
			// Position "toa_sdk_show" marks the action as "anydoor"; every other position gets
			// "yzt".
			if ("toa_sdk_show".equals(adinfo.getPosition())) {
				subjobj.put("actionType", "anydoor");
			} else {
				subjobj.put("actionType", "yzt");
			}
			jobj.put("ad_info", subjobj);
		} catch (Exception e) {
			HFLogger.e(e);
			return null;
		}
		Intent intent = new Intent(actionAd);
		String key = ADConfigManager.getInstance().getConfig("yztkey");
		// Only the encrypted string leaves the process, so the receiver needs the same key to read
		// it.
		intent.putExtra("ad_info", AESCoder.encrypt(NBSJSONObjectInstrumentation.toString(jobj), key));
		return intent;
	}
}
