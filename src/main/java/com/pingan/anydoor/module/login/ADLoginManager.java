/*
 * Holds the current user's login state in one cached LoginInfo, backed by two private preference
 * files: a short-lived one wiped on logout and a long-lived copy that logout leaves alone.
 * setLoginInfo validates credentials, copies them into the cache, saves both files, refreshes
 * message-centre and business-message data, then notifies plugins. The clear methods drop the
 * cache and wipe per-user data and cookies. checkLoginStatus posts an encrypted status check built
 * from the cached ticket. State should be read through getLoginInfo, which lazily reloads the
 * cache.
 */
package com.pingan.anydoor.module.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfendecrypt.RSACoder;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.bizmsg.BizMessageManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.utils.AESCBCUtils;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.CommonUtils;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.NativePluginOpenUtil;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.hybrid.activity.SizeAwareLayout;
import com.pingan.anydoor.hybrid.bridge.ADH5IfManager;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.pcenter.PersonalCenterManager;
import com.pingan.anydoor.module.plugin.PluginManager2;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * 任意门登录管理
 * 
 */
public final class ADLoginManager {

    private static final String TAG = "ADLoginManager";

    /** 登录信息 */
    private LoginInfo mLoginInfo;
    /** 登录状态 */
    private boolean loggedIn;
    /** 登陆监听 */
    public IPAADLoginListener loginListener;

    /**
     * Last AES key made by checkLoginStatus, overwritten on every call and read back by getKey.
     */
    private String mKey;

    /**
     * 设置当前用户登录信息接口
     * @param loginInfo
     * 		登陆信息
     * @return
     * 		成功为true，失败为false。
     */
    public final boolean setLoginInfo(LoginInfo loginInfo) {

    	// Returns true only after the credentials pass every check, are copied into the cached
    	// LoginInfo and saved to both preference files, and message data is refreshed; each early
    	// exit returns false.
    	if (loginInfo == null) {
            return false;
        }
    	
    	String mamcSsoTicket = loginInfo.mamcSsoTicket;
        String key = loginInfo.key;
        String mamcId = loginInfo.mamcID;
        int _status = loginInfo.status;
        // A failed status or a missing ticket, key or id still reports the status to plugins
        // before returning false, unlike the later checks, which return false without notifying
        // anyone.
        if (_status == PAAnydoorLogin.LOGIN_FAIL || mamcSsoTicket == null || key == null
                || mamcId == null) {
            PluginManager2.getInstance().onLoginResult(_status);
            return false;
        }
        
        if(!PAAnydoor.getInstance().isToggle()){
        	return false;
        }
    	

    	if(!PAAnydoor.getInstance().isInitAnydoorInfo()){
    		HFLogger.i(TAG, "anydoor is not initial");
    		return false;
    	}
    	
    	//检测本地资源能否使用
    	if(!JarResources.isResourceValid()){
    		return false;
    	}

        // Fields are copied into the cached object instead of replacing it, so anyone already
        // holding the result of getLoginInfo sees the new values; getLoginInfo returns null only
        // when the toggle is off, which was ruled out above.
        LoginInfo tempInfo = getInstance().getLoginInfo();
        if (tempInfo == null) {
            return false;
        }else {
        	
			HFLogger.i(TAG, "登录信息： mamcID=" + mamcId + " status=" + _status);

			tempInfo.mamcSsoTicket = mamcSsoTicket;
			tempInfo.key = key;
			tempInfo.mamcID = mamcId;
			tempInfo.status = _status;

			// 参数保存本地
			Context context = PAAnydoor.getInstance().getContext();
			if (context != null) {
				SharedPreferences.Editor editor = context
						.getSharedPreferences(
								"anyDoor_preferences_loginingo", Context.MODE_PRIVATE)
						.edit();
				// The ticket is encrypted before storage and written only when non-empty, so an
				// empty ticket leaves the previously stored one in place.
				if (!TextUtils.isEmpty(tempInfo.mamcSsoTicket)) {
					editor.putString("mamcSsoTicket",
							CommonTools.encryptString(tempInfo.mamcSsoTicket));
				}
				editor.putString("mamcId", tempInfo.mamcID);
				editor.putString("key", tempInfo.key);
				editor.putInt("status", tempInfo.status);
				editor.apply();
			}
			
			// The same values go to a second, long-lived file that clearLoginPrefs never touches;
			// getLongLoginInfo reads from it.
			Context longContext = PAAnydoor.getInstance().getContext();
			if (longContext != null) {
				SharedPreferences.Editor editor = longContext
						.getSharedPreferences("anyDoor_preferences_long_login",
								Context.MODE_PRIVATE).edit();
				if (!TextUtils.isEmpty(tempInfo.mamcSsoTicket)) {
					editor.putString("long_login_ticket", CommonTools.encryptString(tempInfo.mamcSsoTicket));
				}
				editor.putString("long_login_mamcid",
						tempInfo.mamcID);
				editor.putString("long_login_key", tempInfo.key);
				editor.apply();
			}
		}

        //把SSOTicket设置到PersonalCenterManager中
        PersonalCenterManager.getInstance().setSsoTicket(mamcSsoTicket);
        
        //此处对比上次手机登录信息，如果不同，则进行账号切换时清理相关数据的操作
        boolean isReset = false;
        // An id absent from the message centre's known list counts as an account switch, and all
        // stored pull-time data is deleted; a returning id keeps it.
        if(!MsgCenterManager.getInstance().getMamcIdList().contains(mamcId)){
        	isReset = true;
        }
        
        if(isReset){
        	MsgCenterManager.getInstance().deleteAllPullTimeData();
        }
        
        //清除消息中心的所有对话
        MsgCenterManager.getInstance().clearSession();
        // Sessions are cleared and the unread count re-announced on every successful login,
        // whether or not the account changed, before new messages are requested.
        MsgCenterManager.getInstance().notifyUnreadCount();
        
        MsgCenterManager.getInstance().isPullTimeout();
        
        MsgCenterManager.getInstance().requestMessage(null, "2");
        
        //登录成功后，业务消息重新拉取回调
        BizMessageManager.getInstance().refresh(null);
        
        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "login_time", System.currentTimeMillis());

        // 参数通知插件
        PluginManager2.getInstance().onLoginResult(_status);
      
        return true;
    }

    /**
     * 清除登录信息
     */
    private static void clearLoginPrefs(Context context) {
        // Clears only the short-lived file, which also holds loginKey; the long-login file
        // survives logout.
        if (context != null) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("anyDoor_preferences_loginingo", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * Sends a login-status check for the cached ticket. An AES key encrypts a JSON payload, that
     * key is RSA-encrypted with the configured public key and signed with the configured private
     * key, and all three are sent as POST parameters. Returns silently if any piece can't be built
     * or the network is unavailable; results arrive only through the HTTP callback.
     */
    private void checkLoginStatus(final HFJsCallbackParam param,final String eventType,final SizeAwareLayout.SizeChangeListener listener ){
    	HFLogger.i(TAG,"checkLoginStatus被调用了");

		// 获取在线地址
		String urlStr = ADConfigManager.getInstance().getConfigUrl(
				"CHECK_LOGIN_STATUS")+ "?v=2.8.0&appName=PA01100000000_02_XXZX";
        HFRequestParam param2 = AnydoorDbHelper.InitialConfigTable.buildRequestParam(
                PAAnydoor.getInstance().getAnydoorInfo());
		LoginInfo loginInfo = getLoginInfo();

		if( loginInfo!= null){

			// 获取登录SHA1相关加密信息
			HashMap<String, String> loginPostMapList = PAAnydoorLogin.getInstance()
					.getSSOSHA1(loginInfo.mamcSsoTicket,
							loginInfo.key);
			// A null map means PAAnydoorLogin.getSSOSHA1 refused (toggle off, SDK info not
			// initialised or resources invalid), so no request is made.
			if(loginPostMapList == null){
				return ;
			}
			String publicKey = ADConfigManager.getInstance().getConfig("pcenterrsapublickey");
			String priKey = ADConfigManager.getInstance().getConfig("pcenterrsaprivatekey");
			//加密流程
			final String aes_key = generateAesKey();
			// The key is also kept in the final local, so the callback decrypts with its own
			// request's key even if a later call overwrites mKey.
			mKey=aes_key;

			// The payload is built by string concatenation as JSON, with the signature and
			// timestamp taken from the map's SHA1Value and timestamp entries.
			String sourceData = "{\"_t\":\""+ CommonUtils.getTime()
					+"\",\"appId\":\"PA01100000000_02_XXZX"
					+"\",\"appName\":\"PA01100000000_02_XXZX"
					+"\",\"ssoTicket\":\""+loginInfo.mamcSsoTicket
					+"\",\"signature\":\""+loginPostMapList.get("SHA1Value")
					+"\",\"timestamp\":\""+loginPostMapList.get("timestamp")+"\"}";

			String access_t = AESCBCUtils.encrypt(sourceData, aes_key);
			final byte[] keyBytes = Base64.decode(publicKey,2);

			byte[] encryptBytes = null;
			String access_sign = null;
			try {
				// The AES key is RSA-encrypted with PKCS#1 padding and separately signed with
				// SHA1withRSA through the BC provider; an exception in either step leaves its
				// result null and is only logged.
				encryptBytes = RSACoder.encodeByPublicKey(aes_key.getBytes("UTF-8"), keyBytes, "RSA/None/PKCS1Padding");
                access_sign = RSACoder.sign(aes_key, priKey,"UTF-8","BC","SHA1withRSA");
			} catch (Exception e1) {
                HFLogger.e("ADLoginManager",e1);
			}
            HFLogger.i("ADLoginManager","access_sign"+access_sign);

			if(null == encryptBytes){
                HFLogger.d("ADLoginManager","null == encryptBytes");
				return;
			}
			if (null == access_t){
                HFLogger.d("ADLoginManager","null == access_t");
				return;
			}
			if(null == access_sign){
                HFLogger.d("ADLoginManager","null == access_sign");
				return;
			}
			// Flag 2 is Base64.NO_WRAP; the lines below also strip carriage returns, line feeds
			// and spaces from all three values before they become parameters.
			final String access_k = Base64.encodeToString(encryptBytes, 2);
			access_t = access_t.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll(" ", "");
			final String final_access_k = access_k.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll(" ", "");
			access_sign = access_sign.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll(" ", "");
			param2.addParams("access_t", access_t);
			param2.addParams("access_k", final_access_k);
			param2.addParams("access_sign", access_sign);

            HFLogger.i(TAG,"检查登录态消息请求地址:"+urlStr+param2);
			String netType = CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext());
			// Posts only when the network type is not INVALID; otherwise nothing is sent and no
			// callback runs.
			if(!"INVALID".equals(netType)){

                HttpClient2.getInstance().postRequest(urlStr,param2,new HttpCallback() {
                    @Override
                    public final void onSuccess(String data) {
                        HFLogger.i(TAG,"登录态验证信息："+data+",回调函数CallBack"+listener);
                        HFLogger.i(TAG,"获取消息中心加密信息成功："+data+","+ CommonUtils.getTime());
                        // The reply is decrypted with the same AES key that encrypted this
                        // request's payload; the result is only logged.
                        String finalResult = MsgCenterManager.getInstance().decryptPersonalData(data,aes_key);
                        HFLogger.i(TAG,"获取消息中心解密信息成功："+finalResult);

                    }

                    @Override
                    public final void onFailure(Throwable ex, String errorMsg) {
                        // On failure the web-side caller gets event 1002 with an error JSON
                        // through its callback parameter.
                        ADH5IfManager.postEventObject(param, 1002, "{\"error\":\"1001\"}");

                    }
                });
				}

		}
    }
    /**
     * Writes the same fields, with the same encryption rule, as the first block of setLoginInfo to
     * the short-lived file.
     */
    private static void saveLoginInfo(LoginInfo loginInfo){
    	 // 参数保存本地
        Context context = PAAnydoor.getInstance().getContext();
        if (context != null) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("anyDoor_preferences_loginingo", Context.MODE_PRIVATE)
                    .edit();
            String mamcSsoTicket = loginInfo.mamcSsoTicket;
            if (!TextUtils.isEmpty(mamcSsoTicket)){
            	mamcSsoTicket = CommonTools.encryptString(mamcSsoTicket);
            	editor.putString("mamcSsoTicket", mamcSsoTicket);
            }
            editor.putString("mamcId", loginInfo.mamcID);
            editor.putString("key", loginInfo.key);
            editor.putInt("status", loginInfo.status);
            editor.apply();
        }
    }
    
    /**
     * Stored in the short-lived file, so clearLoginPrefs removes it too; needs PAAnydoor's context
     * to be set.
     */
    public static void saveLoginKey(String key){
    	Context context = PAAnydoor.getInstance().getContext();
    	SharedPreferences.Editor editor = context
                .getSharedPreferences("anyDoor_preferences_loginingo", Context.MODE_PRIVATE)
                .edit();
    	editor.putString("loginKey", key);
        editor.apply();
    }
    /**
     * Long-lived counterpart of saveLoginInfo; stores no status, and an empty ticket leaves the
     * stored one unchanged.
     */
    private static void saveLongLoginInfo(LoginInfo loginInfo){
    	 // 参数保存本地
        Context context = PAAnydoor.getInstance().getContext();
        if (context != null) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("anyDoor_preferences_long_login", Context.MODE_PRIVATE)
                    .edit();
            String mamcSsoTicket = loginInfo.mamcSsoTicket;
            if (!TextUtils.isEmpty(mamcSsoTicket))
            	{
            	mamcSsoTicket = CommonTools.encryptString(mamcSsoTicket);
            	editor.putString("long_login_ticket", mamcSsoTicket);
            	}
            editor.putString("long_login_mamcid", loginInfo.mamcID);
            editor.putString("long_login_key", loginInfo.key);
            editor.apply();
        }
    }

    /**
     * 获取单例实例
     * 
     * @return 返回单例实例
     */
    public static ADLoginManager getInstance() {
        return SingletonHolder.instance;
    } 

	/**
	 * Builds a 16-character key in which each position is, with equal chance, a letter or a digit.
	 * A letter picks base 65 or 97 at random, so base 65 plus 2 gives 'C' and base 97 plus 2 gives
	 * 'c'.
	 */
	private static String generateAesKey() {

		SecureRandom r = new SecureRandom();
		String result = "";
		for (int i = 0; i < 16; i++) {
			String type = r.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(type)) { // 产生字母
				int choice = r.nextInt(2) % 2 == 0 ? 65 : 97; // 取得大写字母还是小写字母
				result += (char) (choice + r.nextInt(26));
			} else if ("num".equalsIgnoreCase(type)) { // 产生数字
				result += String.valueOf(r.nextInt(10));
			}
		}
		return result;

	}

	 private String getKey(){
		 return mKey;
	 }

    /**
     * 私有化构造函数
     */
    private ADLoginManager() {

    }
    
    /**
     * Returns the stored loginKey, or an empty string when there is no context or nothing is
     * stored.
     */
    public static String getLoginKey(){
    	String loginKey = "";
		if(null != PAAnydoor.getInstance().getContext()){
			Context context = PAAnydoor.getInstance().getContext();
			SharedPreferences sp = context.getSharedPreferences("anyDoor_preferences_loginingo",Context.MODE_PRIVATE);
	
			loginKey = sp.getString("loginKey", "");
		}
    	HFLogger.i(TAG, "获取一帐通");
		return loginKey;
    }
    
    /**
     * Always returns a new LoginInfo. With no context its fields stay at LoginInfo's defaults;
     * otherwise they are read from the long-lived file with empty-string defaults, and the ticket
     * is passed through decryptString. Status is never set here.
     */
    public static LoginInfo getLongLoginInfo(){
    	LoginInfo loginInfo = new LoginInfo();
    	Context context = PAAnydoor.getInstance().getContext();

		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("anyDoor_preferences_long_login", Context.MODE_PRIVATE);
			String ticket = sp.getString( "long_login_ticket","");
			String mamcID = sp.getString("long_login_mamcid", "");
			String key = sp.getString( "long_login_key", "");
			ticket = CommonTools.decryptString(ticket);
			loginInfo.mamcSsoTicket = ticket;
			loginInfo.mamcID = mamcID;
			loginInfo.key = key;
		}
		return loginInfo;
    }
    /**
     * 清除当前用户登录信息接口
     * 
     * @return 成功为true,失败为false
     */
    public final boolean clearLoginInfo(String isClearCookie) {
        // Logs out. Returns false with nothing cleared when the toggle is off or there is no
        // context. Otherwise it drops the cache and short-lived preferences, resets
        // personal-centre, business-message and plugin data, optionally removes cookies, and
        // refreshes the message centre.
        Context context = PAAnydoor.getInstance().getContext();
        
        if(!PAAnydoor.getInstance().isToggle()){
        	return false;
        }
        
        // SDK未初始化
        if (context == null) {
            return false;
        }
        // 清除用户信息
        if (mLoginInfo != null) {
            // Nulling the cache makes the next getLoginInfo rebuild it from the just-cleared
            // preferences, so it holds no values from the old account.
            mLoginInfo = null;
        }
        clearLoginPrefs(context);

        // 清除个人中心数据
        PersonalCenterManager.getInstance().logout();

        if (PAAnydoor.getInstance().getContext() != null) {
            // 清除自定义消息数据
            BizMessageManager.getInstance().clearAll();
            //自定义消息数据
            EventBus.getDefault().post(new BusEvent(1,"ALL"));
        }
        // 清除插件数据
        NativePluginOpenUtil.clearCache();
        PAAnydoor.getInstance();
        
        // 清除cookie
        if (TextUtils.isEmpty(isClearCookie) || !"NO".equals(isClearCookie)) {
            // Cookies are removed unless the argument is exactly NO: null, empty, REMOVE or
            // lowercase no all clear them. createInstance has to run before getInstance.
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeAllCookie();
        }

        MsgCenterManager.getInstance().clearSession();
        MsgDisplayCache.getInstance().update();
        MsgCenterManager.getInstance().notifyMsgStateChanged();

		HFLogger.i(TAG, "clearLoginInfo success");
        return true;
    }


    /**
     * 清除当前用户登录信息接口，不刷新消息中心
     *
     * @return 成功为true,失败为false
     */
    public final boolean clearLoginInfoSilently() {
        // Does the same clearing as clearLoginInfo, but always removes cookies and leaves the
        // message-centre session, display cache and state notification untouched.
        Context context = PAAnydoor.getInstance().getContext();

        if(!PAAnydoor.getInstance().isToggle()){
            return false;
        }

        // SDK未初始化
        if (context == null) {
            return false;
        }
        // 清除用户信息
        if (mLoginInfo != null) {
            mLoginInfo = null;
        }
        clearLoginPrefs(context);

        // 清除个人中心数据
        PersonalCenterManager.getInstance().logout();

        if (PAAnydoor.getInstance().getContext() != null) {
            // 清除自定义消息数据
            BizMessageManager.getInstance().clearAll();

            //自定义消息数据
            EventBus.getDefault().post(new BusEvent(1, "ALL"));
        }
        // 清除插件数据
        NativePluginOpenUtil.clearCache();

        // 清除cookie
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();

        return true;
    }
    

    
    /**
     * 获取登录信息
     *
     */
    public final LoginInfo getLoginInfo() {

    	// Returns null only when the toggle is off; otherwise returns the cached object, built on
    	// first use from the short-lived file with status defaulting to 1, the value of
    	// PAAnydoorLogin.LOGIN_SUCCESS. If there is no context at that moment, an empty LoginInfo
    	// is cached and stays until a clear method nulls it.
    	if(!PAAnydoor.getInstance().isToggle()){
    		return null;
    	}
        if (mLoginInfo == null) {
            mLoginInfo = new LoginInfo();
            Context context = PAAnydoor.getInstance().getContext();
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences(
                		"anyDoor_preferences_loginingo", Context.MODE_PRIVATE);
                String mamcSsoTicket = sp.getString("mamcSsoTicket", "");
                String mamcID = sp.getString("mamcId", "");
                String key = sp.getString("key", "");
                int status = sp.getInt( "status", 1);
                mamcSsoTicket = CommonTools.decryptString(mamcSsoTicket);
                mLoginInfo.mamcSsoTicket = mamcSsoTicket;
                mLoginInfo.mamcID = mamcID;
                mLoginInfo.key = key;
                mLoginInfo.status = status;
            }
        }
		HFLogger.i(TAG, "获取登录信息");
        return mLoginInfo;
    }
    
    static final class SingletonHolder {
        static final ADLoginManager instance = new ADLoginManager();

        private SingletonHolder() {
        }
    }

}
