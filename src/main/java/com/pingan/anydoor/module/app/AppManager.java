/*
 * Keeps the in-memory list of apps shown by the module and keeps it in step with a server list.
 * initData reads encrypted JSON rows from table t_appinfo, fills in install state, hides the host
 * app and numbers the rest. getAppData sorts and returns that list, or falls back to a bundled raw
 * resource when nothing is loaded. checkUpdate uses the stored time and result to decide whether
 * requestAppList runs; parseJson2DB writes a successful reply, initData reloads it and the time is
 * saved. Change events go out on the EventBus only after requestNotify has been called once.
 */
package com.pingan.anydoor.module.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfendecrypt.MD5Coder;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.app.model.AppContent;
import com.pingan.anydoor.module.app.model.AppInfo;
import com.pingan.anydoor.module.app.model.Appdata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppManager {

	private static final String TAG = "ADAppManager";

	/** 静态单例注册方式 */
	private static final class InstanceHolder {
		private static final AppManager instance = new AppManager();
	}

	/**
	 * Current list. Each load replaces the whole object, and getAppData sorts its list in place.
	 */
	private Appdata appData;

	/** appid缓存列表 */
	private Map<String, String> appIdByPackage;

	/** 上次请求的时间戳 */
	private long lastRequestTime;

	private long syncTime;

	/** 正在请求服务器 */
	private boolean requesting = false;

	/** 正在加载数据 */
	private boolean loading = false;

	/**
	 * Stays false until requestNotify is called; while false, reloads and notifyDataChanged post
	 * nothing.
	 */
	private boolean notifyPending = false;

	/**
	 * Fetched lazily from the context by the first package lookup that finds it null.
	 */
	private PackageManager packageManager;

	public static final AppManager getInstance() {
		return InstanceHolder.instance;
	}

	/** 获取缓存 */
	private Appdata getCachedAppData() {
		// Falls back to the bundled raw resource when memory holds no data, or an empty list while
		// the module is enabled.
		if (appData == null || appData.getData() == null || (appData.getData().size() == 0
				&& PAAnydoor.getInstance().isModuleEnable("appModule", true)))
			appData = loadCachedAppData();
		return appData;
	}

	/** 获取缓存文件 */
	private Appdata loadCachedAppData() {
		// On any failure reading or parsing the resource, it logs and returns whatever appData
		// held before, possibly null.
		try {
			String cache = CommonTools.readStream(JarResources.getResources().openRawResource(R.raw.app_cache));
			HFLogger.d(TAG, "读取缓存的app数据:length = " + cache.length());
			HFLogger.d(TAG, "-------");
			String value = cache;
			appData = HFJson.parse(value, AppContent.class).getBody();
			HFLogger.d(TAG, "读取缓存的app数据到内存:" + appData.toString());

		} catch (Exception e) {
			HFLogger.e(TAG, e.toString());
		}
		return appData;
	}

	/**
	 * 获取app列表数据,包含配置信息
	 */
	public final Appdata getAppData() {
		Appdata returnVal = null;
		// Returns null while initData is reading the database, and also when neither memory nor
		// the bundled resource gives a list.
		if (!loading) {
			Appdata cached = getCachedAppData();
			if (cached != null) {
				List<AppInfo> data = cached.getData();
				if (data != null) {
					// Sorts the shared list in place by displayIndex read as integers, so "2"
					// comes before "10" (2 - 10 = -8). An index that fails to parse makes that
					// pair compare as equal.
					Collections.sort(data, new Comparator<AppInfo>() {

						@Override
						public int compare(AppInfo lhs, AppInfo rhs) {
							int diff = 0;
							try {
								diff = Integer.valueOf(lhs.displayIndex) - Integer.valueOf(rhs.displayIndex);
							} catch (Exception e) {
								HFLogger.e(TAG, e);
							}
							return diff;
						}
					});
					returnVal = cached;
				}
			}
		}
		return returnVal;
	}

	private AppManager() {
		lastRequestTime = 0;
		if (PAAnydoor.getInstance().getContext() != null) {
			PAAnydoor.getInstance().isModuleEnable("appModule", true);
		}
	}

	/**
	 * 从数据库读取app列表数据
	 */
	public void initData() {
		// Without a context nothing changes. With the module disabled, the list becomes empty and
		// no database read or notification happens.
		if (PAAnydoor.getInstance().getContext() != null) {
			if (!PAAnydoor.getInstance().isModuleEnable("appModule", true)) {
				Appdata _data = new Appdata();
				_data.setData(new ArrayList<AppInfo>());
				appData = _data;
			} else {
				// Set for the whole read so that getAppData returns null instead of a half-built
				// list.
				loading = true;
				Appdata _data = new Appdata();
				
				String cfgIsShow = "";
				Context context = PAAnydoor.getInstance().getContext();
				if (context != null) {
					SharedPreferences sharedPreferences = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE);
					// Defaults to "Y" when parseJson2DB has never stored a server value.
					cfgIsShow = sharedPreferences.getString("cfgIsShow", "Y");
				}
				_data.setCfgIsShow(cfgIsShow);
				ArrayList<AppInfo> localList = new ArrayList<AppInfo>();
				try {
					AnydoorInfo info = PAAnydoor.getInstance().getAnydoorInfo();
					DBManager.getInstance().open();
					HFDBResultSet resultSet = DBManager.getInstance().execQuery("select * from t_appinfo");
					// Rebuilt on every load, so it mirrors the last database read, including rows
					// with an empty appId and the host app.
					if (appIdByPackage == null) {
						appIdByPackage = new HashMap<String, String>();
					} else {
						appIdByPackage.clear();
					}
					if (resultSet != null) {
						synchronized (AppManager.class) {
							int cnt = 0;
							// Handles the current row before advancing, so the first row is
							// processed without a prior next(). A row that parses to null ends the
							// loop.
							do {
								AppInfo app = HFJson.parse(resultSet != null && !TextUtils.isEmpty("appInfo")
										? AnydoorDbHelper.OprMsgTable.decrypt(resultSet.getStringValue(resultSet
												.getColumnIndexByKey("appInfo")))
										: "", AppInfo.class);
								if (app == null) {
									break;
								}
								String appId = app.appId;
								String packageName = app.androidPkg;
								appIdByPackage.put(packageName, appId);
								
								// setDefaultBgColor needs a non-null appId; for unknown ids,
								// bgColor stays empty.
								if ((app.bgColor == null) || app.bgColor.isEmpty()) {
									setDefaultBgColor(app);
								}
								
								// Rows without an appId stay in the package map but are not
								// listed.
								if (!TextUtils.isEmpty(appId)) {
									fillAppInfo(app);
									// 隐藏当前客户端自身
									if (!appId.equals(info.appId)) {
										// Numbers shown apps without gaps: rows A, host, B give A
										// index 0 and B index 1.
										app.setDisplayIndex(Integer.toString(cnt));
										localList.add(app);
										//只累加显示的版本
										cnt++;
									}
								}
							} while (resultSet.next());
							resultSet.close();
						}
						
					}
				} catch (Exception e) {
					// Any failure keeps the rows gathered so far; closing the database, storing
					// the list and clearing loading still follow.
					HFLogger.e(TAG, e.toString());
				}
				DBManager.getInstance().close();
				_data.setData(localList);
				appData = _data;
				loading = false;
				// Listeners hear of the reload only after requestNotify has been called.
				if (notifyPending)
					notifyDataChanged();
			}
		}
	}

	/** 根据上次请求的时间和结果决定是否请求app列表 */
	public final void checkUpdate() {
		// Requests now when no time is stored, or when the last request failed and the stored time
		// is over 60 s old. Otherwise a request goes out only when the stored time is not today.
		// For example, a success earlier today means no request, and a success yesterday means
		// one.
		if (PAAnydoor.getInstance().isModuleEnable("appModule", true)) {
			long lastTime;
			try {
				Context context = PAAnydoor.getInstance().getContext();
				if (context == null) {
					lastTime = 0L;
				} else {
					lastTime = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
							.getLong("appLastReqTime", 0L);
				}
			} catch (Exception e) {
				HFLogger.e(TAG, e);
				// A stored value that cannot be read is reset to 0, which forces a request below.
				PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "appLastReqTime", 0L);
				lastTime = 0L;
			}
			// Math.abs makes a stored time in the future, such as after a clock change, count by
			// its distance too.
			boolean expired = Math.abs(System.currentTimeMillis() - lastTime) > 60000L;
			Context context = PAAnydoor.getInstance().getContext();
			boolean lastSucceeded = context != null
					? context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
							.getBoolean("appRequestResult", false)
					: false;
			if (lastTime != 0L && (lastSucceeded || !expired)) {
				if (!CommonTools.isToday(lastTime)) {
					HFLogger.i("adrUpdateData", "开始更新app列表数据..APP_REQUEST_INIT_TYPE." + lastTime);
					requestAppList();
				} else {
					HFLogger.i("adrUpdateData", "开始更新app列表数据.. not_today." + lastTime);
				}
			} else {
				HFLogger.i("adrUpdateData", "开始更新app列表数据.APP_REQUEST_INIT_TYPE.." + lastTime);
				requestAppList();
			}
		}
	}

	/** 开启数据变化通知并立即通知一次 */
	public final void requestNotify() {
		// Only the first call posts; later calls do nothing.
		if (!notifyPending) {
			notifyPending = true;
			notifyDataChanged();
		}
	}

	/**
	 * Maps the listed app ids to fixed "R,G,B" strings; any other id leaves bgColor untouched. A
	 * null appId makes equals throw.
	 */
	public static void setDefaultBgColor(AppInfo app) {
		
		String _appId = app.getAppId();
		
		if (_appId.equals("PA02500000000_01_LJS")) {
			app.bgColor = "250,135,42";
		} else if (_appId.equals("PA00500000000_01_AELC")) {
			app.bgColor = "22,102,89";
		} else if (_appId.equals("PA00300000000_01_HCZ")) {
			app.bgColor = "230,65,155";
		} else if (_appId.equals("PA00900000000_01_JKGJ")) {
			app.bgColor = "84,145,34";
		} else if (_appId.equals("SZDBK00000000_01_KDYH")) {
			app.bgColor = "245,127,37";
		} else if (_appId.equals("PA02100000000_01_PACP")) {
			app.bgColor = "99,170,78";
		} else if (_appId.equals("PA01300000000_01_CZYH")) {
			app.bgColor = "241,176,17";
		} else if (_appId.equals("PA00800000000_01_EQY")) {
			app.bgColor = "165,120,204";
		} else if (_appId.equals("PA01100000000_01_WIFI")) {
			app.bgColor = "255,109,28";
		} else if (_appId.equals("PA01700000000_01_CFS")) {
			app.bgColor = "52,110,171";
		} else if (_appId.equals("PA01100000000_01_TXT")) {
			app.bgColor = "0,51,165";
		} else if (_appId.equals("PA02700000000_01_YQB")) {
			app.bgColor = "216,38,148";
		} else if (_appId.equals("PA02100000000_01_YZT")) {
			app.bgColor = "153,153,153";
		} else if (_appId.equals("PA02100000000_01_WLT")) {
			app.bgColor = "36,128,205";
		} 
		// 其他的默认值
		else if (_appId.equals("PA00200000000_01_APP")) {
			app.bgColor = "153,153,153";
		} else if (_appId.equals("PA011TZB01X00_01_FPRJ")) {
			app.bgColor = "153,153,153";
		}
		
	}

	/** 根据包名获取应用信息 */
	private AppInfo findAppByPackage(String packageName) {
		// Returns the first listed app whose androidPkg matches, or null for an empty name or no
		// match.
		if (TextUtils.isEmpty(packageName))
			return null;
		List<AppInfo> appList = getAppData().getData();
		if (appList != null) {
			for (AppInfo _app : appList) {
				if (packageName.equals(_app.androidPkg))
					return _app;
			}
		}
		return null;
	}

	/** 请求服务器获取最新的app列表 */
	private void requestAppList() {
		final AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
		final String appListUrl = ADConfigManager.getInstance().getConfigUrl("URL_APP_LOADING_LIST");
		// Four guards must pass: the network type is not "INVALID", no request is in flight, the
		// URL is configured and the host info is complete. Otherwise the call does nothing.
		if (!"INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext())) && !requesting
				&& !TextUtils.isEmpty(appListUrl) && AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)) {
			HFRequestParam params = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
			HFLogger.i("appList", System.currentTimeMillis()+"请求app列表-->" + appListUrl + "?" + params.toString());
			// Blocks overlapping requests until one of the callbacks clears it.
			requesting = true;
			HttpClient2.getInstance().request(appListUrl, params, new HttpCallback() {
				@Override
				public final void onFailure(Throwable error, String strMsg) {
					HFLogger.i("pluginList", "插件列表请求失败--->" + strMsg);
					// A failure stores only the false result. appLastReqTime keeps the last
					// success time, which checkUpdate compares against.
					lastRequestTime = System.currentTimeMillis();
					requesting = false;
					PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(), "appRequestResult",
							false);
				}

				@Override
				public final void onSuccess(String responseBody) {
					HFLogger.i("appList", "app列表请求成功-->" + responseBody);
					// Order matters: the database is replaced before initData rereads it, and the
					// time and success flag are saved last.
					parseJson2DB(responseBody);
					initData();
					lastRequestTime = System.currentTimeMillis();
					requesting = false;
					PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "appLastReqTime",
							lastRequestTime);
					PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(), "appRequestResult",
							true);
				}

			});
		}
	}

	/** 将app列表写入数据库 */
	private void parseJson2DB(final String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			AppContent data = null;
			try {
				data = HFJson.parse(responseBody, AppContent.class);
			} catch (IOException e) {
				HFLogger.e(TAG, e);
			}
			// Only a reply with code "0" and a body changes anything. An empty or missing list
			// leaves the table as it was.
			if (data != null && "0".equals(data.getCode())) {
				Appdata app = data.getBody();
				if (app != null) {
					HFLogger.i("appList", "后台返回app列表--->" + app.toString());
					String cfgIsShow = app.getCfgIsShow();
					HFLogger.i("appList", "下载成功后cfgIsShow的状态------" + cfgIsShow);
					if (!TextUtils.isEmpty(cfgIsShow)) {
						// Stored only when non-empty; initData reads it back as cfgIsShow.
						PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), "cfgIsShow",
								cfgIsShow);
					}
					ArrayList<AppInfo> list = (ArrayList<AppInfo>) app.getData();
					if (list != null && list.size() > 0) {
						HFLogger.i("appList", "app列表--->+++++++++++++" + list.size());
						List<ContentValues> values = new ArrayList<ContentValues>();
						String json = "";
						for (int i = 0, l = list.size(); i < l; i++) {
							AppInfo appInfo = list.get(i);
							try {
								json = HFJson.serialize(appInfo);
							} catch (IOException e) {
								HFLogger.e(TAG, e);
							}
							ContentValues val = new ContentValues();
							// Each app is stored as its JSON, encrypted, in the appInfo column
							// that initData decrypts and parses.
							val.put("appInfo", AnydoorDbHelper.OprMsgTable.encrypt(json));
							values.add(val);
						}
						if (values.size() > 0) {
							DBManager dbManager = DBManager.getInstance();
							if (dbManager != null) {
								dbManager.open();
								// All old rows are deleted before the new ones are written, so
								// apps absent from the reply disappear.
								dbManager.execDML(getDeleteSql());
							}
							DBManager.getInstance().replaceTableData("t_appinfo", null, values, 1);
						}
					}
				}
			}
		}
	}

	private static String getSelectSQL() {
		return "select * from t_appinfo";
	}

	private static String getDeleteSql() {
		return "delete  from  t_appinfo";
	}

	// 通知数据变化
	private void notifyDataChanged() {
		if (notifyPending) {
			// Posts event 35 with no payload on the default bus.
			EventBus.getDefault().post(new BusEvent(35, null));
		}
	}

	/** 更新AppInfo中是否已安装和本地文件是否存在的状态 */
	public void refreshInstallState(AppInfo app) {
		fillAppInfo(app);
	}

	public void fillAppInfo(AppInfo app) {
		if (app != null) {
			AppDownloadManager downloadManager = AppDownloadManager.getInstance();
			if (downloadManager != null) {
				// localExists reflects whether the download manager's APK path for the package
				// holds a valid archive. isInstalled is set to the string "Y" or "N".
				app.localExists = downloadManager.isValidApkArchive(downloadManager.getApkPath(app.androidPkg));
				if (isInstalled(app.androidPkg)) {
					app.isInstalled = "Y";
				} else {
					app.isInstalled = "N";
				}
			}
		}
	}

	/** 是否已安装某App */
	public boolean isAppInstalled(String packageName) {
		return isInstalled(packageName);
	}

	/**
	 * Looks up the package with flags 0. Only NameNotFoundException is caught, and it is read as
	 * not installed.
	 */
	public boolean isInstalled(String packageName) {
		PackageInfo packageInfo = null;

		try {

			if (packageManager == null) {
				packageManager = PAAnydoor.getInstance().getContext().getPackageManager();
			}
			packageInfo = packageManager.getPackageInfo(packageName, 0);

		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns "" when the package is unknown or any lookup error occurs.
	 */
	public String getVersionName(String packageName) {

		PackageInfo packageInfo = null;

		try {

			if (packageManager == null) {
				packageManager = PAAnydoor.getInstance().getContext().getPackageManager();
			}
			packageInfo = packageManager.getPackageInfo(packageName, 0);

		} catch (Exception e) {
			packageInfo = null;
		}

		if (packageInfo != null) {
			return packageInfo.versionName;
		} else {
			return "";
		}
	}

	/**
	 * Returns -1 when the package is unknown or the lookup fails.
	 */
	private int getVersionCode(String packageName) {

		PackageInfo packageInfo = null;

		try {

			if (packageManager == null) {
				packageManager = PAAnydoor.getInstance().getContext().getPackageManager();
			}
			packageInfo = packageManager.getPackageInfo(packageName, 0);

		} catch (Exception e) {
			packageInfo = null;
		}

		if (packageInfo != null) {
			return packageInfo.versionCode;
		} else {
			return -1;
		}
	}

	
	/**
	 * Returns the MD5 of the first signature's char string, or "" on any exception.
	 */
	private String getSignatureMd5(String packageName) {

		String resultString = "";

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			String string = packageInfo.signatures[0].toCharsString();
			// MD5签名
			String md5sing = MD5Coder.encodeToString(string);
			HFLogger.i("devlog", "signMD5:" + md5sing);
			resultString = md5sing;
		} catch (Exception e) {
			HFLogger.e(e.toString());
		}

		return resultString;

	}

	/**
	 * Returns "" before any load, and null for a package absent from the last load.
	 */
	private String getAppId(String packageName) {

		String appId = "";

		if (appIdByPackage == null) {
			return "";
		}

		appId = appIdByPackage.get(packageName);

		return appId;
	}

	/**
	 * Tells callers whether requestNotify has turned change events on.
	 */
	public boolean isNotifyPending() {
		return notifyPending;
	}

}
