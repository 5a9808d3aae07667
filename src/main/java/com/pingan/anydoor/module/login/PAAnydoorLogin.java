/*
 * Public login facade in which each method logs and delegates to ADLoginManager; the login key is
 * also cached in memory here. LOGIN_SUCCESS, LOGIN_FAIL and LOGIN_UNHANDLE are the status codes
 * carried in LoginInfo and passed on to plugins.
 */
package com.pingan.anydoor.module.login;

import android.text.TextUtils;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.SsoSha1Utils;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.plugin.PluginManager2;

import java.util.HashMap;

/**
 * PAAnydoor登陆管理
 * 
 */
public class PAAnydoorLogin {

    private static final String TAG = "PAAnydoorLogin";
    /**登录成功*/
    public static final int LOGIN_SUCCESS = 1;
    /**登录失败*/
    public static final int LOGIN_FAIL = -1;
    /**未处理*/
    public static final int LOGIN_UNHANDLE = 0;
    /**
     * In-memory copy of the login key, filled by setLoginKey or, when empty, loaded from
     * preferences by getLoginKey.
     */
    private String mLoginKey;
    /**
     * 静态内部类单例(获取实例请调用getInstance()方法)
     * 
     */
    static class SingletonHolder {
        /** 实例 */
        static final PAAnydoorLogin instance = new PAAnydoorLogin();

        private SingletonHolder() {
        }
    }

    /**
     * 私有化构造函数
     */
    private PAAnydoorLogin() {

    }

    /**
     * 获取PAAnydoor登陆管理实例对象
     * 
     */
    public static PAAnydoorLogin getInstance() {
        return SingletonHolder.instance;
    }

    /*
     * *********************＊＊＊PUBLIC API＊＊＊********************************
     */
    /**
     * 设置登录信息
     * 
     * @param loginInfo
     *            登录信息
     * @return 返回设置登录信息是否成功
     */
    public boolean setLoginInfo(LoginInfo loginInfo) {
    	HFLogger.i(TAG, "设置登录信息 setLoginInfo");
        return ADLoginManager.getInstance().setLoginInfo(loginInfo);
    }
    
    public boolean setLoginKey(String key){
    	HFLogger.i(TAG, "设置登录信息 setLoginKey");
        // The key is cached and persisted before plugins are told LOGIN_UNHANDLE, so a plugin
        // reacting to the notice can read it; always returns true.
        mLoginKey = key;
    	ADLoginManager.saveLoginKey(key);
        // 参数通知插件
        PluginManager2.getInstance().onLoginResult(PAAnydoorLogin.LOGIN_UNHANDLE);
        return true;
    }
    
    public String getLoginKey(){
    	// A null or empty cache falls back to the stored value; if that is also empty, the next
    	// call reads preferences again.
    	if(TextUtils.isEmpty(mLoginKey))
    		mLoginKey = ADLoginManager.getLoginKey();
    	return mLoginKey;
    }
    
    public LoginInfo getLongLoginInfo(){
    	return ADLoginManager.getLongLoginInfo();
    }
    
    /**
     * 清除登录信息
     * 
     * @return 返回清除登录信息是否完成
     */
    public boolean clearLoginInfo() {
    	HFLogger.i(TAG, "清除登录信息 clearLoginInfo ");
        // Passes REMOVE, which is not NO, so cookies are cleared along with the login data.
        return ADLoginManager.getInstance().clearLoginInfo("REMOVE");
    }

    /**
     * 设置登录监听
     * 
     * @param loginListener
     *            登录监听
     */
    public void setIPAADLoginListener(IPAADLoginListener loginListener) {
    	HFLogger.i(TAG, "设置登录监听 setIPAADLoginListener ");
        ADLoginManager.getInstance().loginListener = loginListener;
    }
    
    /**
     * Returns null when the toggle is off, the SDK info is not initialised or local resources are
     * invalid; otherwise returns whatever SsoSha1Utils produces. ADLoginManager.checkLoginStatus
     * reads its SHA1Value and timestamp entries.
     */
    public HashMap<String, String> getSSOSHA1(String AMAPCSSOTicket, String mamcpwd){
    	HashMap<String, String>paramsMap=null;
    	if(PAAnydoor.getInstance().isToggle()){
        	if(!PAAnydoor.getInstance().isInitAnydoorInfo()){
        		HFLogger.i(TAG, "anydoor is not initial");
        		return paramsMap;
        	}
        	
        	//检测本地资源能否使用
        	if(!JarResources.isResourceValid()){
        		return paramsMap;
        	}
        	
        	paramsMap = SsoSha1Utils.getSSOSHA1(AMAPCSSOTicket,mamcpwd);
    	}
    	return paramsMap;
    }
    

}
