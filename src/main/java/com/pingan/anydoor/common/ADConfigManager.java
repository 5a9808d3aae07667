/*
 * Builds one string-to-string configuration map from the caller's environment and log settings
 * plus an XOR-encoded XML resource, and resolves named URLs from per-environment constant tables.
 * The singleton must get init before lookups: checkParams keeps valid caller values, then
 * readConfigFromLocal decodes the resource and parseMap walks the parsed tree. The walk shares
 * state in fields (section flags and the last key seen), so the tree's order decides which values
 * land and which later ones overwrite. getConfig and getConfigUrl read the result under a
 * class-wide lock.
 */
package com.pingan.anydoor.common;

import android.text.TextUtils;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfxml.HFXml;
import com.garnonia.hyperion.core.hfxml.HFXmlItem;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADConfigManager {

	private static final String TAG = "ADConfigManager";
	/**
	 * Filled first by checkParams and then by parseMap; a later put for the same key replaces the
	 * earlier value.
	 */
	private HashMap<String, String> mConfigMap = new HashMap<String, String>();
	//环境是否默认
	private boolean mIsDefaultEnv = false;
	//日志是否默认
	private boolean mIsDefaultLogState = false;
	//日志和环境可配置项集合，如果不再这个集合中，就是传递的参数不正确
	private List<String> mCheckEnv = new ArrayList<String>();
	private List<String> mCheckLogState = new ArrayList<String>();

	/**
	 * True while the walk is inside the "common" section; seeing the "android" key clears it.
	 */
	private boolean mCommonFlag = false;
	
	/**
	 * True only inside an environment-named section under "android" whose name equals the chosen
	 * environment.
	 */
	private boolean mLocalENVFlag = false;
	
	private boolean mLocalFlag = false;
	
	/**
	 * Last map key visited; the leaf branch of parseMap stores the string under it, which works
	 * because each value is walked right after its key is set.
	 */
	private String mKey = "";

	private static final String URL_CONSTANTS_PRD = "com.pingan.anydoor.common.AnydoorConfigConstants$OnlineURL_PRD";
	private static final String URL_CONSTANTS_STG = "com.pingan.anydoor.common.AnydoorConfigConstants$OnlineURL_STG";

	/**
	 * XOR with the same key twice gives back the original char, so this one value decodes what was
	 * encoded with it.
	 */
	private final int KEY = 0x522;

	public static ADConfigManager getInstance() {
		return SingletonHolder.instance;
	}

	static class SingletonHolder {
		static final ADConfigManager instance = new ADConfigManager();

		private SingletonHolder() {}
	}

	private ADConfigManager() {
		mCheckEnv.add("prd");
		mCheckEnv.add("uat");
		mCheckEnv.add("stg1");
		mCheckEnv.add("stg2");

		mCheckLogState.add("close");
		mCheckLogState.add("open");
	}

	/**
	 * Example: env "stg1" and logState "debug" store environment=stg1 but set mIsDefaultLogState,
	 * so the file's common logSwitch is used instead.
	 */
	private void checkParams(String env, String logState) {
		if (!TextUtils.isEmpty(env) && mCheckEnv.contains(env)) {
			mConfigMap.put(AnydoorConfigConstants.COMMON_CONFIG_ENVIRONMENT, env);
		} else {
			mIsDefaultEnv = true;
		}
		if (!TextUtils.isEmpty(logState) && mCheckLogState.contains(logState)) {
			mConfigMap.put(AnydoorConfigConstants.COMMON_CONFIG_LOG_SWITCH, logState);
		} else {
			mIsDefaultLogState = true;
		}
	}

	/**
	 * Reads in 1024-byte chunks until -1, decodes the whole buffer as UTF-8 and closes both
	 * streams.
	 */
	private String inputStreanToString(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int count = 0;
		while ((count = in.read(buf)) != -1) {
			bos.write(buf, 0, count);
		}
		String value = bos.toString("utf-8");
		bos.close();
		in.close();
		return value;
	}

	/**
	 * Maps set section flags by key and recurse into each value, lists and HFXmlItem contents
	 * unwrap, and any other object is a leaf stored as a String under mKey.
	 */
	private void parseMap(Object object) {
		if (object instanceof Map<?, ?>) {
			Map<String, Object> param = (Map<String, Object>) object;
			Iterator<Map.Entry<String, Object>> iterator = param.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> item = iterator.next();
				Object mValue = item.getValue();
				mKey = item.getKey();
				if ("common".equals(mKey)) {
					mCommonFlag = true;
				} else if ("android".equals(mKey)) {
					mLocalFlag = true;
					mCommonFlag = false;
				}else if(mCheckEnv.contains(mKey)){
					// Example: with environment "uat", a "stg1" key under "android" sets this
					// false and a later "uat" key sets it true.
					mLocalENVFlag = (mLocalFlag && (mConfigMap.get(AnydoorConfigConstants.COMMON_CONFIG_ENVIRONMENT).equals(mKey)));
				}
				parseMap(mValue);
			}
		} else if (object instanceof List<?>) {
			List<HFXmlItem> items = (List<HFXmlItem>) object;
			for (HFXmlItem item : items) {
				parseMap(item);
			}
		} else if (object instanceof HFXmlItem) {
			HFXmlItem item = (HFXmlItem) object;
			parseMap(item.getContent());
		} else {
			if (mCommonFlag) {
				if (AnydoorConfigConstants.COMMON_CONFIG_ENVIRONMENT.equals(mKey)) {
					// A valid caller value from checkParams wins over the file's value.
					if (mIsDefaultEnv) {
						mConfigMap.put(AnydoorConfigConstants.COMMON_CONFIG_ENVIRONMENT, (String) object);
					}
				} else if (AnydoorConfigConstants.COMMON_CONFIG_LOG_SWITCH.equals(mKey)) {
					if (mIsDefaultLogState) {
						mConfigMap.put(AnydoorConfigConstants.COMMON_CONFIG_LOG_SWITCH, (String) object);
					}
				} else {
					mConfigMap.put(mKey, (String) object);
				}
			}
			if(mLocalFlag){
				if(mLocalENVFlag){
					mConfigMap.put(mKey, (String) object);
				}
			}
		}
	}

	/**
	 * Reads the raw resource into a string, XOR-decodes it char by char and hands the parsed XML
	 * to parseMap; an empty or unreadable resource leaves the map as checkParams left it.
	 */
	private void readConfigFromLocal() {
		if (mConfigMap != null) {
			InputStream in = null;
			String value = null;
			try {
				in = JarResources.getResources().openRawResource(R.raw.anydoor_config);
				value = inputStreanToString(in);
			} catch (Exception e) {
				HFLogger.e(e);
			}
			if (!TextUtils.isEmpty(value)) {
				//配置文件内容按字符与KEY异或解密
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < value.length(); i++) {
					sb.append((char) (value.charAt(i) ^ KEY));
				}
				parseMap(HFXml.parse(sb.toString()));
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						HFLogger.e(e.toString());
					}
				}
			}
		}
	}

	/**
	 * 获取配置项
	 * @param key String 配置关键字,在anydoor_config.xml文件下的key值
	 * @return String 配置值
	 */
	public String getConfig(String key) {
		synchronized (ADConfigManager.class) {
			return mConfigMap.get(key);
		}
	}

	/**
	 * 获取配置文件
	 * @return mConfigMap HashMap<String, String> 获取配置文件项
	 */
	public HashMap<String, String> getConfigMap() {
		return mConfigMap;
	}
	
	/**
	 * Environment "prd" or "uat" in any case reads OnlineURL_PRD, and any other value, empty or
	 * missing, reads OnlineURL_STG. The key must match a public field name exactly, and a missing
	 * field gives null.
	 */
	public String getConfigUrl(String key){
		synchronized (ADConfigManager.class) {
			String mValue = null;
			String env = mConfigMap.get(AnydoorConfigConstants.COMMON_CONFIG_ENVIRONMENT);
			if(!TextUtils.isEmpty(env) && (env.equalsIgnoreCase("prd") || env.equalsIgnoreCase("uat"))) {
				try {
					Class cl = Class.forName(URL_CONSTANTS_PRD);
					Field field = cl.getField(key);
					// The field is static, so the object passed to get is ignored.
					mValue = (String)field.get(cl);
					HFLogger.i(TAG,"key="+key+",url="+mValue);
				} catch (Exception e) {
					mValue = null;
				}
			}else {
				try {
					Class cl = Class.forName(URL_CONSTANTS_STG);
					Field field = cl.getField(key);
					mValue = (String)field.get(cl);
					HFLogger.i(TAG,"key="+key+",url="+mValue);
				} catch (Exception e) {
					mValue = null;
				}
			}

			return mValue;
		}
	}

	/**
	 * checkParams must run first so that the default flags are set before parseMap decides which
	 * file values to keep.
	 */
	public void init(String env,String logState){
		checkParams(env, logState);
		readConfigFromLocal();
	}
}
