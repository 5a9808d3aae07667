/*
 * Manages APK downloads through the system DownloadManager, and installs or launches the apps.
 * startDownload cancels any earlier task for the same app whose id is kept in preferences, then
 * enqueues a new one that writes "<pkg>.apk.tmp" under a per-host subdirectory, and adds the
 * AppInfo to downloadList. After registerDownloadObserver, each change to the downloads provider
 * makes DownloadObserver query every tracked task, and progress, success and failure go out as
 * EventBus events 45, 46 and 47. A finished temp file is checked as an APK and renamed to the
 * ".apk" path that installApk opens. launchAppWithUri starts another app, optionally with a data
 * URI that has its url and extra parts encoded and encrypted login details appended. One lazily
 * created instance is shared, and its constructor needs PAAnydoor to already hold app info.
 */
package com.pingan.anydoor.module.app;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnonia.hyperion.core.hfendecrypt.AESCoder;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.FileManager;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.uikit.UiKit;
import com.pingan.anydoor.module.app.model.AppInfo;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.pcenter.PersonalCenterManager;
import com.pingan.anydoor.module.plugin.PAAnydoorPlugin;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *下载器 
 */
public final class AppDownloadManager
{
	private static final String TAG = "AnyDoorDownloadManager";

	/**
	 * Tasks currently tracked: an entry is added after a successful enqueue and removed on
	 * success, on failure, or when its row is no longer found; the observer polls each entry.
	 */
	private ArrayList<AppInfo> downloadList;
	/**
	 * Stays null if PAAnydoor had no context when the singleton was built.
	 */
	private DownloadManager downloadManager;
	/**
	 * Created on first query and reused; its id filter is reset before every query.
	 */
	private DownloadManager.Query downloadQuery;
	private DownloadObserver downloadObserver;
	
	/**
	 * Relative path "/Download/<suffix>", shared by the public download directory, the temp file
	 * name, the final apk path and the cleanup directory.
	 */
	private String downloadSubDir = null;

	private AppDownloadManager()
	{
		// Example: appId "abc_123" gives "/Download/123"; with no underscore, lastIndexOf returns
		// -1 and the whole id is used. A null appId would throw here, so app info must be set
		// before the first getInstance call.
		String appId = PAAnydoor.getInstance().getAnydoorInfo().appId;
		downloadSubDir = "/Download/" + appId.substring(appId.lastIndexOf("_") + 1);

		downloadList = new ArrayList<>();
		Context context = PAAnydoor.getInstance().getContext();
		if (context != null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		// Created here but only receives changes after registerDownloadObserver.
		downloadObserver = new DownloadObserver(this);
	}

	/**
	 * Opens the package installer on the file from getApkPath. NEW_TASK lets the intent start from
	 * a context that is not an Activity. Any exception is logged and shown as a long toast that
	 * asks the user to delete the package and download again.
	 */
	public final void installApk(final String packageName)
	{
		try
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(getApkPath(packageName))), "application/vnd.android.package-archive");
			if(PAAnydoor.getInstance().getContext() !=null) {
				PAAnydoor.getInstance().getContext().startActivity(intent);
			}
		}
		catch (Exception e)
		{
			HFLogger.e("AnyDoorDownloadManager", "安装失败" + e.toString());
			// 安装APP失败，请重新下载
			Toast.makeText(PAAnydoor.getInstance().getContext(), "安装出现异常，请删除安装包重新下载", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing when there is no context or when the package has no launch intent, for example
	 * because it is not installed.
	 */
	public final void launchApp(final String packageName)
	{
		Intent intent = null;
		if(PAAnydoor.getInstance().getContext() != null && PAAnydoor.getInstance().getContext().getPackageManager() != null) {
			intent = PAAnydoor.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(packageName);
		}
		if (intent != null) {
			PAAnydoor.getInstance().getContext().startActivity(intent);
		}
	}
	
	/**
	 * 启动APP，并传递Data
	 * @param packageName  包名
	 * @param data  数据
	 */
	public final void launchAppWithUri(final String packageName, final String data, String actionName, String bundleData)
	{
		// Without a context or package name nothing is launched. With an empty actionName, the
		// package's launch intent is used. Otherwise an explicit component whose class name is
		// actionName is started, so that class has to be exposed by the target app.
		if (PAAnydoor.getInstance().getContext() == null || packageName == null) {
			return;
		}
		
		Intent intent = null;
		if (TextUtils.isEmpty(actionName)) {
			if(PAAnydoor.getInstance().getContext().getPackageManager() != null) {
				intent = PAAnydoor.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(packageName);
			}
		} else {
			// 需要插拔化暴露对应的组件
			intent = new Intent();
			ComponentName component = new ComponentName(packageName, actionName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(component);
		}
		if (!TextUtils.isEmpty(data)) {
			StringBuffer sbfUrl = new StringBuffer();
			String[] substr_data = data.split("&url=");
			if (substr_data != null && substr_data.length > 1 && substr_data[1].contains("&extra=")) {
				// A limit of -1 keeps a trailing empty part, so "u&extra=" splits into ["u", ""]
				// and index 1 always exists.
				String[] urlAndExtra = substr_data[1].split("&extra=", -1);
				sbfUrl.append(substr_data[0]).append("&url=").append(URLEncoder.encode(urlAndExtra[0]))
						.append("&extra=").append(URLEncoder.encode(urlAndExtra[1]));
			} else if (substr_data != null && substr_data.length > 1){
				sbfUrl.append(substr_data[0]).append("&url=").append(URLEncoder.encode(substr_data[1]));
			}
			HFLogger.i("AnydoorDownloadManager", sbfUrl.toString());
			LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
			// Stays empty when there is no personal data, and is still sent in the JSON that way.
			String clientNo = "";
			if (PersonalCenterManager.getInstance().getPersonalData() != null) {
				clientNo = PersonalCenterManager.getInstance().getPersonalData().getClientNo(); 
			}
			// Login details are appended only for a logged-in user with a non-empty SSO ticket;
			// otherwise the URI carries just the rebuilt data.
			if (loginInfo != null) {
				if (!TextUtils.isEmpty(loginInfo.mamcSsoTicket)) {
					// Returns a map with the "timestamp" and "SHA1Value" keys read below, derived
					// from the ticket and the login key.
					HashMap<String, String> objMap = PAAnydoorLogin.getInstance().getSSOSHA1(loginInfo.mamcSsoTicket, loginInfo.key);
					String timestamp = objMap.get("timestamp");//时间戳
					String ssosha1 = objMap.get("SHA1Value");//生成的ssoSHA1串
					JSONObject object = new JSONObject();
					try {
						object.put("ssoTicket", loginInfo.mamcSsoTicket);
						object.put("signature", ssosha1);
						object.put("timestamp", timestamp);
						object.put("clientNo", clientNo);
						object.put("mamcId", loginInfo.mamcID);
					} catch (JSONException e) {
						HFLogger.e(TAG, e.toString());
					}
					// The JSON is AES-encrypted with the configured key, then Base64-encoded, so
					// the target app gets one opaque query parameter.
					sbfUrl.append("&loginInfo=").append(CommonTools.base64Encode(AESCoder.encrypt(object.toString(), ADConfigManager.getInstance().getConfig("yztkey"))));
				}
			}
			// When no intent could be built, the assembled URI is dropped along with the launch.
			if (intent != null) {
				intent.setData(Uri.parse(sbfUrl.toString()));
			}
		}
		if (!TextUtils.isEmpty(bundleData) && intent != null) {
			Bundle extras = new Bundle();
			// The extra's key comes from the plugin module, so the receiving app must read the
			// same key.
			extras.putString(PAAnydoorPlugin.getInstance().mBundlePars, bundleData);
			intent.putExtras(extras);
		}
		if (intent != null)
		{
			// Only this one package also gets MULTIPLE_TASK, so it starts in a separate task
			// instead of bringing an existing one forward.
			if ("com.pingan.yzt".equals(packageName)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			}
			HFLogger.d("AnyDownloadManager", "启动App:" + packageName + "  uri:" + data);
			PAAnydoor.getInstance().getContext().startActivity(intent);
		}
	}

	/**
	 * 开始下载
	 * @param info
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public final void startDownload(AppInfo info)
	{
		// A null info is ignored. Below Gingerbread nothing happens, and no failure event is sent
		// either.
		if (info == null)
			return;

		HFLogger.i(TAG, "start download " + info.appName);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// APP下载目录
			Environment.getExternalStoragePublicDirectory(downloadSubDir).mkdirs();

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.androidUrl));
			// The id of the app's last enqueued task, stored under "<appId>_downloadId"; -1 means
			// none is recorded.
			long id = PreferencesUtils.getLong3(PAAnydoor.getInstance().getContext(), info.appId + "_downloadId");
			// The earlier task for this app is removed first, so two system downloads never write
			// the same temp file. If removal throws, the failure is reported and the stored id
			// cleared, but enqueueing still goes ahead.
			if (id != -1)
			{
				try
				{
					if(downloadManager !=null) {
						downloadManager.remove(id);
					}
				}
				catch (Exception e)
				{
					HFLogger.e(TAG, e);
					handleDownloadFailure(info);
					PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), info.appId + "_downloadId", -1L);
				}
			}
			
			// 临时文件路径
			final String strSaveTmpPath = getApkPath(info.androidPkg) + ".tmp";
			// 删除已存在的临时文件
			try {
				File tempFile = new File(strSaveTmpPath);
				if (tempFile.isFile() && tempFile.exists()) {
					tempFile.delete();
				}
			} catch (Exception e) {
				HFLogger.e(TAG, e.toString());
			}

			// dirType - 下载目录, param2 - 下载文件名
			try {
				// The download goes to a ".apk.tmp" name so a partial file never sits at the final
				// .apk path; queryDownloadStatus renames it once it is valid.
				request.setDestinationInExternalPublicDir(downloadSubDir, info.androidPkg + ".apk.tmp");
			} catch (Exception e) {
				info.errMsg = "无法创建存储目录";
				handleDownloadFailure(info);
				return;
			}
			request.setDescription(info.appName);
			request.setVisibleInDownloadsUi(true);

			// From Ice Cream Sandwich on, the notification is hidden, except on devices whose
			// Build.DEVICE contains "HM"; those devices and older platforms show the running
			// notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !Build.DEVICE.contains("HM")) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			} else {
				request.setShowRunningNotification(true);
			}

			request.setMimeType("application/cn.trinea.download.file");

			try {
				// If enqueue throws, for example when downloadManager is null, the generic error
				// text is set and the failure path runs.
				long downloadId = downloadManager.enqueue(request);
				if (Build.DEVICE.contains("HM")) {
					// On "HM" devices, an enqueue that returns the same id as the task just
					// removed is treated as stale: that id is removed again, the info is dropped
					// from the list, and the whole start runs again recursively.
					if (downloadId == id) {
						if (id != -1){
							downloadManager.remove(id);
						}
						if (downloadList != null) {
							downloadList.remove(info);
						}
						startDownload(info);
					} else {
						info.downloadid = downloadId;
						downloadList.add(info);
						info.errMsg = "";
						PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), info.appId + "_downloadId", downloadId);
					}
				} else {
					// Records the new task on the info, in the tracking list, and in preferences
					// so that a later start or pause can cancel it. errMsg is cleared so older
					// text does not reach the next failure toast.
					info.downloadid = downloadId;
					downloadList.add(info);
					info.errMsg = "";
					PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), info.appId + "_downloadId", downloadId);
				}
			} catch (Exception e) {
				HFLogger.e(TAG, e);
				info.errMsg = JarResources.getResources().getString(R.string.rym_Download_unnomally);
				handleDownloadFailure(info);
			}
		}
	}
	
	/**
	 * Recursively deletes every file whose name contains "apk.tmp" under the download directory,
	 * then forgets all tracked tasks. The system tasks themselves are not removed here.
	 */
	public final void clearDownloads()
	{
		String downloadDirPath = getDownloadDirPath(PAAnydoor.getInstance().getContext());
		if (!TextUtils.isEmpty(downloadDirPath)) {
			deleteApkTmpFiles(new File(downloadDirPath).listFiles());
		}
		clearDownloadList();
	}
	
	/**
	 * Same file cleanup as clearDownloads, but the tracking list is kept.
	 */
	private void deleteTempDownloads()
	{
		String downloadDirPath = getDownloadDirPath(PAAnydoor.getInstance().getContext());
		if (!TextUtils.isEmpty(downloadDirPath)) {
			deleteApkTmpFiles(new File(downloadDirPath).listFiles());
		}
	}
	
	public final boolean isFileExists(String path) {
		return path != null && new java.io.File(path).exists();
	}

	/**
	 * Returns false when PackageManager cannot parse the file as a package, or when anything
	 * throws, for example because there is no context.
	 */
	public final boolean isValidApkArchive(String apkPath) {
		boolean result = true;
		try {
			PackageInfo packageInfo = PAAnydoor.getInstance().getContext()
					.getPackageManager()
					.getPackageArchiveInfo(apkPath,
							PackageManager.GET_ACTIVITIES);
			if (packageInfo == null) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 下载错误后的处理
	 * @param info
	 */
	private void handleDownloadFailure(final AppInfo info)
	{
		// Without a context or info, nothing is done. The toast runs on the UI thread and shows
		// errMsg, or, when that is empty, the app name followed by the generic error text.
		if (PAAnydoor.getInstance().getContext() == null || info == null)
			return;

        // UI处理
		final String errorText = JarResources.getResources().getString(R.string.rym_Download_unnomally);
		UiKit.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PAAnydoor.getInstance().getContext(), TextUtils.isEmpty(info.errMsg) ? info.appName + errorText : info.errMsg, Toast.LENGTH_SHORT).show();
			}
		});

		// 移除下载任务并发送消息
		if (info.downloadid != -1) {
			// The system task is removed before the id is reset to -1, so a later query cannot
			// find the row and the task cannot be removed twice.
			downloadManager.remove(info.downloadid);
		}
		info.downloadid = -1;
		if(downloadList !=null) {
			downloadList.remove(info);
		}
		// Event 47 is the one posted on every failure path in this class.
		EventBus.getDefault().post(new BusEvent(47, info));
	}

	/**
	 * 查询下载进度
	 * @param info
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void queryDownloadStatus(AppInfo info)
	{
		// Reads this task's row and acts on its status. No row, such as for id -1, drops the task
		// without any event. Pending only logs, running posts progress, and success or failure
		// finishes the task.
		if (info == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			return;

		if (downloadQuery == null) {
			downloadQuery = new DownloadManager.Query();
		}
		downloadQuery.setFilterById(info.downloadid);

		if(downloadManager !=null) {
			Cursor cursor = downloadManager.query(downloadQuery);

			if (cursor != null && cursor.moveToFirst()) {
				final int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				final int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
				final int columnTitle = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
				final int columnTotalBytes = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				final int columnBytesSoFar = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

				final String title = cursor.getString(columnTitle);
				final int size = cursor.getInt(columnTotalBytes);
				final int downloaded = cursor.getInt(columnBytesSoFar);

				StringBuilder sb = new StringBuilder();
				sb.append(title).append("\n");
				sb.append("Downloaded ").append(downloaded).append(" / ").append(size);
				final int reason = cursor.getInt(columnReason);
				HFLogger.d(TAG, sb.toString());
				switch (cursor.getInt(columnIndex)) {
					// On devices other than "HM", a pause counts as a failure, but only when a
					// task id is stored for the app. The finally block makes the error message and
					// the failure handling run even if remove throws.
					case DownloadManager.STATUS_PAUSED: {
						HFLogger.i(TAG, "STATUS_PAUSED");
						if (Build.DEVICE.contains("HM")) {
							break;
						}

						long id = PreferencesUtils.getLong3(PAAnydoor.getInstance().getContext(), info.appId + "_downloadId");
						if (id != -1) {
							try {
								downloadManager.remove(id);
							} catch (Exception e) {
								HFLogger.e(TAG, e.toString());
								PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), info.appId + "_downloadId",
										-1L);
							} finally {
								applyErrorMessage(info, reason);
								handleDownloadFailure(info);
							}
						}
						break;
					}
					case DownloadManager.STATUS_PENDING: {
						HFLogger.i(TAG, "STATUS_PENDING");
						break;
					}
					case DownloadManager.STATUS_RUNNING: {
						HFLogger.i(TAG, "下载中");
						// Percentage from bytes. Example: 512 of 2048 bytes gives (int)(51200f /
						// 2048) = 25.
						int progress = (int) (downloaded * 100f / size);
						HFLogger.i(TAG,info.appName + "下载字节：" + downloaded +"\n" +"下载进度：" + progress);
						EventBus.getDefault().post(new BusEvent(45, info, progress));
						break;
					}
					case DownloadManager.STATUS_SUCCESSFUL: {
						// Success counts only if the temp file parses as an APK and the rename to
						// the final path works. Any existing .apk is deleted first, so the rename
						// can take its place.
						String apkPath = getApkPath(info.androidPkg);
						String strSaveTmpPath = apkPath + ".tmp";
						boolean bResult = false;
						if (isValidApkArchive(strSaveTmpPath)) {
							File fileTmp = new File(strSaveTmpPath);
							final File file = new File(apkPath);
							// 删除原目录文件
							if (file.exists()) {
								file.delete();
							}
							bResult = fileTmp.renameTo(file);
						}
						if (bResult) {
							// Stores the MD5 of the final file under "<pkg>md5", keyed by package
							// name rather than appId.
							PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), info.androidPkg + "md5",
									FileManager.getMD5(new File(apkPath)));
							HFLogger.i(TAG, "下载完成");

							Map<String, String> params_os = new HashMap<String, String>();
							params_os.put("Pluginid", info.appId);

							TalkingDataTracker.setTalkingData(
									JarResources.getResources().getString(R.string.rym_app_download_center_optimize),
									"下载的APP的操作系统", params_os);

							Map<String, String> params = new HashMap<String, String>();
							params.put("Pluginid", info.appId);

							TalkingDataTracker.setTalkingData(
									JarResources.getResources().getString(R.string.rym_app_download_center_optimize),
									"APP成功下载", params);
							EventBus.getDefault().post(new BusEvent(46, info));

							// The task is removed only after the rename, so the downloaded file
							// has already left the task's destination path.
							if (info.downloadid != -1) {
								downloadManager.remove(info.downloadid);
							}

							info.downloadid = -1;
							if (downloadList != null) {
								downloadList.remove(info);
							}
						} else {
							HFLogger.i(TAG, "下载失败");
							// The reason column usually holds no known code for a successful
							// download, so errMsg becomes "" and the toast falls back to the app
							// name and the generic text.
							applyErrorMessage(info, reason);
							handleDownloadFailure(info);
						}
						break;
					}
					case DownloadManager.STATUS_FAILED: {
						HFLogger.i(TAG, "下载失败");
						applyErrorMessage(info, reason);
						handleDownloadFailure(info);
						break;
					}
				}
			} else {
				if (info.downloadid != -1) {
					downloadManager.remove(info.downloadid);
				}
				info.downloadid = -1;
				if(downloadList !=null) {
					downloadList.remove(info);
				}
			}
			// Closed on both branches, so no cursor is held between observer callbacks.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * notifyForDescendants is true, so a change to any row under CONTENT_URI triggers onChange.
	 * Each call should be paired with unregisterDownloadObserver.
	 */
	public final void registerDownloadObserver()
	{
		Context context = PAAnydoor.getInstance().getContext();
		if (context != null) {
			context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
		}
	}
	
	public final void unregisterDownloadObserver()
	{
		Context context = PAAnydoor.getInstance().getContext();
		if (context != null) {
			context.getContentResolver().unregisterContentObserver(downloadObserver);
		}
	}
	
	// 监听下载变化的ContentObserver，通过WeakReference持有下载管理器
	final class DownloadObserver extends ContentObserver
	{
		/**
		 * The manager is held through a WeakReference; onChange does nothing once it has been
		 * collected.
		 */
		private final WeakReference<AppDownloadManager> outerRef;
		
		public DownloadObserver(AppDownloadManager appDownloadManager) {
			// With no Handler given, onChange is not posted to any particular thread.
			super(null);
			outerRef = new WeakReference<AppDownloadManager>(appDownloadManager);
		}
		
		@Override
		public final void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (outerRef != null) {
				final AppDownloadManager appDownloadManager = outerRef.get();
				if (appDownloadManager != null) {
					// 查询过程中会从下载列表移除，所以遍历副本
					Iterator<AppInfo> it = new ArrayList<AppInfo>(downloadList).iterator();
					while (it.hasNext()) {
						AppInfo info = it.next();
						appDownloadManager.queryDownloadStatus(info);
					}
				}
			}
		}
	}
	
	/**
	 * The download provider's URI for the calling app's own downloads, watched by the observer.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	
	/**
	 * Returns null without a context. When external storage is mounted, the result is the external
	 * root plus downloadSubDir, for example "/sdcard" + "/Download/123"; otherwise the internal
	 * cache path is used in its place.
	 */
	private String getDownloadDirPath(Context context)
	{
		String downloadDirPath = null;
		if (context == null) {
			return downloadDirPath;
		}
		String cacheDirPath = "";
		File cacheDir = context.getCacheDir();
		if (cacheDir != null) {
			cacheDirPath = cacheDir.getPath();
		}
		String extDirPath = Environment.getExternalStorageDirectory().getPath();
		boolean sdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCard) {
			downloadDirPath = extDirPath + downloadSubDir;
		} else {
			downloadDirPath = cacheDirPath + downloadSubDir;
		}
		return downloadDirPath;
	}

	/**
	 * Turns a DownloadManager reason code into user text. Unknown codes give "", which makes
	 * handleDownloadFailure show the app name with the generic error text. When resources are
	 * unavailable, a fixed fallback text is used.
	 */
	private static void applyErrorMessage(AppInfo item, int reason) {
		if (JarResources.getResources() == null) {
			item.errMsg = "未知下载错误";
		} else {
			switch (reason) {
			case DownloadManager.PAUSED_WAITING_FOR_NETWORK: { // 网络问题
				item.errMsg = JarResources.getResources().getString(R.string.download_center_paused_waiting_for_network);
				break;
			}
			case DownloadManager.PAUSED_QUEUED_FOR_WIFI: { // 等待WIFI联接
				item.errMsg = JarResources.getResources().getString(R.string.download_center_paused_queued_for_wifi);
				break;
			}
			case DownloadManager.ERROR_FILE_ERROR: { // 文件存储错误
				item.errMsg = JarResources.getResources().getString(R.string.download_center_error_file_error);
				break;
			}
			case DownloadManager.ERROR_HTTP_DATA_ERROR: { // 从HTTP获取数据失败
				item.errMsg = JarResources.getResources().getString(R.string.download_center_error_http_data_error);
				break;
			}
			case DownloadManager.ERROR_TOO_MANY_REDIRECTS: { // 太多重定向
				item.errMsg = JarResources.getResources().getString(R.string.download_center_error_too_many_redirects);
				break;
			}
			case DownloadManager.ERROR_INSUFFICIENT_SPACE: { // 手机存量不足，文件无法保存
				item.errMsg = JarResources.getResources().getString(R.string.download_center_error_insufficient_space);
				break;
			}
			case DownloadManager.ERROR_DEVICE_NOT_FOUND: {// 未发现外部存储：如SD卡
				item.errMsg = JarResources.getResources().getString(R.string.download_center_error_device_not_found);
				break;
			}
			case DownloadManager.ERROR_CANNOT_RESUME: { // 无法从中断点开始续传
				item.errMsg = JarResources.getResources().getString(R.string.download_center_error_cannot_resume);
				break;
			}
			case DownloadManager.ERROR_FILE_ALREADY_EXISTS: { // 文件已经存在
				item.errMsg = JarResources.getResources().getString(R.string.download_center_error_file_already_exists);
				break;
			}
			default: {
				item.errMsg = "";
			}
			}
		}
	}

	/**
	 * A matching file is deleted; any other entry is recursed into. For a plain file listFiles
	 * returns null, and the null check in the loop condition ends that branch.
	 */
	private void deleteApkTmpFiles(File[] files) {
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			if (file.isFile() && file.getName().contains("apk.tmp")) {
				// 删除临时apk文件
				file.delete();
			} else {
				// 递归
				deleteApkTmpFiles(file.listFiles());
			}
		}
	}	
	
	/**
	 * Deletes the path only if it is an existing regular file; any exception is logged and
	 * swallowed.
	 */
	private static void deleteFile(final String absoluteFilePath) {
		try {
			// 先删除本地旧APP文件
			File localfile = new File(absoluteFilePath);
			if (localfile.isFile() && localfile.exists()) {
				localfile.delete();
			}
		} catch (Exception e) {
			HFLogger.e(TAG, e.toString());
		}
	}	

	/**
	 * The holder class is initialised on the first call, so construction is lazy and happens once
	 * under the JVM's class-initialisation locking.
	 */
	public static final AppDownloadManager getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	static final class SingletonHolder
	{
		private static final AppDownloadManager INSTANCE = new AppDownloadManager();
	}

	private void clearDownloadList()
	{
		if (downloadList != null) {
			downloadList.clear();
		}
	}

	private void removeFromDownloadList(AppInfo info)
	{
		if (downloadList!= null) {
			downloadList.remove(info);
		}
	}

	private static Context getContext()
	{
		return PAAnydoor.getInstance().getContext();
	}
	
	/**
	 * Builds external root + separator + downloadSubDir + separator + "<pkg>.apk". Example:
	 * "/sdcard" and "/Download/123" give "/sdcard//Download/123/a.b.apk", which resolves to the
	 * same directory as the public download directory used by startDownload.
	 */
	public final String getApkPath(String pkgName) {
		return new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator)
				.append(downloadSubDir)
				.append(File.separator)
				.append(pkgName + ".apk")
				.toString();
	}
	
	
}
