/*
 * Holds per-user values in one lazily created in-memory cache keyed by UserKey, on top of
 * BaseCache's synchronized map. The two string getters return "" when their key is absent. The
 * dynamic-code getter instead creates an empty CardInfo2, stores it and returns it, so later calls
 * share that instance. Values get in through the inherited put.
 */
package com.garrira.android.cache;

import com.garrira.android.account.CardInfo2;

/**
 * 保存与登陆用户相关的数据
 * 
 */
public class UserCache extends BaseCache<UserCache.UserKey> {

	/**
	 * Volatile for the double-checked locking in getInstance.
	 */
	private volatile static  UserCache instance;
	
	public static UserCache getInstance()
	{
		if (instance == null)
		{
			synchronized (UserCache.class)
			{
				if (instance == null)
				{
					instance = new UserCache();
				}
			}
		}
		return instance;	
	}
	
    private UserCache()
    {}
    
    public String getLoginResult() {
        String result = "";
        if (this.contains(UserKey.loginResult)) {
            result = (String) get(UserKey.loginResult);
        }
        
        return result;
    }
    /**
     * 获取验证手机号动态码
     * 
     * @return
     */
    public CardInfo2 getMobileDynCode() {
        CardInfo2 info = null;
        
        if (this.contains(UserKey.mobileDynCode)) {
            info = (CardInfo2) get(UserKey.mobileDynCode);
        }
        
        if (info == null) {
            info = new CardInfo2();
            put(UserKey.mobileDynCode, info);
        }
        
        return info;
    }
    
    public String getDeviceInfoUser()
    {
    	String result = "";
    	
    	if (this.contains(UserKey.deviceInfo_user))
    	{
    		result = (String) get(UserKey.deviceInfo_user);
    	}
    	
    	return result;	
    }
    
    /**
     * 用户缓存键，基本不变动
     * 
     */
    public enum UserKey {
        mobileDynCode,
        deviceInfo_user,
        loginResult
    }
}
