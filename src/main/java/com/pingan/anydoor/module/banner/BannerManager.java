/*
 * Fetches the banner configuration from the server, caches its fields in shared preferences,
 * downloads the banner image into one file under the app's files directory, and serves that image
 * and its link to the UI. requestBannerIfDue throttles calls into requestBannerData, which posts
 * with a BannerRequestCallback; that callback hands the response to parseAndSave and then clears
 * the shared requesting flag. parseAndSave writes the fields and calls downloadImage, whose
 * BannerDownloadCallback records the size that isCacheValid checks. loadDrawable, isInValidPeriod
 * and openBannerLink only read back what was persisted, and notifyShow and notifyHide keep isShow
 * in step with the events they post.
 */
package com.pingan.anydoor.module.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.banner.model.BannerBody;
import com.pingan.anydoor.module.banner.model.BannerContent;
import com.pingan.anydoor.module.banner.model.BannerItem;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 和后台对接的类。
 * 
 */
public final class BannerManager {

	private static final String TAG = "ADBannerManager";
	private static final String IMG_TYPE_KEY = "bnimgType";
	private static final String LINK_URL_KEY = "bnlinkUrl";
	private static final String LOGIN_TYPE_KEY = "bnloginType";
	private static final String START_TIME_KEY = "bnstartTime";
	private static final String END_TIME_KEY = "bnendTime";
	private static final String DATA_VERSION_KEY = "bndataVersion";
	private static final String DATA_SIZE_KEY = "bndataSize";
	private static String DISPLAY_DURATION_KEY = "displayDuration";	// 广告展示时间(单位：秒)
	private static String BANNER_NAME_KEY = "bnbannerName";
	private static final String IMG_URL_KEY = "bnimgUrl";
	/**
	 * Absolute path of the single cached image file, set in the constructor. It stays null if the
	 * files directory could not be resolved, and isCacheValid then returns false.
	 */
	String cachePath = null;
	/**
	 * Changed only by notifyShow and notifyHide.
	 */
	private boolean isShow = false;

	/**
	 * Holder idiom: the instance, and with it the constructor's context lookup, is created on the
	 * first getInstance call, and class initialization guarantees a single instance.
	 */
	static final class InstanceHolder {
		private static final BannerManager INSTANCE = new BannerManager();

		private InstanceHolder() {
		}
	}

	/**
	 * Decides whether to call requestBannerData from the time and outcome of the last request,
	 * which BannerRequestCallback saves in anyDoor_preferences.
	 */
	public void requestBannerIfDue() {
		if ("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
			return; // 没有网络,返回
		}
		long currentTimeMillis = System.currentTimeMillis();
		Context context = PAAnydoor.getInstance().getContext();
		long beforeTimeMillis = 0L;
		if (context != null) {
			beforeTimeMillis = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getLong("rymBannerRequestTime", 0L);
		}
		boolean beforeCussess = false;
		if (context != null) {
			beforeCussess = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getBoolean("bannerRequesResult", false);
		}
		// Math.abs makes a clock that moved backwards still count as elapsed time. After a success
		// 5 minutes ago, abs is 300000, below 600000, so there is no request. After a failure 2
		// minutes ago, abs is 120000, above 60000, so it requests. With no saved time the baseline
		// is 0, so the first call qualifies.
		long abs = Math.abs(currentTimeMillis - beforeTimeMillis);
		// 上次请求超过10分钟并且成功，或者上次没有成功并且超过1分钟
		if ((beforeCussess && abs > 10 * 60 * 1000) || (!beforeCussess && abs > 1 * 60 * 1000)) {
			/** 开始请求 获取配置url与AnydoorInfo做对比 判断是否可以开启 */
			requestBannerData();
		}
	}

	/**
	 * Rejects the request when offline, when one is already outstanding, when the configured URL
	 * is empty, or when AnydoorDbHelper reports the device info as incomplete.
	 */
	private boolean checkConditionBeforeRequest(AnydoorInfo anydoorInfo, String bannerUrl) {
		if ("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
			return false;
		}
		if (requesting) {
			return false;
		}
		if (TextUtils.isEmpty(bannerUrl)) {
			return false;
		}
		if (!AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)) {
			return false;
		}
		return true;
	}

	/**
	 * Set just before posting and reset by BannerRequestCallback on both success and failure.
	 * Until then, further requestBannerData calls are skipped.
	 */
	boolean requesting = false;

	private void requestBannerData() {
		// 调用接口刷新
		AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
		String bannerUrl = ADConfigManager.getInstance().getConfigUrl("URL_BANNER");
		if (!checkConditionBeforeRequest(anydoorInfo, bannerUrl)) {
			return;
		}
		HFRequestParam params = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
		HFLogger.i("Banner_url", bannerUrl + params);
		requesting = true;
		HttpClient2.getInstance().post(bannerUrl, params, new BannerRequestCallback(this));
	}

	/**
	 * Checks the response in order: non-empty, parses as BannerContent, code "0", body present.
	 * Any failure only logs and returns, leaving all stored data untouched.
	 */
	void parseAndSave(String json) {
		// 解析json
		if (TextUtils.isEmpty(json)) {
			HFLogger.i(TAG, "json字符串为空");
			return;
		}
		HFLogger.i(TAG, json);
		BannerContent bannerContent = null;
		try {
			bannerContent = HFJson.parse(json, BannerContent.class);
		} catch (Exception e) {
			HFLogger.i(TAG, "解析json出错:" + e.toString());
		}
		if (bannerContent == null) {
			HFLogger.i(TAG, "bannerContent为空");
			return;
		}
		HFLogger.i(TAG, "bannerContent----->" + bannerContent.toString());
		if (!"0".equals(bannerContent.getCode())) {
			HFLogger.i(TAG, "code不等于0");
			return;
		}
		BannerBody bannerBody = bannerContent.getBody();
		if (bannerBody == null) {
			HFLogger.i(TAG, "bannerBody为空");
			return;
		}
		HFLogger.i(TAG, "bannerBody--->" + bannerBody.toString());
		Context context = PAAnydoor.getInstance().getContext();
		String dataVersion;
		// Without a context the stored version counts as empty, so only an empty server version
		// can match. Otherwise a missing entry defaults to "0", which a fresh install compares
		// against.
		if (context == null) {
			dataVersion = "";
		} else {
			dataVersion = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getString(DATA_VERSION_KEY, "0");
		}
		HFLogger.i(TAG, "之前的版本dataVersion--->" + dataVersion);
		// Work is skipped only when the version is unchanged and the cached file still matches the
		// recorded size. A new version, or a missing or incomplete file, forces the fields to be
		// re-stored and the image re-downloaded.
		if(dataVersion.equals(bannerBody.getDataVersion()) && isCacheValid()){
			HFLogger.i(TAG, "版本一致:不用更新");
			return;
		}
		BannerItem data = bannerBody.getData();
		if (data == null) {
			HFLogger.i(TAG, "bannerItem为空");
			return;
		}
		HFLogger.i(TAG, "后台返回bannerItem--->" + data.toString());
		// 保存数据：版本号
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), DATA_VERSION_KEY, bannerBody.getDataVersion());
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), BANNER_NAME_KEY, data.getBannerName());
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), IMG_URL_KEY, data.getImgUrl());
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), IMG_TYPE_KEY, data.getImgType());
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), LINK_URL_KEY, data.getLinkUrl());
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), LOGIN_TYPE_KEY, data.getLoginType());
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), START_TIME_KEY, data.getStartTime());
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), END_TIME_KEY, data.getEndTime());
		// The duration is kept as the raw string. downloadImage reads the image URL back from
		// preferences, so it must run after these writes.
		PreferencesUtils.putString(PAAnydoor.getInstance().getContext(), DISPLAY_DURATION_KEY, data.getDisplayDuration());
		// 重新下载图片
		downloadImage();
	}

	/**
	 * Private, so the holder is the only creator. Any exception while resolving the files
	 * directory, such as a null context, is logged and leaves cachePath null.
	 */
	private BannerManager() {
		Context context = PAAnydoor.getInstance().getContext();
		try {
			cachePath = context.getFilesDir().getAbsolutePath() + "/bannerTemp";

		} catch (Exception e) {
			HFLogger.e(TAG, e.toString());
		}

	}

	@SuppressWarnings("unused")
	private String getPath() {
		return cachePath;
	}

	/**
	 * Free space on the filesystem holding dir, in whole KB: available blocks times block size,
	 * divided by 1024 with truncation. For example, 3 free blocks of 4096 bytes give 12288 bytes,
	 * which is 12 KB.
	 */
	private static long getAvailableSizeKb(File dir) {
		StatFs st = new StatFs(dir.getPath());
		long blockSize = st.getBlockSize();
		long availSize = st.getAvailableBlocks() * blockSize;// availSize单位为字节
		long availSizeKB = availSize / 1024/* 单位为Kb */;
		return availSizeKB;
	}

	private void downloadImage() {
		if ("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
			return; // 没有网络,返回
		}
		String imgUrl = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), IMG_URL_KEY);
		if (TextUtils.isEmpty(imgUrl)) {
			return;
		}
		// 检查手机空间
		long availableSizeKb = getAvailableSizeKb(PAAnydoor.getInstance().getContext().getFilesDir());
		// The download is not attempted below 12 KB; the 3-block example above just passes.
		if (availableSizeKb < 12) {
			return;// 手机空间不够
		}
		// 下载图片
		File downloadFile = new File(cachePath);
		// The old image is deleted and an empty file is created, so the download writes into a
		// fresh target. If createNewFile fails, the error is only logged and the download still
		// starts.
		if (downloadFile.exists()) {
			HFLogger.i(TAG, "广告图片已经存在，删除");
			downloadFile.delete();
		}
		try {
			downloadFile.createNewFile();
		} catch (IOException e1) {
			HFLogger.i(TAG, "创建广告文件失败:" + e1.toString());
		}
		HFRequestParam params = new HFRequestParam();
		params.addDownloadFile(downloadFile);
		// Each download gets a new callback whose byte counter starts at 0, so a size is recorded
		// only when this download reports progress.
		HttpClient2.getInstance().download(imgUrl, params, new BannerDownloadCallback(this));
	}

	/**
	 * The cache is valid only when the file exists, is non-empty and has a length equal to the
	 * size stored by BannerDownloadCallback. A missing context makes the expected size 0, so a
	 * non-empty file then fails.
	 */
	final Boolean isCacheValid() {
		if (TextUtils.isEmpty(cachePath)) {
			return false;
		}
		File cacheFile = new File(cachePath);
		try {
			if (cacheFile.exists() && cacheFile.length() > 0) {
				long currentFileSize = cacheFile.length();
				Context context = PAAnydoor.getInstance().getContext();
				long dataSize = context != null
						? context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getLong(DATA_SIZE_KEY, 0L) : 0L;
				return currentFileSize == dataSize;
			} else {
				return false;
			}
		} catch (Exception e) {
			// 旧版本以int保存了文件大小
			if (cacheFile.exists() && cacheFile.length() > 0) {
				// Reached when the long read throws; the same check is repeated with the stored
				// size read as an int.
				long currentFileSize = cacheFile.length();
				Context context = PAAnydoor.getInstance().getContext();
				int dataSize = context == null ? 0
						: context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getInt(DATA_SIZE_KEY, 0);
				return currentFileSize == dataSize;
			} else {
				return false;
			}
		}

	}

	/**
	 * Returns null unless isCacheValid passes. A stored type of "gif" (any case) is loaded as a
	 * GifDrawable; anything else is decoded as a bitmap. Null is returned if decoding fails.
	 */
	public final Drawable loadDrawable() {
		Drawable drawable = null;
		if (!isCacheValid()) {
			return drawable;
		}
		final String bannerImgType = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), IMG_TYPE_KEY);
		if ("gif".equalsIgnoreCase(bannerImgType)) {
			// 读取
			try {
				GifDrawable gifFromFile = new GifDrawable(cachePath);
				drawable = gifFromFile;
			} catch (IOException e) {
				HFLogger.i(TAG, "解析gif图片失败");
			}
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution, with no downscaling.
			opts.inSampleSize = 1;
			Bitmap fromFile = null;
			if (!TextUtils.isEmpty(cachePath)) {
				fromFile = NBSBitmapFactoryInstrumentation.decodeFile(cachePath, opts);
			}
			if (fromFile != null) {
				BitmapDrawable bd = new BitmapDrawable(fromFile);
				drawable = bd;
			}
		}
		return drawable;
	}

	private Drawable loadBitmapDrawable() {
		BitmapDrawable drawable = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		Bitmap fromFile = null;
		if (!TextUtils.isEmpty(cachePath)) {
			fromFile = NBSBitmapFactoryInstrumentation.decodeFile(cachePath, opts);
		}
		if (fromFile != null) {
			BitmapDrawable bd = new BitmapDrawable(fromFile);
			drawable = bd;
		}
		return drawable;
	}

	/**
	 * Reads only the stored type, whether or not the cached file is valid.
	 */
	public static boolean isGifType() {
		final String bannerImgType = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), IMG_TYPE_KEY);
		return "gif".equalsIgnoreCase(bannerImgType);
	}

	/**
	 * True only when the current time is strictly between the stored start and end. Both are
	 * parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone. A missing or unparseable
	 * bound gives false, and so does a time exactly on either bound.
	 */
	public static boolean isInValidPeriod() {
		String startTime = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), START_TIME_KEY);
		String endTime = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), END_TIME_KEY);
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			HFLogger.i(TAG, "起始时间或者结束时间为空");
			return false;
		}
		HFLogger.i(TAG, "启始时间:" + startTime + "   结束时间: " + endTime);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startTimeDate = null;
		Date endTimeDate = null;
		try {
			startTimeDate = df.parse(startTime);
			endTimeDate = df.parse(endTime);
		} catch (Exception e) {
			HFLogger.i(TAG, "时间解析出错:" + e.toString());
		}
		if (startTimeDate == null || endTimeDate == null) {
			return false;
		}
		Date currentTime = new Date(System.currentTimeMillis());
		if (startTimeDate.getTime() < currentTime.getTime() && currentTime.getTime() < endTimeDate.getTime()) {
			return true;
		}
		return false;
	}

	private static String getLoginType() {
		String loginType = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), LOGIN_TYPE_KEY);
		return loginType;
	}

	private static String getLinkUrl() {
		String linkUrl = PreferencesUtils.getString3(PAAnydoor.getInstance().getContext(), LINK_URL_KEY);
		return linkUrl;
	}

	/**
	 * Opens the stored link through PluginManager2, choosing the path by the stored login type.
	 * "Y" opens with login, "N" starts the plugin activity without login, and any other value,
	 * including empty, goes to openPluginUrl with needLogin "Y". Returns false when there is no
	 * link, otherwise the result of the chosen call.
	 */
	public final boolean openBannerLink() {
		if (TextUtils.isEmpty(getLinkUrl())) {
			return false;
		}
		// 匹配登陆方式
		PluginInfo pluginInfo = new PluginInfo();
		pluginInfo.setUrl(getLinkUrl());
		if ("Y".equalsIgnoreCase(getLoginType())) {
			pluginInfo.setNeedLogin("Y");
			HFLogger.i(TAG, "全登陆");
			return PluginManager2.getInstance().openPluginWithLogin(pluginInfo);
		} else if ("N".equalsIgnoreCase(getLoginType())) {
			pluginInfo.setNeedLogin("N");
			HFLogger.i(TAG, "不登陆");
			return PluginManager2.getInstance().startPluginActivity(PAAnydoor.getInstance().getContext(), pluginInfo);
		} else {
			// 半登陆
			pluginInfo.setNeedLogin("Y");
			HFLogger.i(TAG, "半登陆");
			return PluginManager2.getInstance().openPluginUrl(pluginInfo);
		}
	}

	public static final BannerManager getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public final boolean isShowing(){
		return isShow;
	}
	
	/**
	 * Posts a BusEvent with code 78, then marks the banner shown; notifyHide does the same with
	 * code 79 and clears the flag.
	 */
	public final void notifyShow(){
		EventBus.getDefault().post(new BusEvent(78, null));
		isShow = true;
	}
	
	public final void notifyHide(){
		EventBus.getDefault().post(new BusEvent(79, null));
		isShow = false;
	}

}
