/*
 * Keeps application-wide values in one lazily created in-memory cache keyed by the AppKey enum,
 * stored in BaseCache's synchronized map. Most getters check contains, then get and cast. They
 * return "", 0 or false when the key is absent, so a stored value must have the type its getter
 * casts to. The area-info and global-info getters instead create an empty object on first read and
 * store it, so every later caller shares that one instance. The static bus handler copies a switch
 * string into the cache and a download host into GlobalApp.
 */
package com.garrira.android.cache;

import android.text.TextUtils;

import com.garrira.android.account.AppNameConfig;
import com.garrira.android.account.RuleSet;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.AppConfigModel;
import com.garrira.android.v2.base.component.bus.BusInterface;

/**
 * Application level cache.
 */
public class AppStateCache extends BaseCache<AppStateCache.AppKey> {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static AppStateCache instance;

    public static AppStateCache getInstance() {
        // The fast path skips locking once the instance exists. The second check inside the lock
        // stops two threads that both saw null from creating two caches.
        if (instance == null) {
            synchronized (AppStateCache.class) {
                if (instance == null) {
                    instance = new AppStateCache();
                }
            }
        }
        return instance;
    }
    
    @BusInterface("Facade/garrira_config_complete")
   	public static void garriraConfigComplete(AppConfigModel model)
   	{
   		// A null model or null result ends the handler with nothing changed. Empty strings are
   		// skipped as well, so a blank value never overwrites a switch or host stored earlier.
   		if(model != null && model.result != null)
   		{
   			String switchStr = model.result.spartaSwitch;
   			if(StringUtils.isNotEmpty(switchStr))
   			{
   				AppStateCache.getInstance().put(AppKey.spartaSwitch, switchStr);
   			}
   			String faceSingDownloadHost = model.result.faceSignURL;
   			if (StringUtils.isNotEmpty(faceSingDownloadHost))
   			{
   				// This goes into a GlobalApp static field rather than into this cache, so clearing
   				// the cache does not reset it.
   				GlobalApp.mFaceSignDownload = faceSingDownloadHost;
   			}
   			
   		}
   	}

    private AppStateCache() {
    }

    /**
     * 获取 安全认证的 有效区域
     * 
     * @return
     */
    public RuleSet getAreaInfo() {
        RuleSet result = null;

        if (this.contains(AppKey.areaInfo)) {
            result = (RuleSet) get(AppKey.areaInfo);
        }

        // Both a missing key and a key stored with null end up here. The new empty RuleSet is put
        // back, so later calls return this same object.
        if (result == null) {
            result = new RuleSet();
            put(AppKey.areaInfo, result);
        }

        return result;
    }

    /** The city list of the area info, whose name holds the provinces JSON. */
    public RuleSet getCityCache() {
        // Returns the very object that getAreaInfo returns, so a change made through either getter
        // shows through both.
        return getAreaInfo();
    }

    @Deprecated
    public int getScreenWidth() {
        return DensityUtil.getScreenWidth();
    }

    public String getDeviceUniqueKey() {
        String deviceUniqueKey = (String) get(AppKey.deviceUniqueKey);
        // The value is computed once and then cached. An empty result is stored but recomputed on
        // the next call, because the test is isEmpty rather than contains.
        if (TextUtils.isEmpty(deviceUniqueKey)) {
            deviceUniqueKey = DensityUtil.getDeviceUniqueKey(GlobalApp.getApp());
            put(AppKey.deviceUniqueKey, deviceUniqueKey);
        }
        return deviceUniqueKey;
    }

    @Deprecated
    public int getScreenHeight() {
        return DensityUtil.getScreenHeight();
    }

    /**
     * 获取本地ip地址
     * 
     * @return
     */
    public String getLocalIpAddress() {
        String result = "";

        if (this.contains(AppKey.localIPAddress)) {
            result = (String) get(AppKey.localIPAddress);
        }

        return result;
    }

    public String getIpAddress() {
        return getLocalIpAddress();
    }

    /**
     * 获取屏幕高度（含虚拟导航键盘）
     * 
     * @return
     */
    public int getScreenHeightWithNaviBar() {
        int result = 0;

        // The stored value must be a non-null Integer, because a key present with null fails when
        // it is unboxed to int.
        if (this.contains(AppKey.screenHeightWithNaviBar)) {
            result = (Integer) get(AppKey.screenHeightWithNaviBar);
        }

        return result;
    }

    /**
     * 获取通知栏的高度
     * 
     * @return
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;

        if (this.contains(AppKey.statusBarHeight)) {
            statusBarHeight = (Integer) get(AppKey.statusBarHeight);
        }

        // Clamps a stored zero or negative height to 0; for example, a stored -1 yields 0.
        if (statusBarHeight <= 0) {
            return 0;
        }

        return statusBarHeight;
    }

    /**
     * 获取设备信息
     * 
     * @return
     */
    public String getDeviceInfo() {
        String result = "";

        if (this.contains(AppKey.deviceInfo)) {
            result = (String) get(AppKey.deviceInfo);
        }

        return result;
    }

    public String getPartyNo()
    {
    	String result = "";
    	
    	if (this.contains(AppKey.partyNo))
    	{
    		result = (String) get(AppKey.partyNo);
    	}
    	
    	return result;
    }
    
    public String getSpartaSwitch()
    {
    	String result = "";
    	
    	if (this.contains(AppKey.spartaSwitch))
    	{
    		result = (String) get(AppKey.spartaSwitch);
    	}
    	
    	return result;
    }
    
    
    /**
     * 获取广告，系统消息，应用升级等 数据请求配置
     * 
     * @return
     */
    public AppNameConfig getGlobalInfo() {
        AppNameConfig info = null;
        if (this.contains(AppKey.globalInfo)) {
            info = (AppNameConfig) get(AppKey.globalInfo);
        }

        // Same lazy default as getAreaInfo: an empty AppNameConfig is created and stored, so every
        // caller shares one instance.
        if (info == null) {
            info = new AppNameConfig();
            put(AppKey.globalInfo, info);
        }

        return info;
    }


    public AppNameConfig getGlobalConfig() {
        return getGlobalInfo();
    }
	
	public boolean isSafeVerifySwitch() {
		// The stored value must be a Boolean; a key present with null makes result null, and
		// unboxing it on return throws.
		Boolean result = false;
		if (this.contains(AppKey.safeVerifySwitch)) {
			result = (Boolean) get(AppKey.safeVerifySwitch);
		}
		
		return result;
	}
	
	public String getPartyNoUuId() {
	   	String result = "";
	    	
	    	if (this.contains(AppKey.partyNoUuId)) {
	    		result = (String) get(AppKey.partyNoUuId);
	    	}
	    	
	    	return result;
	}
    
    /**
     * Each key's value type is fixed by the getter that casts it: areaInfo holds a RuleSet,
     * globalInfo an AppNameConfig, screenHeightWithNaviBar and statusBarHeight an Integer, and
     * safeVerifySwitch a Boolean.
     */
    public enum AppKey {
    	
        // 安全验证规则集
        areaInfo,
        // 银行卡信息
        bankInfo,
        // 设备信息
        deviceInfo,
        // 含虚拟导航键盘高度
        screenHeightWithNaviBar,
        // 通知栏高度
        statusBarHeight,
        partyNo,
        // 本地ip
        localIPAddress,
        spartaSwitch,
        deviceUniqueKey,
        // 要求url需要随机后缀
        needUrlRandomSuffix,
        /**
         * 图片 消息 配置信息
         */
        globalInfo,
        // 易盾安全验证开关
        safeVerifySwitch,
        partyNoUuId;
    }

    

   }
