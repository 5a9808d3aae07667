/*
 * Checks local module files against MD5 digests listed in signed manifests. When the
 * isCheckFileMD5 config is "true", loadManifest reads the manifests of the "core" module and the
 * given module, decrypts each with the configured RSA public key, and fills a shared map from
 * absolute file path to expected MD5. onLoadResource queues a path to a background HandlerThread,
 * which hashes the file and reports any mismatch through the listener. The report names the core
 * module, the current module or neither, chosen by path prefix. Paths absent from the map are not
 * checked.
 */
package com.pingan.core.happy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.core.happy.db.FinanceDBController;
import com.pingan.core.happy.entity.ModuleInfo;
import com.pingan.core.happy.listener.ModulesScanListener;
import com.pingan.core.happy.log.PALog;
import com.pingan.core.happy.utils.FileUtil;
import com.pingan.core.happy.utils.MD5;
import com.pingan.core.happy.utils.RSA;

import java.io.IOException;
import java.io.InputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ModulesScaner {

	private final static String TAG = ModulesScaner.class.getSimpleName();
	private static final int HANDLER_DO_LOADMANIFEST = 0;
	private static final int HANDLER_DO_ONLOADRESOURCE = 1;
	private static ModulesScaner sInstance;
	/** 存储文件清单中，每一个文件所对应的MD5校验码，注意：key值为文件的绝对路径 */
	private HashMap<String, String> manifestMD5Map = new HashMap<String, String>();
	private Looper mScanerLooper;
	private ScanerHandler mScanerHandler;
	private ModulesScanListener modulesScanListener;
	private ModuleInfo mCurrentModule;
	private ModuleInfo mCore;

	private ModulesScaner() {
		HandlerThread thread = new HandlerThread(getClass().getSimpleName());
		thread.setName(ModulesScaner.class.getSimpleName());

		// The thread must be started before getLooper, which blocks until the looper exists; all
		// resource checks then run on it one at a time.
		thread.start();
		mScanerLooper = thread.getLooper();
		mScanerHandler = new ScanerHandler(mScanerLooper);
	}

	public static ModulesScaner getInstance() {
		if (sInstance == null) {
			synchronized (ModulesScaner.class) {
				if (sInstance == null) {
					sInstance = new ModulesScaner();
				}
			}
		}
		return sInstance;
	}

	public void close() {
		if (mScanerLooper != null) {
			// Quitting ends the handler thread, and clearing sInstance makes the next getInstance
			// build a new scanner with a new thread and an empty map.
			mScanerLooper.quit();
			mScanerLooper = null;
			sInstance = null;
		}
	}

	/**
	 * 
	 * @方法名 loadManifest
	 * @功能 加载文件清单
	 * @参数 @param module
	 * @返回 void
	 */
	public void loadManifest(ModuleInfo module) throws Exception {
		String isCheckFileMD5 = PAConfig
				.getConfig("isCheckFileMD5");
		// With checking off nothing is loaded, so every later onLoadResource finds no MD5 and
		// skips the file.
		if ("true".equalsIgnoreCase(isCheckFileMD5)) {
			mCore = FinanceDBController.getInstance().getModuleDao()
					.getModule("core");
			mCurrentModule = module;
			// Core loads first and both modules write into the same map, so a path listed in both
			// manifests keeps the current module's value.
			doLoadManifest(mCore);
			doLoadManifest(mCurrentModule);
		}
	}

	/**
	 * 
	 * @方法名 onLoadResource
	 * @功能 加载资源
	 * @参数 @param filePath
	 * @返回 void
	 */
	public void onLoadResource(String filePath) {
		// Only posts the path; hashing happens later on the scanner thread, so the caller is not
		// blocked and learns results only through the listener.
		Message msg = Message.obtain(mScanerHandler);
		msg.what = HANDLER_DO_ONLOADRESOURCE;
		msg.obj = filePath;
		msg.sendToTarget();
	}

	/**
	 * @return the modulesScanListener
	 */
	public ModulesScanListener getModulesScanListener() {
		return modulesScanListener;
	}

	/**
	 * @param modulesScanListener
	 *            the modulesScanListener to set
	 */
	public void setModulesScanListener(ModulesScanListener modulesScanListener) {
		this.modulesScanListener = modulesScanListener;
	}

	private void doLoadManifest(ModuleInfo module) throws Exception {
		String manifestName = PAConfig.getConfig("module_manifest");
		// The manifest file name comes from config and is resolved inside the module's directory.
		final String manifestAbsolutePath = module.getAbsolutePath(manifestName);
		long t0 = System.currentTimeMillis();
		try {
			String manifestJsonString = readManifest(manifestAbsolutePath);
			// t0 is reused to hold the elapsed milliseconds for the log line.
			t0 = System.currentTimeMillis() - t0;
			PALog.i(TAG, "readManifest time:" + t0 + "  "
					+ manifestAbsolutePath);

			// A missing or empty manifest file yields null and adds nothing to the map.
			if (manifestJsonString != null) {
				parseManifest(manifestJsonString, module);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 
	 * @throws Exception
	 * @方法名 readManifest
	 * @功能 读取清单文件并用RSA公钥解密
	 * @参数 @param manifestAbsolutePath
	 * @返回 String
	 */
	private String readManifest(String manifestAbsolutePath) throws Exception {
		try {
			String mReadedMainifestStr = null;
			RSAPublicKey puk;

			String decryptedMainfextString = FileUtil
					.readFileToString(manifestAbsolutePath);
			if (!TextUtils.isEmpty(decryptedMainfextString)) {
				String modulus = PAConfig.getConfig("rsa_modulus");
				String exponent = PAConfig
						.getConfig("rsa_exponent");
				puk = RSA.getPublicKey(modulus, exponent);
				// The trimmed file text is decrypted with the public key, and any failure
				// propagates out through loadManifest.
				decryptedMainfextString = RSA.decryptByPublicKey(
						decryptedMainfextString.trim(), puk);
				mReadedMainifestStr = decryptedMainfextString;
			}
			return mReadedMainifestStr;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 
	 * @方法名 parseManifest
	 * @功能 解析清单文件
	 * @参数 @param mReadedMainifestStr
	 * @参数 @param module
	 * @返回 void
	 */
	private void parseManifest(String mReadedMainifestStr, ModuleInfo module)
			throws Exception {
		try {
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(mReadedMainifestStr);
			Iterator it = jsonObject.keys();
			if (it != null) {
				while (it.hasNext()) {
					// Each key is a path relative to the module and each value its expected MD5.
					// Keys are turned into absolute paths so that onLoadResource lookups can use
					// the same form.
					String filePath = "" + it.next();// 相对路径
					String md5Value = jsonObject.optString(filePath);

					// 以绝对路径为key存储
					String absPath = module.getFileAbsolutePath(filePath);
					manifestMD5Map.put(absPath, md5Value);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 
	 * @方法名 doOnLoadResource
	 * @功能 执行资源加载
	 * @参数 @param filePath
	 * @返回 void
	 */
	private void doOnLoadResource(String filePath) {
		// filePath must match a stored absolute path exactly; any other form finds nothing and
		// takes the no-check branch.
		String mainfestMD5 = manifestMD5Map.get(filePath);
		if (!TextUtils.isEmpty(mainfestMD5)) {
			String realMD5 = calculationMD5(filePath);

			// calculationMD5 returns "" when the file cannot be read, and "" never equals a
			// non-empty manifest value, so it is reported as tampered.
			if (mainfestMD5.equals(realMD5)) {
				PALog.i(TAG, "资源扫描安全：" + filePath);
			} else {
				PALog.w(TAG, "资源被篡改：" + filePath);
				if (modulesScanListener != null) {
					// The module root from getAbsolutePath("") is used as a prefix, and core is
					// tested first, so a path under both roots is attributed to core.
					if (filePath.startsWith(mCore.getAbsolutePath(""))) {
						modulesScanListener.onModuleScanException(
								2, "资源被篡改",
								mCore, filePath);
					} else if (filePath.startsWith(mCurrentModule
							.getAbsolutePath(""))) {
						modulesScanListener.onModuleScanException(
								2, "资源被篡改",
								mCurrentModule, filePath);
					} else {
						modulesScanListener.onModuleScanException(
								2, "资源被篡改",
								null, filePath);
					}
				}
			}
		} else {
			PALog.v(TAG,
					"文件清单中，找不到该文件的MD5值，则认为该文件不需要校验MD5:" + filePath);
		}
	}

	private String calculationMD5(String filePath) {

		if (filePath.startsWith("file://")) {
			filePath = filePath.replaceFirst("file://", "");
		}
		String md5 = "";
		try {
			InputStream inputStream = FileUtil.readFile(filePath);
			byte[] tmpfileBuffe = FileUtil.readStream(inputStream);
			md5 = MD5.GetMD5Code(tmpfileBuffe);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return md5;
	}

	public String getFileMD5(String absPath) {
		// Returns null for a path not listed in any loaded manifest.
		return manifestMD5Map == null ? null : manifestMD5Map.get(absPath);
	}

	public final class ScanerHandler extends Handler {

		public ScanerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_DO_ONLOADRESOURCE:
				// Concatenating with "" turns a null obj into the string "null", which matches no
				// map entry and is skipped.
				doOnLoadResource("" + msg.obj);
				break;

			default:
				break;
			}

		}
	}
}
