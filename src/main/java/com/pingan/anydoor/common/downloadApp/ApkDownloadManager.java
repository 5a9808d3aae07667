/*
 * Downloads app packages in the background, copies them into the public Downloads folder and asks
 * the user to install them. updateAndDownload compares an incoming ApkInfo with the copy stored in
 * preferences under its package name, then either prompts at once or calls startDownload.
 * startDownload checks free space and network, reuses a cached file if it is valid, or queues a
 * task whose shared listener copies the finished file and prompts. The static downloadingTasks map
 * is saved as JSON under DOWNLOADING_PKG_KEY, so checkAndDownload can restart pending downloads.
 * Per-file prompt counts live in preferences, and deleteApkForPkgName removes the files after
 * installation.
 */
package com.pingan.anydoor.common.downloadApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadListener;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTask;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTaskManager;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ActivityStack;
import com.pingan.anydoor.common.downloadApp.model.ApkInfo;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * app下载管理类
 */
public final class ApkDownloadManager {

	private static final String TAG = "ADAppDownloadManager";
	
	/**
	 * Preferences key holding the JSON form of downloadingTasks, the downloads still pending.
	 */
	private static final String DOWNLOADING_PKG_KEY = "pkgIsDownLoading";

	/**
	 * Holder idiom: INSTANCE is built on first getInstance call, and JVM class initialisation
	 * makes that creation happen once.
	 */
	static final class SingletonHolder {
		private static final ApkDownloadManager INSTANCE = new ApkDownloadManager();
	}

	/**
	 * Pending downloads keyed by the hash string of "<cache path>_tmp"; startDownload, the
	 * listener and checkAndDownload share it, and checkAndDownload replaces it wholesale.
	 */
	private static HashMap<String, ApkInfo> downloadingTasks = null;

	private HFDownloadListener downloadListener;
	/**
	 * Written by promptInstall and incremented by the dialog buttons; each prompt overwrites it
	 * along with apkFileName.
	 */
	private int displayCount;// 弹框显示次数
	private String apkFileName;

	private ApkDownloadManager() {
		super();
		downloadingTasks = new HashMap<String, ApkInfo>();
		downloadListener = new HFDownloadListener() {

			@Override
			public void onProgress(long progress, long max) {
			}

			@Override
			public void onSuccess(int statusCode, Map<String, List<String>> headers, File file) {
				HFLogger.i(TAG, file.getAbsolutePath()+"下载成功！");
				try {
					String apkPath = file.getAbsolutePath();
					// Rebuilds the key startDownload used, on the premise that the reported file
					// is the save path handed to the task.
					int taskId = (apkPath + "_tmp").hashCode();
					ApkInfo ApkInfo = downloadingTasks.get(String.valueOf(taskId));
					// The prompt is shown only if the Downloads copy is valid or the copy
					// succeeded; the entry is removed either way.
					if (copyCachedApk(ApkInfo)) {
						promptInstall(ApkInfo);
					}

					// 下载完成时，从任务列表中移除
					downloadingTasks.remove(String.valueOf(taskId));
					// Saving the reduced map right away keeps checkAndDownload from restarting a
					// download that has finished.
					String pkgInfo = HFJson.serialize(downloadingTasks, ApkInfo.class);
					PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), DOWNLOADING_PKG_KEY, pkgInfo);
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("pkgName", ApkInfo.getPkgname());
					paramMap.put("Pluginid", ApkInfo.getPluginid());
					TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_app_download_silently), "成功下载app", paramMap);
				} catch (IOException e) {
					HFLogger.e(TAG, "下载失败" + e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Map<String, List<String>> headers, Throwable error, File file) {
				HFLogger.e(TAG, file.getAbsolutePath()+"下载失败！");
				// 下载失败时的任务id
				int failTaskId = file.getAbsolutePath().hashCode();
				ApkInfo failApkInfo = downloadingTasks.get(String.valueOf(failTaskId));
				if (failApkInfo != null) {
					HFDownloadTaskManager.getInstance().removeTask(failApkInfo.getUrl());
				}
			}
		};
	}

	public static final ApkDownloadManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Downloads one package into the cache directory, unless a valid cached copy can be reused at
	 * once.
	 */
	private void startDownload(ApkInfo ApkInfo) {
		// 可用存储空间不足10M，不下载
		File file = PAAnydoor.getInstance().getContext().getExternalFilesDir("DOWNLOAD_APK");
		StatFs statFs = new StatFs(file.getPath());
		long availableSpace;
		// The Long getters exist only from API 18; before that the int results are widened to long
		// before multiplying.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long blockSize = statFs.getBlockSizeLong();
			long availableBlocks = statFs.getAvailableBlocksLong();
			availableSpace = availableBlocks * blockSize;
		} else {
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			availableSpace = availableBlocks * blockSize;
		}

		// Threshold is 10,485,760 bytes; e.g. 2,000 free blocks of 4,096 bytes gives 8,192,000, so
		// nothing is downloaded.
		long memMin = 10 * 1024 * 1024;
		if (availableSpace < memMin) {
			return;
		}

		String apkSavePath = getCacheApkPath(ApkInfo);
		File apkFile = new File(apkSavePath);
		// A valid cached file (same package name) that copies successfully goes straight to the
		// prompt with no network use.
		if (apkFile.exists() && isApkAvailable(apkSavePath, ApkInfo.getPkgname()) && copyCachedApk(ApkInfo)) {
			promptInstall(ApkInfo); // 复制成功，提示安装
		} else {
			// 若网络状态类型为空或强制wifi，且当前网络类型不是wifi，不下载
			if ((TextUtils.isEmpty(ApkInfo.getNetworktype()) || "WIFI".equals(ApkInfo.getNetworktype()))
					&& !"WIFI".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
				return;
			}

			HFDownloadTaskManager taskManager = HFDownloadTaskManager.getInstance();
			String taskFilePath = apkSavePath + "_tmp";
			String taskId = String.valueOf(taskFilePath.hashCode());
			// Skips when the task manager already holds this id, so repeated calls do not start
			// duplicate downloads.
			if (!taskManager.containsTask(taskId)) {
				try {
					if (downloadingTasks == null) {
						downloadingTasks = new HashMap<String, ApkInfo>();
					}

					// An existing entry means the download was queued before, for example restored
					// by checkAndDownload.
					if (!downloadingTasks.containsKey(taskId)) {
						downloadingTasks.put(taskId, ApkInfo);
					} else {
						String downloadUrl = ApkInfo.getUrl();
						// For https the partial "_tmp" file is deleted so the download starts from
						// zero; for other schemes it is left in place.
						if ("https".equals(Uri.parse(downloadUrl).getScheme())) {
							// 若是https，每次重新下载时都需删除原任务文件（若存在）
							File oldFile = new File(taskFilePath);
							if (oldFile.exists()) {
								oldFile.delete();
							}
						}
					}

					HFDownloadTask downloadTask = new HFDownloadTask(taskId, ApkInfo.getUrl(), apkSavePath, downloadListener);
					taskManager.addDownloadTask(downloadTask);

					// 保存下载任务列表，并存入xml文件中
					String pkgInfo = HFJson.serialize(downloadingTasks, ApkInfo.class);
					PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), DOWNLOADING_PKG_KEY, pkgInfo);
				} catch (IOException e) {
					HFLogger.e(TAG, "downloadApp ==> " + e.toString());
				}
			}
		}
	}

	/**
	 * 获取下载路径
	 * 
	 * @param ApkInfo
	 *            下载应用实体
	 * @return 下载路径
	 */
	private String getDownloadApkPath(ApkInfo ApkInfo) {
		// Final copy the install intent opens, named "<pkg>_<version>.apk", e.g.
		// com.example.app_12.apk in the public Downloads folder.
		String anydoorPathPre = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		String apkPath = anydoorPathPre + File.separator + ApkInfo.getPkgname()
				+ "_" + ApkInfo.getVersioncode() + ".apk";
		return apkPath;
	}

	/**
	 * 获取缓存文件夹路径
	 * 
	 * @param ApkInfo
	 *            下载应用实体
	 * @return 下载路径
	 */
	private String getCacheApkPath(ApkInfo ApkInfo) {
		// Same file name as getDownloadApkPath, but in the app-specific external "DOWNLOAD_APK"
		// directory where tasks write.
		String anydoorPathPre = PAAnydoor.getInstance().getContext()
				.getExternalFilesDir("DOWNLOAD_APK").getAbsolutePath();
		String apkPath = anydoorPathPre + File.separator + ApkInfo.getPkgname()
				+ "_" + ApkInfo.getVersioncode() + ".apk";
		return apkPath;
	}

	/**
	 * 检查版本，下载apk
	 * 
	 * @param apkInfo
	 *            模型
	 */
	public final void updateAndDownload(ApkInfo apkInfo) {
		// Version codes are parsed as ints; a non-numeric code throws, is caught below and logged,
		// and nothing is downloaded.
		try {
			Context context = PAAnydoor.getInstance().getContext();
			String preValue = context == null ? ""
					: context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getString(apkInfo.getPkgname(), null);
			if (preValue != null) {
				ApkInfo cacheInfo = HFJson.parse(preValue, ApkInfo.class);
				// E.g. incoming 5 against stored 7 downloads the stored version 7 and leaves the
				// record unchanged.
				if (Integer.parseInt(apkInfo.getVersioncode()) < Integer
						.parseInt(cacheInfo.getVersioncode())) {
					// 缓存的版本比较新，继续使用
					startDownload(cacheInfo);
					HFLogger.i(TAG, "updateAndDownload ==> 缓存版本比较新，使用缓存");
				} else if (Integer.parseInt(apkInfo.getVersioncode()) > Integer
						.parseInt(cacheInfo.getVersioncode())) {
					// 新版app广告对象，版本号比较新，更新缓存
					preValue = HFJson.serialize(apkInfo);
					PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), apkInfo.getPkgname(), preValue);
					startDownload(apkInfo);
				} else if (Integer.parseInt(apkInfo.getVersioncode()) == Integer
						.parseInt(cacheInfo.getVersioncode())) {
					// 版本号一致，更新配置。
					// 先判断是否存在一致的安装包，若存在且有效，进入安装询问模块
					preValue = HFJson.serialize(apkInfo);
					PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), apkInfo.getPkgname(), preValue);
					// With equal versions a valid copy already in Downloads skips the download and
					// goes straight to the prompt.
					String apkPath = getDownloadApkPath(apkInfo);
					File file = new File(apkPath);
					if (!file.exists()
							|| !isApkAvailable(apkPath, apkInfo.getPkgname())) {
						startDownload(apkInfo);
					} else {
						promptInstall(apkInfo);
					}
				}
			} else {
				// 本地没有缓存记录，先保存，后下载
				preValue = HFJson.serialize(apkInfo);
				PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), apkInfo.getPkgname(), preValue);
				String apkPath = getDownloadApkPath(apkInfo);
				// isApkAvailable is false for a missing or unparseable file, so no separate
				// existence check is needed here.
				if (!isApkAvailable(apkPath, apkInfo.getPkgname())) {
					startDownload(apkInfo);
				} else {
					promptInstall(apkInfo);
				}
			}
		} catch (Exception e) {
			HFLogger.i(TAG, "updateAndDownload ==>" + e.toString());
		}
	}

	private void promptInstall(final ApkInfo ApkInfo) {
		// 获取最顶端的activity，以此为准弹框显示
		Activity topActivity = ActivityStack.getTopActivity();
		// Falls back to the global activity when no activity is on the stack; without either the
		// prompt is skipped.
		if (topActivity == null) {
			topActivity = PAAnydoor.getInstance().getActivity();
		}

		if(topActivity == null) {
			return;
		}

		apkFileName = getDownloadApkPath(ApkInfo);
		// Keeps the text from the last "/" on, e.g. "/com.example.app_12.apk", which becomes the
		// preference key for the prompt count.
		apkFileName = apkFileName.substring(apkFileName.lastIndexOf("/"));
		Context context = PAAnydoor.getInstance().getContext();
		displayCount = context == null ? -1
				: context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getInt(apkFileName, -1);
		int maxDisplayTime = 2;
		// Falls back to 2 prompts when displaytimes is missing or not a number.
		try {
			maxDisplayTime = Integer.parseInt(ApkInfo.getDisplaytimes());
		} catch (Exception e) {
		}
		// Worked case with limit 2: stored -1 becomes 1, an answer saves 2; the next prompt shows
		// and saves 3; after that 3 > 2 stops the prompts.
		if (displayCount == -1) {
			displayCount = 1;
		} else if (displayCount > maxDisplayTime) {
			HFLogger.i(TAG, "installApp ==> 达到最大提示次数，不再提示"
					+ maxDisplayTime);
			return;
		}

		final String apkPath = getDownloadApkPath(ApkInfo);
		final AppInstallDialog dialog = new AppInstallDialog(topActivity);

		dialog.setInfoText(JarResources.getResources().getString(
				R.string.rym_apk_download_install_infop)
				+ ApkInfo.getAppname()
				+ JarResources.getResources().getString(
						R.string.rym_apk_download_install_infoe));
		dialog.setInstalledClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Needed because the intent is started from a non-activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(apkPath)),
						"application/vnd.android.package-archive");
				PAAnydoor.getInstance().getContext().startActivity(intent);
				dialog.dismiss();
				// Either button raises the count, so installing and cancelling both use up one
				// prompt.
				displayCount++;
				PreferencesUtils.putInt(
						PAAnydoor.getInstance().getContext(), apkFileName,
						displayCount);
			}
		});
		dialog.setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				displayCount++;
				PreferencesUtils.putInt(
						PAAnydoor.getInstance().getContext(), apkFileName,
						displayCount);
			}
		});
		dialog.show();
	}

	/**
	 * 检查下载
	 * <p>
	 * 检查当前应用是否有在下载的应用，如果有则直接下载
	 */
	@SuppressWarnings("unchecked")
	public final void checkAndDownload() {
		try {
			Context context = PAAnydoor.getInstance().getContext();
			String downloadingInfo = context == null ? ""
					: context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getString(DOWNLOADING_PKG_KEY, null);
			// Replaces the in-memory map with the saved one; each saved entry then goes back
			// through startDownload.
			downloadingTasks = (HashMap<String, ApkInfo>) HFJson.parseMap(downloadingInfo,
					ApkInfo.class);
			if (downloadingTasks != null) {
				Set<String> keys = downloadingTasks.keySet();
				Iterator<String> iterator = keys.iterator();
				// startDownload finds each key already present, so it does not add keys to the map
				// while it is being iterated.
				while (iterator.hasNext()) {
					String next = iterator.next();
					startDownload(downloadingTasks.get(next));
				}
			}
		} catch (Exception e) {
			HFLogger.e(TAG, "checkAndDownload ==> " + e.toString());
		}
	}

	/**
	 * 复制缓存文件至下载目录
	 * 
	 * @param ApkInfo
	 *            广告应用配置信息实体
	 * @return 失败返回false,成功返回true
	 */
	public final boolean copyCachedApk(ApkInfo ApkInfo) {
		// Returns true without copying when Downloads already holds a valid package with this
		// name.
		boolean result = true;
		String apkSavePath = getCacheApkPath(ApkInfo);
		String fileDownPath = getDownloadApkPath(ApkInfo);

		// 先判断Downloads中是否有着对应的版本
		if (isApkAvailable(fileDownPath, ApkInfo.getPkgname())) {
			return result; // 若存在，直接返回
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(new File(apkSavePath));
			out = new FileOutputStream(new File(fileDownPath));
			byte[] buf = new byte[1 * 1024];
			int len = 0;
			// Copies in 1 KB chunks; any exception (e.g. no cache file) makes the result false,
			// and finally closes both streams.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			result = false;
			HFLogger.i(TAG, e.toString());
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (Exception e2) {
					HFLogger.e("IOUtils", e2.toString());
				}
			}
			if (null != out) {
				try {
					out.close();
				} catch (Exception e2) {
					HFLogger.e("IOUtils", e2.toString());
				}
			}
		}
		return result;
	}

	/**
	 * 获取Downloads目录和缓存目录
	 */
	private static File getDownloadsDir() {
		return Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	private static File getApkCacheDir() {
		return PAAnydoor.getInstance().getContext()
				.getExternalFilesDir("DOWNLOAD_APK");
	}

	private static long getAvailableSpace(File dir) {
		StatFs sf = new StatFs(dir.getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
		} else {
			// The cast makes the product long, so a large int block count times block size cannot
			// overflow int.
			return (long) sf.getBlockSize() * sf.getAvailableBlocks();
		}
	}

	/**
	 * 判断apk安装包是否有效
	 * 
	 * @param filePath
	 *            apk安装包目录
	 * @param pkgName
	 *            apk安装包的包名
	 */
	private static boolean isApkAvailable(String filePath, String pkgName) {
		PackageInfo packageInfo = null;
		try {
			Context context = PAAnydoor.getInstance().getContext();
			PackageManager pm = context.getPackageManager();
			// A file counts as valid only if the platform can parse it as a package archive and
			// its package name equals pkgName; any exception gives false.
			packageInfo = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			HFLogger.i(TAG, "isApkAvailable ==>" + e);
		}
		return packageInfo != null && pkgName.equals(packageInfo.packageName);
	}

	/**
	 * 判断app是否已安装
	 * 
	 * @param targetPkg
	 *            目标应用的包名
	 * @return true or false
	 */
	public static boolean isAppInstalled(String targetPkg) {
		PackageInfo packageInfo = null;
		try {
			Context context = PAAnydoor.getInstance().getContext();
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws when the package is not installed; the catch turns that into
			// false.
			packageInfo = pm.getPackageInfo(targetPkg, 0);
		} catch (Exception e) {
			HFLogger.i(TAG, "isAppInstalled ==>" + e);
		}
		return packageInfo != null;
	}

	// 删除apk缓存、已安装的apk文件
	public final void deleteApkForPkgName(String pkgName) {
		final String pkgname = pkgName;
		// Runs on a new thread so the directory scans and deletions stay off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = PAAnydoor.getInstance().getContext();
					String jsonStr = context == null ? ""
							: context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getString(pkgname, null);
					// Acts only when a preferences record exists for the package, i.e.
					// updateAndDownload has seen it.
					if (jsonStr != null) {
						File[] files = getDownloadsDir().listFiles(
								new PkgPrefixFilter(pkgname));
						for (File file : files) {
							if (file.isFile()) {
								file.delete();
							}
						}
						files = getApkCacheDir().listFiles(
								new PkgPrefixFilter(pkgname));
						for (File file : files) {
							if (file.isFile()) {
								file.delete();
							}
						}
						ApkInfo ApkInfo = HFJson.parse(
								jsonStr, ApkInfo.class);
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("pkgName", pkgname);
						paramMap.put("Pluginid", ApkInfo.getPluginid());
						TalkingDataTracker.setTalkingData(
								JarResources.getResources().getString(R.string.rym_app_download_silently), "成功安装app", paramMap);
						// Resets the count stored under apkFileName, the key of the most recent
						// promptInstall call.
						PreferencesUtils.putInt(PAAnydoor.getInstance().getContext(), apkFileName, -1);
					}
				} catch (Exception e) {
					HFLogger.e(TAG, "deleteApkForPkgName ==> " + e.toString());
				}
			}
		}).start();
	}

	/**
	 * Matches files whose names begin with the package name, covering every "<pkg>_<version>.apk"
	 * and "_tmp" file.
	 */
	final class PkgPrefixFilter implements FilenameFilter {
		private String pkgname;

		public PkgPrefixFilter(String pkgname) {
			this.pkgname = pkgname;
		}

		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(pkgname);
		}
	}
}
