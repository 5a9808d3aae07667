/*
 * Drives the silent download and install prompt for one target package, whose name is held in
 * PKG_NAME. requestDownloadConfig fetches a JSON config, caches it in shared preferences and then
 * calls scheduleInstallPrompt. On the main thread that either shows the install dialog, when a
 * valid APK is already on disk, or queues a download into the app's external files directory. When
 * the download succeeds, downloadListener copies the APK to the public Downloads directory and
 * shows the dialog. The cached config, the dialog show count and the request time and result live
 * in the "anyDoor_preferences" store and are shared by all these paths. cleanOldApks deletes the
 * leftover APKs once the package is installed.
 */
package com.pingan.anydoor.common.yzt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadListener;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTask;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTaskManager;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.ActivityStack;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.downloadApp.AppInstallDialog;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.ResourceUtils;
import com.pingan.anydoor.common.yzt.model.YztBody;
import com.pingan.anydoor.common.yzt.model.YztContent;
import com.pingan.anydoor.module.app.AppDownloadManager;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class YztDownloadManager {
	/**
	 * Value sent under the "command" request parameter so the generic config endpoint returns the
	 * silent-download config.
	 */
	private static final String SILENT_DOWNLOAD_COMMAND = "sdkSilentDownloadForApp";
	private static final String COMMAND = "command";
	private static final String TAG = "ADYztDownloadManager";
	/**
	 * Preference key under which the raw JSON of the last config with code "0" is stored;
	 * getSilentDownloadBody parses it on every call.
	 */
	private static final String SILENT_DOWNLOAD_CONFIG_KEY = "silentDownloadconfig" ;
	/**
	 * Stored as the number of the next showing, with -1 meaning no count is recorded; cleanOldApks
	 * resets it to -1 after an install.
	 */
	private static final String DOWNLOAD_SHOW_TIMES_KEY = "yztDownloadShowTimes"; // 下载弹框显示次数
	/**
	 * Target package name, used as the APK file-name prefix, as the package an archive must
	 * declare, and in tracking events.
	 */
	private String PKG_NAME = "com.pingan.yzt";

	// 下载完成APP监听
	private HFDownloadListener downloadListener = new HFDownloadListener() {
		// 下载进度变化
		public void onProgress(long downloadSize, long totalSize) {
		}

		// 下载失败
		public void onFailure(int statusCode, Map<String, List<String>> headerMap, Throwable throwable, File downloadFile) {
			// Removes the task registered under the configured download link.
			removeDownloadTask();
			HFLogger.e(TAG, downloadFile.getAbsolutePath() + " 下载失败！");
		}

		// 下载成功
		public void onSuccess(int statusCode, Map<String, List<String>> headerMap, File downloadFile) {
			// Read before the copy so the install prompt and the tracking event use the plugin
			// selected at completion time.
			PluginInfo plugin = PluginManager.getInstance().getSelectedPlugin();
			String srcApkPath = getPrivateApkPath();
			// The download writes to the private path, but the dialog installs from the public
			// path, so it is shown only if the copy there succeeded.
			if (copyApkFile(srcApkPath)) {
				showInstallDialog(plugin);
			}
			Map<String,String> map = new HashMap<String, String>();
			map.put("PkgName", PKG_NAME);
			map.put("Pluginid", plugin != null ? plugin.getPluginUid() : null);
			// Tracked even when the copy fails and no dialog appears.
			TalkingDataTracker.setTalkingData("静默下载",
					"成功下载app", map);
			HFLogger.i(TAG, downloadFile.getAbsolutePath() + " 下载成功！");
		}
	};

	private void retryInstallPrompt(PluginInfo plugin) {
		// Runs the same immediate, host-side flow as showInstallPromptNow; the plugin argument is
		// not passed on.
		scheduleInstallPrompt(null, 0);
	}

	private void showInstallDialog(PluginInfo plugin) {
		YztBody body = getSilentDownloadBody();
		if (body == null) {
			HFLogger.i(TAG, "YztBody == null");
			return;
		}
		// A plugin needs its own prompt flag, while the host uses the config's silent-installation
		// flag; a flag that is empty or "N" suppresses the dialog.
		if (plugin != null) {// 插件
			if (TextUtils.isEmpty(plugin.getIsPromptInstallation()) || "N".equals(plugin.getIsPromptInstallation())) {
				HFLogger.i(TAG, "插件不允许弹出提示");
				return;
			}
		} else {// 宿主
			if (TextUtils.isEmpty(getSilentDownloadBody().getIsSilentInstallation()) || "N".equals(getSilentDownloadBody().getIsSilentInstallation())) {
				HFLogger.i(TAG, "宿主不允许弹出");
				return;
			}
		}
		// Falls back to the SDK's own activity when the activity stack is empty, because the
		// dialog needs an Activity window.
		Activity topActvity = ActivityStack.getTopActivity();
		if (topActvity == null) {
			topActvity = PAAnydoor.getInstance().getActivity();
		}
		if (topActvity == null) {
			return;
		}
		// Reads -1 when there is no context or no stored count.
		int showTimes = PAAnydoor.getInstance().getContext() == null ? -1 : PAAnydoor.getInstance().getContext()
				.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getInt(DOWNLOAD_SHOW_TIMES_KEY, -1);

		// Prompt limit from the config, defaulting to 2 when the value is missing or not a number.
		int downTime = 2;
		try {
			downTime = Integer.parseInt(body.getDownloadNum());
		} catch (Exception e) {
		}
		// Example with a limit of 2: the first showing reads -1, becomes 1 and stores 2; the
		// second reads 2, which is not above 2, shows and stores 3; the third reads 3 and returns,
		// so the dialog appears twice.
		if(showTimes == -1){
			showTimes = 1;
		}else{
			if(showTimes > downTime){
				HFLogger.i(TAG, "installApp ==> 达到最大提示次数，不再提示" + downTime);
				return;
			}
		}

		// The installer is pointed at the public copy, which hasValidApk or copyApkFile have
		// placed in Downloads.
		String localApkPath = getPublicApkPath();
		if (localApkPath == null) {
			return;
		}

		// 弹出安装提示框
		AppInstallDialog installDialog = new AppInstallDialog(topActvity);
		String passwordStr = ResourceUtils.getResources()
				.getString(R.string.rym_apk_download_install_infop);
		String apkName = "一账通";
		String infoS = ResourceUtils.getResources()
				.getString(R.string.rym_apk_download_install_infoe);
		installDialog.setInfoText(passwordStr + apkName + infoS);
		installDialog.setInstalledClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用系统安装APP
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The new-task flag is needed because the activity is started from a non-Activity
				// context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(localApkPath)), "application/vnd.android.package-archive");
				Context context = PAAnydoor.getInstance().getContext();
				context.startActivity(intent);
				installDialog.dismiss();
			}
		});
		installDialog.setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				installDialog.dismiss();
			}
		});
		installDialog.show();
		// The count is written only after a dialog is actually shown, so early returns do not use
		// up prompts.
		showTimes++;
		PreferencesUtils.putInt(PAAnydoor.getInstance().getContext(), DOWNLOAD_SHOW_TIMES_KEY, showTimes);
		Map<String,String> map = new HashMap<String, String>();
		map.put("PkgName", PKG_NAME);
		map.put("Pluginid", plugin != null ? plugin.getPluginUid() : null);
		TalkingDataTracker.setTalkingData("静默下载",
				"触发安装app提示", map);
	}

	/**
	 * Returns at once if the package is installed; otherwise posts to the main looper so the
	 * dialog is built on the UI thread after delayMillis.
	 */
	public final void scheduleInstallPrompt(final PluginInfo plugin, int delayMillis) {
		if (isAppInstalled()) {
			HFLogger.i(TAG, "一账通已经安装");
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A usable APK is prompted for directly; otherwise a download is attempted, and
				// its listener shows the prompt later.
				if (hasValidApk()) {
					showInstallDialog(plugin);
				} else {
					downloadApk(plugin);
				}
			}
		}, delayMillis);
	};

	public final void showInstallPromptNow() {
		scheduleInstallPrompt(null, 0);
	}

	/**
	 * @Title: downloadApk
	 * @Description: 下载APP
	 */
	private void downloadApk(PluginInfo plugin) {
		// Each guard returns silently, in this order: config, link, private directory, free space,
		// permission flag, network, then Wi-Fi.
		YztBody body = getSilentDownloadBody();
		if (body == null) {
			HFLogger.i(TAG, "YztBody == null");
			return;
		}
		if (TextUtils.isEmpty(body.getDownloadLink())) {
			HFLogger.i(TAG, "YztBody == null");
			return;
		}

		File downloadDir = getPrivateDownloadDir();
		if(downloadDir == null || !downloadDir.exists()) {
			return;
		}
		StatFs statFs = new StatFs(downloadDir.getPath());
		long availableSize = 0L;
		// The long getters exist only from API 18; the older path casts to long before multiplying
		// so the byte count cannot overflow int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
		}else{
			availableSize = statFs.getAvailableBlocks() * (long)statFs.getBlockSize();
		}
		
		// Needs at least 10 MiB (10,485,760 bytes) free in the private directory.
		if(availableSize < 10 * 1024 * 1024){
			return;
		}
		
		if(plugin != null) {
			// A download flag that is empty or "N" (plugin) or empty or "0" (host) blocks the
			// download.
			if (TextUtils.isEmpty(plugin.getAutoDownload()) || "N".equals(plugin.getAutoDownload())) {
				HFLogger.i(TAG, "插件不允许下载");
				return;
			}
		} else {
			if (TextUtils.isEmpty(body.getIsSilentDownload()) || "0".equals(body.getIsSilentDownload())) {
				HFLogger.i(TAG, "app不允许下载");
				return;
			}
		}

		if("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))){
			HFLogger.i(TAG, "网络不可用");
			return;
		}
		
		if(plugin != null) {
			// A flag of "1" means Wi-Fi only; any other value that passed the checks above allows
			// any available network.
			if("1".equals(plugin.getAutoDownload()) && !"WIFI".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
				return;
			}
		} else {
			if("1".equals(body.getIsSilentDownload()) && !"WIFI".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
				return;
			}
		}
		
		HFDownloadTaskManager manager = HFDownloadTaskManager.getInstance();
		String downloadUrl = body.getDownloadLink();
		String apkLocalPath = getPrivateApkPath();
		if (apkLocalPath == null) {
			HFLogger.i(TAG, "downloadYztApp ==> apkLocalPath == null");
			return;
		}
		String apkLocalTempPath = apkLocalPath + "_tmp";
		// The task id is the hash of the temp path, so repeated calls while a task for this path
		// exists add nothing.
		String taskId = String.valueOf(apkLocalTempPath.hashCode());
		if (!manager.containsTask(taskId)) {
			try {
				// For https links, a leftover temp file is deleted before a new task starts.
				if ("https".equals(Uri.parse(downloadUrl).getScheme())) {
					// https 下载先删除临时文件
					File appFile = new File(apkLocalTempPath);
					if (appFile.exists()) {
						appFile.delete();
					}
				}
				HFDownloadTask task = new HFDownloadTask(taskId, downloadUrl, getPrivateApkPath(), downloadListener);
				manager.addDownloadTask(task);
			} catch (Exception e) {
				HFLogger.e(TAG, "downloadYztApp ==> " + e.toString());
			}
		}
	}

	/**
	 * @Title: cleanOldApks
	 * @Description: 删除旧包
	 */
	public final void cleanOldApks(final String pkgName, boolean isNotify) {
		// Only the target package's APKs are cleaned.
		if (!pkgName.equals(PKG_NAME)) {
			HFLogger.i(TAG, "非一账通");
			return;
		}
		// Runs on a background thread so file deletion stays off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File downloadDir = getPublicDownloadDir();
				if (downloadDir != null && downloadDir.exists()) {
					// Deletes every regular file whose name starts with the package name, which
					// covers the "_0.apk" copy and any "_tmp" file.
					PkgNameFilter filter = new PkgNameFilter(PKG_NAME);
					for (File file : downloadDir.listFiles(filter)) {
						if (file.isFile()) {
							file.delete();
						}
					}
					// The private directory is cleaned only inside the branch where the public
					// Downloads directory exists.
					File privDownloadDir = getPrivateDownloadDir();
					if (privDownloadDir != null && privDownloadDir.exists()) {
						PkgNameFilter privFilter = new PkgNameFilter(PKG_NAME);
						for (File file : privDownloadDir.listFiles(privFilter)) {
							if (file.isFile()) {
								file.delete();
							}
						}
						// Only an install notification tracks the install and resets the show
						// count, so a later copy of the APK can prompt again from the first
						// showing.
						if (isNotify) {
							PluginInfo plugin = PluginManager.getInstance().getSelectedPlugin();
							Map<String,String> map = new HashMap<String, String>();
							map.put("PkgName", PKG_NAME);
							map.put("Pluginid", plugin != null ? plugin.getPluginUid() : null);
							TalkingDataTracker.setTalkingData("静默下载",
									"成功安装app", map);
							PreferencesUtils.putInt(PAAnydoor.getInstance().getContext(), DOWNLOAD_SHOW_TIMES_KEY, -1);
						}
					}
				};
			}
		}).start();
	}

	private YztDownloadManager() {
	}

	/**
	 * Holder class: the JVM creates INSTANCE lazily and once, on the first getInstance call.
	 */
	private static final class SingletonHolder {
		private static final YztDownloadManager INSTANCE = new YztDownloadManager();
	}

	public static final YztDownloadManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Entry point for a package-install event; the package check inside cleanOldApks ignores other
	 * packages.
	 */
	public final void onAppInstalled(final String pkgName) {
		cleanOldApks(pkgName, true);
	};

	/**
	 * @Title: requestDownloadConfig
	 * @Description: 请求APP下载配置
	 */
	public final void requestDownloadConfig() {
		// Does nothing without a network, not even the cached-config prompt.
		if("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))){
			return;
		}
		long currentTime = System.currentTimeMillis();
		Context context = PAAnydoor.getInstance().getContext();
		long lastRequestTime = context == null ? 0 : context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
				.getLong("request_silent_download_config_time", 0);
		// The absolute value keeps the throttle working if the clock moves backwards.
		long timediff = Math.abs(currentTime - lastRequestTime);
		
		Context context2 = PAAnydoor.getInstance().getContext();
		boolean lastRequestResult = context2 == null ? false : context2.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
				.getBoolean("request_silent_download_config_result", false);
		// After a failure the request may repeat after 60,000 ms; after a success only after
		// 43,200,000 ms (12 hours); otherwise the cached config drives the prompt.
		if (((!lastRequestResult && timediff > 1000 * 60) || (lastRequestResult && timediff > 1000 * 60 * 60 * 12))) {
			HFRequestParam param = AnydoorDbHelper.InitialConfigTable.buildRequestParam(PAAnydoor.getInstance().getAnydoorInfo());
			param.addParams(COMMAND, SILENT_DOWNLOAD_COMMAND);
			String url = ADConfigManager.getInstance().getConfigUrl("URL_GENERICCFG");
			HttpCallback callback = new HttpCallback() {
				@Override
				public void onSuccess(final String model) {
					try {
						YztContent content = HFJson.parse(model, YztContent.class);
						if ("0".equals(content.getCode())) {
							Context context = PAAnydoor.getInstance().getContext();
							String oldConfig = (context == null ? "" : context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
									.getString(SILENT_DOWNLOAD_CONFIG_KEY, ""));
							// Runs before the new model is saved, so getSilentDownloadBody still
							// returns the old body; if the link changed or became empty, APKs from
							// the old link are deleted.
							if(!TextUtils.isEmpty(oldConfig) && model.hashCode() != oldConfig.hashCode()){
								YztBody body = content.getBody();
								if(TextUtils.isEmpty(body.getDownloadLink()) || !body.getDownloadLink().equals(getSilentDownloadBody().getDownloadLink())){
									if(hasValidApk()){
										cleanOldApks(PKG_NAME, false);
									}
								}
							}
							// Success time and flag are stored only when the code is "0", and the
							// prompt is then rescheduled with the new config.
							PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), SILENT_DOWNLOAD_CONFIG_KEY, model);
							PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(),
									"request_silent_download_config_result", true);
							PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(),
									"request_silent_download_config_time", System.currentTimeMillis());
							scheduleInstallPrompt(null, 0);
						}
					} catch (Exception e) {
						HFLogger.e(TAG, "" + e.toString());
					}
					HFLogger.i(TAG, "getAppDownloadConfig ==> success " + model);
				}

				@Override
				public void onFailure(Throwable t, String errorMsg) {
					Context context = PAAnydoor.getInstance().getContext();
					boolean result = context == null ? false : context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
							.getBoolean("request_silent_download_config_result", false);
					// Only the time is updated, so the last stored result still picks the retry
					// interval.
					PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(),
							"request_silent_download_config_time", System.currentTimeMillis());
					HFLogger.e(TAG, "getAppDownloadConfig ==> fail " + t.toString());
				}
			};
			HttpClient2.getInstance().request(url, param, callback);
		}else{
			scheduleInstallPrompt(null, 0);
		}
	}

	/**
	 * @return boolean
	 * @Title: isAppInstalled
	 * @Description: 判断APP是否已安装
	 */
	private boolean isAppInstalled() {
		PackageInfo info = null;
		try {
			// getPackageInfo throws for a package that is not installed; the catch turns that into
			// false.
			info = PAAnydoor.getInstance().getContext().getPackageManager().getPackageInfo(PKG_NAME, 0);
		} catch (Exception e) {
			HFLogger.i(TAG, "isAppInstalled ==>" + e);
		}
		return info != null;
	}

	/**
	 * Returns null when external storage is not mounted; creates the directory if it is missing.
	 */
	private static File getPublicDownloadDir() {
		File downloadDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (downloadDir != null && !downloadDir.exists()) {
				downloadDir.mkdir();
			}
		}
		return downloadDir;
	}

	/**
	 * App-specific external directory "DOWNLOAD_APK", where downloads are written; null when
	 * storage is not mounted.
	 */
	private static File getPrivateDownloadDir() {
		File downloadDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Context context = PAAnydoor.getInstance().getContext();
			downloadDir = context.getExternalFilesDir("DOWNLOAD_APK");
			if (downloadDir != null && !downloadDir.exists()) {
				downloadDir.mkdir();
			}
		}
		return downloadDir;
	}

	/**
	 * Same free-space calculation as in downloadApk, including the cast to long before multiplying
	 * on old APIs.
	 */
	private static long getAvailableSize(File dir) {
		StatFs statFs = new StatFs(dir.getPath());
		long availableSize = 0L;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
		}else{
			availableSize = statFs.getAvailableBlocks() * (long)statFs.getBlockSize();
		}
		return availableSize;
	}

	/**
	 * Public and private copies share the file name "<package>_0.apk"; null when the directory is
	 * unavailable.
	 */
	private String getPublicApkPath() {
		File downloadDir = getPublicDownloadDir();
		if (downloadDir != null && downloadDir.exists()) {
			return downloadDir.getAbsolutePath() + File.separator + PKG_NAME + "_0.apk";
		}
		return null;
	}

	private String getPrivateApkPath() {
		File downloadDir = getPrivateDownloadDir();
		if (downloadDir != null && downloadDir.exists()) {
			return downloadDir.getAbsolutePath() + File.separator + PKG_NAME + "_0.apk";
		}
		return null;
	}

	/**
	 * @return YztBody
	 * @Title: getSilentDownloadBody
	 * @Description: 获取body对象
	 */
	private static YztBody getSilentDownloadBody() {
		// Any failure reading or parsing the cached config is logged and yields null, which
		// callers treat as "no config".
		YztBody body = null;
		String config = null;
		try {
			Context context = PAAnydoor.getInstance().getContext();
			config = context == null ? "" : context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
					.getString(SILENT_DOWNLOAD_CONFIG_KEY, null);
			body = HFJson.parse(config, YztContent.class).getBody();
		} catch (Exception e) {
			HFLogger.e(TAG, "获取body失败，" + e.toString());
		}
		return body;
	}

	/**
	 * @return boolean
	 * @Title: hasValidApk
	 * @Description: 是否有可用的APP安装包
	 */
	public final boolean hasValidApk() {
		// Checks in order: the public copy; else the private download, copied to public; else the
		// general app downloader's file, copied to public. A public file that exists but is
		// invalid gives false without checking the others.
		boolean hasValid = false;
		String publicPath = getPublicApkPath();
		if (publicPath == null) {
		} else {
			File publicFile = new File(publicPath);
			if (publicFile.exists()) {
				if (isApkValid(publicPath)) {
					hasValid = true;
				}
			} else {
				String privPath = getPrivateApkPath();
				if (privPath == null) {
				} else {
					File privFile = new File(privPath);
					if (privFile.exists()) {
						if (isApkValid(privPath) && copyApkFile(privPath)) {
							hasValid = true;
						}
					} else {
						AppDownloadManager appDownloadManager = AppDownloadManager.getInstance();
						String appDownloadPath = appDownloadManager.getApkPath(PKG_NAME);
						File appDownloadFile = new File(appDownloadPath);
						if (appDownloadFile.exists() && isApkValid(appDownloadPath) && copyApkFile(appDownloadPath)) {
							hasValid = true;
						}
					}
				}
			}
		}
		return hasValid;
	} 

	/**
	 * Copies the source APK to the public path unless a valid APK is already there; returns false
	 * if the public directory is unavailable or the copy throws.
	 */
	public final boolean copyApkFile(String srcApkPath) {
		boolean isSucceed = false;
		InputStream inStream = null;
		FileOutputStream fs = null;
		String apkLocalPath = getPublicApkPath();
		if (apkLocalPath != null) {
			if(!isApkValid(apkLocalPath)){
				try {
					inStream = new FileInputStream(new File(srcApkPath));
					fs = new FileOutputStream(new File(apkLocalPath));
					byte[] buffer = new byte[1024];
					int byteRead = 0;
					// read returns -1 at end of stream, which ends the loop.
					while ((byteRead = inStream.read(buffer)) > 0) {
						fs.write(buffer, 0, byteRead);
					}
					isSucceed = true;
				} catch (Exception e) {
					HFLogger.i(TAG, e.toString());
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (Exception ex) {
							HFLogger.e("IOUtils", ex.toString());
						}
					}
					if(fs != null) {
						try {
							fs.close();
						} catch (Exception ex) {
							HFLogger.e("IOUtils", ex.toString());
						}
					}
				}
			}else{
				isSucceed = true;
			}
		}
		return isSucceed;
	}

	/**
	 * Parses the archive with PackageManager and accepts it only if it declares the target
	 * package, so a partial or foreign file is rejected.
	 */
	private boolean isApkValid(String apkPath) {
		PackageInfo info = null;
		try {
			info = PAAnydoor.getInstance().getContext().getPackageManager()
					.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			HFLogger.i(TAG, "isApkAvailable ==>" + e);
		}
		return info != null && PKG_NAME.equals(info.packageName);
	}

	/**
	 * Removes by the download URL rather than the temp-path id used in downloadApk.
	 */
	public final void removeDownloadTask() {
		YztBody body = getSilentDownloadBody();
		if (body == null) {
			HFLogger.i(TAG, "YztBody == null");
			return;
		}
		String downloadUrl = body.getDownloadLink();
		HFDownloadTaskManager.getInstance().removeTask(downloadUrl);
	}

	/**
	 * When the package is neither installed nor available as a valid APK, and a network and queued
	 * tasks exist, it stops the manager, drops the configured task and starts downloadApk again.
	 */
	public final void refreshDownloadTask(){
		if (isAppInstalled() || hasValidApk()) {
			HFLogger.i(TAG, "网络检查::一账通已经下载或安装");
		} else {
			LinkedList<HFDownloadTask> taskList =  HFDownloadTaskManager.getInstance().getTaskList();
			HFLogger.i(TAG, "taskList : " + taskList.size());
			if(CommonTools.isNetworkAvailable(PAAnydoor.getInstance().getContext()) && taskList.size() > 0){
				HFDownloadTaskManager.getInstance().stop();
				YztBody body = getSilentDownloadBody();
				if (body == null) {
					HFLogger.i(TAG, "YztBody == null");
				}else{
					String downloadUrl = body.getDownloadLink();
					HFDownloadTaskManager.getInstance().removeTask(downloadUrl);
				}
				PluginInfo plugin = PluginManager.getInstance().getSelectedPlugin();
				downloadApk(plugin);				
			}
		}
	}

	/**
	 * Matches file names by prefix only, whatever the directory.
	 */
	private class PkgNameFilter implements FilenameFilter {
		private String pkgname;

		public PkgNameFilter(String pkgname) {
			this.pkgname = pkgname;
		}

		@Override
		public boolean accept(File dir, String filename) {
			if (filename.startsWith(pkgname)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
