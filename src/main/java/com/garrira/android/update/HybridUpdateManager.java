/*
 * Checks the server for app updates and manages the hybrid web modules that JVWebView loads.
 * initHybridResources unpacks the bundled hybrid.zip when needed, and saveModuleVersions then runs
 * on a background task, storing per-module version JSON in SharedPrefsHelper before calling
 * fetchModuleList. fetchModuleList requests the module list, and resolveModules merges it with the
 * stored records, deleting a module's directory whenever the server entry is chosen, then
 * publishes the result in GlobalApp.glModuleArray. lastUpdateCheckTime limits update checks, while
 * isThrottled and modulesLoaded limit module fetches; synchronized methods and network callbacks
 * share these fields.
 */
package com.garrira.android.update;

import android.content.Context;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.entity.AppUpdateResponse;
import com.garrira.android.exception.HybridInitException;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jv.framework.view.JVWebView;
import jv.util.FileUtility;
import jv.util.JVUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridUpdateManager
{
	/**
	 * Time of the last fetch that isThrottled let through; it starts at 0.
	 */
	private long lastActionTime;

	private final static String TAG = HybridUpdateManager.class.getName();
	private static HybridUpdateManager instance = null;
	private static Object lock = new Object();

	/**
	 * Created lazily while holding the class lock, so concurrent first calls get one instance.
	 */
	public static synchronized HybridUpdateManager getInstance()
	{
		if (instance == null)
		{
			instance = new HybridUpdateManager();
		}
		return instance;
	}

	private boolean updateAvailable = false;
	private AppUpdateResponse.AppUpdateInfo updateInfo = null;

	/**
	 * Set after a successful module list response; while true, fetchModuleList sends no request
	 * until reloadModules clears it.
	 */
	private boolean modulesLoaded;
	/**
	 * Counts failed module list responses; a retry follows each failure while the count is at most
	 * 5, so up to six retries follow the first request.
	 */
	private int retryCount;

	private HybridUpdateManager()
	{
		updateAvailable = false;
		updateInfo = null;
		lastUpdateCheckTime = 0;
	}

	public boolean isUpdateAvailable()
	{
		return updateAvailable;
	}

	public AppUpdateResponse.AppUpdateInfo getUpdateInfo()
	{
		return updateInfo;
	}

	public void setUpdateInfo(AppUpdateResponse.AppUpdateInfo mUpdateInfo)
	{
		this.updateInfo = mUpdateInfo;
	}


	/**
	 * Sent together with the app version name in the update check.
	 */
	public static String getSdkVersion()
	{
		return "2.7.0";
	}

	/** 本地 hybrid 资源地址,已弃用 */
	@Deprecated
	public static String getLocalHybridUrl()
	{
		return "file:///android_asset/hybrid";
	}

	public static String getMresUrl()
	{
		return "http://ms.portal.example/mres";
	}

	public static String getH5Url()
	{
		return "https://m.portal.example/m-h5";
	}
	
	public static String getLocalWebappUrl()
	{
		return "file:///android_asset/webapp";
	}
	
	// 上次检查升级的时间
	private long lastUpdateCheckTime=0;

	public void resetUpdateCheckTime()
	{
		this.lastUpdateCheckTime=0;
	}

	/**
	 * 检查是否有更新版本
	 */
	public synchronized void checkAppUpdate(final Context context, final UpdateCallback callback)
	{
		checkAppUpdate(context, callback, false);
	}

	public synchronized void checkAppUpdate(final Context context, final UpdateCallback callback, boolean forceCheck)
	{
		// A check runs on the first call, when forced, or after at least 60 whole minutes. For
		// example, 59 min 59 s divides down to 59, so the call is skipped and its callback is
		// never invoked.
		if (lastUpdateCheckTime == 0 || forceCheck || (System.currentTimeMillis() - lastUpdateCheckTime) / 1000  / 60 >= 60)
		{
			// The timestamp is set before the request, so calls that arrive while it is in flight
			// are skipped.
			lastUpdateCheckTime=System.currentTimeMillis();
			String version=DeviceUtils2.getVersionName(GlobalApp.getApp(), false);
			String sdkVersion=HybridUpdateManager.getSdkVersion();
			CommonApi.sendPair(version, sdkVersion,			new ResponseCallback()
			{
				@Override
				public void callback(String callId, String html, NetResponse response)
				{
					Logger.log(TAG, "status = " + response.getStatus() + ",html = " + html);
					// Cleared on every response, so a failed check also withdraws an earlier
					// positive result.
					updateAvailable = false;
					if (response.getStatusCode() != 200)
					{
						AnalyticsTracker.sendEvent("appupdate", "getUpdateInfoFail", response.getStatus(), null);
						// A failure resets the timestamp, so the next call checks again instead of
						// waiting an hour.
						lastUpdateCheckTime=0;
						if (callback != null)
							callback.onUpdateResult(null);
					}
					else
					{
						AppUpdateResponse appUpdateResponse = new AppUpdateResponse();
						appUpdateResponse.fillResponse(html);

						AppUpdateResponse.AppUpdateInfo appInfo = appUpdateResponse.getUpdateInfo();

						// Only a non-zero updateType sets the flag, but appInfo goes to the
						// callback whatever its type; the updateInfo field is not touched here.
						if (appInfo != null && appInfo.updateType != 0)
						{
							Logger.log(TAG, "=======app update=======");
							updateAvailable = true;
						}

						if (callback != null)
						{
							callback.onUpdateResult(appInfo);
						}
					}
				}
			});
		}
	}

	public interface UpdateCallback
	{
		public void onUpdateResult(AppUpdateResponse.AppUpdateInfo updateInfo);
	}

	/**
	 * 获取 hybrid 模块列表
	 */
	public synchronized void fetchModuleList(final Context context)
	{
		// A call within 800 ms of the last allowed one returns without a request, and this
		// includes the retry made from the callback when a failure arrives that quickly.
		if (!isThrottled(800))
		{
			if (!modulesLoaded)
			{
				CommonApi.requestWithId(getHybridBaseVersion(), new ResponseCallback()
				{
					@Override
					public void callback(String callId, String html, NetResponse netResponse)
					{

						if (netResponse.getStatusCode() == 200)
						{
							JSONObject json = JVUtility.STRING_TO_JSON_OBJECT(html);
							JSONArray jsonArray = json.optJSONArray("module");
							// staticUrl is stored globally before the modules are parsed, and
							// optString turns a missing value into an empty string.
							GlobalApp.glMRestStaticUrl = json.optString("staticUrl");

							ArrayList<JVWebView.Module> modules = new ArrayList<JVWebView.Module>();
							for (int i = 0; i < jsonArray.length(); i++)
							{
								try
								{
									// A JSONException from one entry skips only that entry; the
									// rest of the list is still built.
									JSONObject jsonObject = (JSONObject) jsonArray.get(i);
									JVWebView.Module module = new JVWebView.Module();
									module.name = jsonObject.optString("name");
									module.ver = jsonObject.optString("ver");
									module.webviewRequestType = jsonObject.optString("webviewRequestType");
									module.min_ver = jsonObject.optString("min_ver");
									modules.add(module);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}

							resolveModules(modules);
							// Set only on success, so a failed response leaves later calls free to
							// request again.
							modulesLoaded = true;
						}
						else
						{
							if (retryCount <= 5)
							{
								retryCount += 1;
								fetchModuleList(context);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Returns true when v is equal to or lower than the installed app version, comparing
	 * dot-separated integers from left to right. For example, against app "2.8.1", v "2.7.0" gives
	 * true at the second part and "3.0.0" gives false. Parts past v's length are ignored, and v
	 * must not have more parts than the app version.
	 */
	private boolean isVersionOlderThan(String v)
	{
		String v2=DeviceUtils2.getAppVersion();
		if(v.equals(v2))return true;
		
		String[] parts=v.split("\\.");
		String[] appParts=v2.split("\\.");
		for (int i = 0; i < parts.length; i++)
		{
			if(Integer.parseInt(parts[i])==Integer.parseInt(appParts[i]))continue;
			else 
				if(Integer.parseInt(parts[i])<Integer.parseInt(appParts[i]))return true;
				else return false;
		}
		return false;
	}
	
	/**
	 * For each server module with no stored record, the server entry is used and its local
	 * directory is removed. With a record, the stored entry is kept unless the app version has
	 * reached min_ver and the server ver is newer under isNewerBuildVersion; then the server entry
	 * replaces it and the directory is removed. Any exception while parsing or comparing drops
	 * that module from the list.
	 */
	private void resolveModules(ArrayList<JVWebView.Module> modules)
	{
		if (modules != null && modules.size()>0)
		{
			ArrayList<JVWebView.Module> list = new ArrayList<JVWebView.Module>();
			for(JVWebView.Module module:modules)
			{
				String moduleName = module.name;
				String moduleVer = module.ver;
				String minVer = module.min_ver;
				String jsonStr = SharedPrefsHelper.getInstance().getString2("module_" + moduleName);
				if (StringUtils.isNotEmpty(jsonStr))
				{
					JsonAdapter<JVWebView.Module> adapter = new Moshi.Builder().build().adapter(JVWebView.Module.class);
					try
					{
						JVWebView.Module module2= adapter.fromJson(jsonStr);
						if (isVersionOlderThan(minVer))
						{
							boolean needUpdate = isNewerBuildVersion(moduleVer, module2.ver);
							if (needUpdate)
							{
								list.add(module);
								removeModuleDir(moduleName);
							}
							else
							{
								list.add(module2);
							}
						}
						else
						{
							list.add(module2);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					list.add(module);
					removeModuleDir(moduleName);
				}
			}
			
			modules = list;
		}

		// A null or empty input skips the merge and is published as it is.
		GlobalApp.glModuleArray = modules;
		
	}

	private void removeModuleDir(String moduleName)
	{
		String webappBasePath = UrlBuilder.getHybridResourcePath(GlobalApp.getApp(), moduleName);
		FileUtility.removeOneDir(webappBasePath);
	}

	/**
	 * Clears the published list and the loaded flag so the next fetch runs again, though the 800
	 * ms throttle can still skip it.
	 */
	public void reloadModules(Context context)
	{
		GlobalApp.glModuleArray = null;
		modulesLoaded = false;
		fetchModuleList(context);
	}
	
	/**
	 * With isCopyFile false it only triggers fetchModuleList off the caller's thread. With true it
	 * first writes a default record for each directory under hybrid and then the combined version
	 * marker, both only if that directory exists; the module fetch follows in either case.
	 */
	private void saveModuleVersions(final Context context, final boolean isCopyFile)
	{
		AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask()
		{

			@Override
			public Object call()
			{
				boolean success = false;
				if (isCopyFile)
				{
					long startTime = System.currentTimeMillis();
					// Example: base "2.7.9" becomes "2_7_9_00", the underscore form that
					// isNewerBuildVersion compares.
					String baseVersionStr = getHybridBaseVersion().replaceAll("\\.", "_") + "_00";
					String hybridStorageBasePath = UrlBuilder.getAppResourcePath(context);
					File appResDir = new File(hybridStorageBasePath + File.separator + "hybrid");
					if (appResDir.exists())
					{
						for (File file : appResDir.listFiles())
						{
							if (file != null && file.isDirectory())
							{
								String modulePackageName = file.getName();
								SharedPrefsHelper.getInstance().saveString("module_" + modulePackageName, buildModuleJson(modulePackageName).toString());
							}
						}
						SharedPrefsHelper.getInstance().saveString("all_module_version", baseVersionStr);
						success = true;
					}
					long endTime = System.currentTimeMillis();
					Logger.log(TAG, "保存版本号成功：" + success + ", 耗时 " + (endTime - startTime) + " 毫秒");
				}
				HybridUpdateManager.getInstance().fetchModuleList(GlobalApp.getApp());
				return null;
			}

		}, null);
	}

	// 初始化资源
	public void initHybridResources(Context context) throws HybridInitException
	{
		// Unpacks hybrid.zip from assets, unless the unpacked directory exists and its recorded
		// version is not older than the built-in one. Throws HybridInitException if any step fails.
		Logger.log(TAG, "优化后开始");
		String hybridBasePath = UrlBuilder.getAppResourcePath(context);

		long startTime = System.currentTimeMillis();
		File storageFile = new File(hybridBasePath);
		File hybridResFile = new File(hybridBasePath + File.separator + "hybrid");
		String baseVersionStr = getHybridBaseVersion().replaceAll("\\.", "_") + "_00";
		String allModuleVersion = SharedPrefsHelper.getInstance().getString2("all_module_version");
		boolean success = false;
		
		// 已解压的资源存在且版本记录不低于内置版本时无需重新解压
		boolean needUpdate = true;
		if (hybridResFile.exists() && !StringUtils.isEmpty(allModuleVersion) && !isNewerBuildVersion(baseVersionStr, allModuleVersion))
			needUpdate = false;
		
		if (!needUpdate)
		{
			success = true;
			saveModuleVersions(context, false);
		}
		else
		{
			File uzipFile = null;
			try
			{
				// The marker is cleared first, so an unpack that is cut short is redone on the
				// next start: an empty marker keeps needUpdate true.
				SharedPrefsHelper.getInstance().saveString("all_module_version", "");
				
				if (storageFile.exists())
					storageFile.delete();
				storageFile.mkdirs();
				uzipFile = new File(hybridBasePath, "hybrid.zip");
				if (uzipFile.exists())
					uzipFile.delete();
				// An IOException from creating the directory or the zip target ends the chain with
				// success false.
				uzipFile.createNewFile();
				success = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				success = false;
			}
			long endTime = System.currentTimeMillis();
			Logger.log(TAG, "初始化成功：" + success + ", 耗时 " + (endTime - startTime) + " 毫秒");

			long startTime2 = System.currentTimeMillis();
			// Each later step runs only if every earlier one succeeded, so the first failure skips
			// the rest and the method throws at the end.
			if (success)
				// 拷贝 zip 文件
				success = FileUtility.copyAssetData(context, "hybrid.zip", hybridBasePath);
			long endTime2 = System.currentTimeMillis();
			Logger.log(TAG, "拷贝成功：" + success + ", 耗时 " + (endTime2 - startTime2) + " 毫秒");

			long startTime3 = System.currentTimeMillis();
			if (success)
				success = FileUtility.unzipFiles(uzipFile, hybridResFile.getAbsolutePath());
			long endTime3 = System.currentTimeMillis();
			Logger.log(TAG, "解压成功：" + success + ", 耗时 " + (endTime3 - startTime3) + " 毫秒");

			long startTime4 = System.currentTimeMillis();
			if (success)
				success = FileUtility.removeOneFile(uzipFile.getAbsolutePath());
			long endTime4 = System.currentTimeMillis();
			Logger.log(TAG, "删除zip成功：" + success + ", 耗时 " + (endTime4 - startTime4) + " 毫秒");
			
			if (success)
			{
				//拷贝成功
				saveModuleVersions(context, true);
			}
		}

		long endTotalTime = System.currentTimeMillis();
		Logger.log(TAG, "优化后结束, 共耗时 " + (endTotalTime - startTime) + " 毫秒");

		if (!success)
		{
			throw new HybridInitException("hybrid init fail, please reboot later!!!");
		}
	}

	/**
	 * 获取 web 端基础版本号，非三段式版本号时使用默认值
	 */
	private String getHybridBaseVersion()
	{
		String baseVersionStr = "2.7.9";
		String appVersion = DeviceUtils2.getAppVersion();
		if (StringUtils.isEmpty(appVersion))
		{
			appVersion = baseVersionStr;
		}
		if (appVersion.split("\\.").length == 3)
		{
			baseVersionStr = appVersion;
		}
		return baseVersionStr;
	}

	/**
	 * 生成默认的 module 配置
	 */
	private JSONObject buildModuleJson(String modulePackageName)
	{
		String baseVersionStr = getHybridBaseVersion();
		// ver takes the underscore build form, for example "3_1_0_00", while min_ver keeps the
		// dotted form that isVersionOlderThan reads; any JSON error returns null.
		String moduleVersionStr = baseVersionStr.replaceAll("\\.", "_") + "_00";
		JSONObject json = new JSONObject();
		try
		{
			json.put("name", modulePackageName);
			json.put("ver", moduleVersionStr);
			json.put("min_ver", baseVersionStr);
			json.put("webviewRequestType", "2");
		}
		catch (Exception e)
		{
			json = null;
		}
		return json;
	}

	/**
	 * Compares underscore-separated integers from left to right and returns true only when version
	 * is strictly higher. For example, "2_7_9_00" against "2_7_8_05" is true at the third part,
	 * while equal strings or an empty side give false. cachedVersion needs at least as many parts
	 * as version, and a non-numeric part throws NumberFormatException.
	 */
	private boolean isNewerBuildVersion(String version, String cachedVersion)
	{
		if (StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(cachedVersion))
		{
			String[] currentVersionNums = version.split("_");
			String[] cachedVersionNums = cachedVersion.split("_");
			for (int i = 0; i < currentVersionNums.length; i++)
			{
				String currentVersionNum = currentVersionNums[i];
				String cachedVersionNum = cachedVersionNums[i];
				if (Integer.parseInt(currentVersionNum) > Integer.parseInt(cachedVersionNum))
				{
					return true;
				}
				else if (Integer.parseInt(currentVersionNum) < Integer.parseInt(cachedVersionNum))
				{
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 检测请求是否被短时限制
	 */
	private boolean isThrottled(int thresholdMilliseconds)
	{
		long now = System.currentTimeMillis();
		long interval = now - lastActionTime;
		boolean isthrottled;
		// A non-positive interval, as after a clock change, is not throttled and moves the mark.
		// Only calls that pass update lastActionTime, so a burst is measured from its first
		// allowed call.
		if (interval > 0 && interval < thresholdMilliseconds)
		{
			isthrottled = true;
		}
		else
		{
			lastActionTime = now;
			isthrottled = false;
		}
		return isthrottled;
	}

	/**
	 * 检查升级并提示
	 */
	public void checkAndPromptUpdate()
	{
		// Forced check against the top activity: the dialog opens only for a non-zero updateType,
		// and a failed check shows nothing.
		checkAppUpdate(GlobalApp.topActivity, new HybridUpdateManager.UpdateCallback()
		{

			@Override
			public void onUpdateResult(AppUpdateResponse.AppUpdateInfo updateInfo)
			{
				if(updateInfo!=null&&updateInfo.updateType!=0){
					new UpdateDialog(GlobalApp.topActivity, updateInfo).startUpdate();
				}
			}
		},true);
	}
}
