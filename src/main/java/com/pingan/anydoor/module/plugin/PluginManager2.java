/*
 * Routes plugin opens for the SDK. List-item clicks, host calls by plugin uid and login callbacks
 * all end in openPlugin. openPlugin records analytics, may hand off to an external app or to the
 * host's app-function listener, and otherwise opens the plugin URL in a web view activity, going
 * through login first when the plugin requires it. The singleton keeps state across calls: a
 * pending plugin and redirect URL saved by loginForPlugin and consumed by onLoginResult, and a
 * one-shot last plugin used when the host opens without a uid. Login page URLs are built by
 * HMAC-SHA1 signing a fixed-order parameter string and appending the encoded parameters to a
 * configured base URL.
 */
package com.pingan.anydoor.module.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garnonia.hyperion.core.hfendecrypt.SHACoder;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.model.AnydoorBaseCallback;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.NativePluginOpenUtil;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.hybrid.activity.MsgCenterWebviewActivity;
import com.pingan.anydoor.module.app.AppDownloadManager;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.nativeui.plugin.PluginItem;
import com.pingan.anydoor.nativeui.plugin.secondmenu.SecondMenu;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PluginManager2 {
	
	/**
	 * Parameter names shared by getMap, getStringBuffer and buildQueryString, so the signed string
	 * and the query string use the same keys.
	 */
	private static final String KEY_APPID 	   = "appId";
	private static final String KEY_REGISTER_URL = "registerURL";
	private static final String KEY_MAMC_APPID = "mamcAppId";
	private static final String KEY_RETURN_URL = "returnURL";
	private static final String KEY_TIMES_TAMP = "timestamp";

    /**
     * Set only by loginForPlugin and cleared by onLoginResult after any status, so one login
     * result consumes at most one pending plugin.
     */
    private PluginInfo pendingPlugin;
    /**
     * Not cleared by onLoginResult; the next loginForPlugin call overwrites it.
     */
    private String redirectUrl;
    /**
     * One-shot fallback for openPluginWithParam when it gets a null uid; cleared as soon as it is
     * used.
     */
    private PluginInfo lastPlugin;
    /**
     * Payload sent with the code-67 bus event on every item click.
     */
    private static String cancelByClick = "cancelbyclick";
    /**
     * Shared click handler for plugin views; the view's tag must hold the PluginInfo to open.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            PluginItem pluginItem;
            // ignore rapid repeated clicks
            if (view == null || AnydoorDbHelper.PullTimeTable.isRapidRepeatWithin(500L)) {
                return;
            }
            EventBus.getDefault().post(new BusEvent(67, null, cancelByClick));
            EventBus.getDefault().post(new BusEvent(69, null));
            PluginInfo pluginInfo = (PluginInfo) view.getTag();
            // Icon type "0" additionally posts a code-63 event carrying the plugin and its uid.
            if ("0".equals(pluginInfo.getIconType())) {
                EventBus.getDefault().post(new BusEvent(63, pluginInfo, pluginInfo.getPluginUid()));
            }
            Map hashMap = buildStatMap(pluginInfo);
            if (view instanceof PluginItem) {
                pluginItem = (PluginItem) view;
            } else {
                pluginItem = null;
            }
            // Only PluginItem views can report a notice; any other view type leaves the stats map
            // without a Status entry.
            if (pluginItem != null && pluginItem.hasNotice()) {
                hashMap.put("Status", "notice");
            }
            String charSequence = "";
            // The label names the screen the click came from (location 2 or 3); any other location
            // leaves it empty.
            switch (pluginInfo.getScreenLoc()) {
                case 2:
                    charSequence = "主页面";
                    break;
                case 3:
                    charSequence = "插件中心";
                    break;
            }
            // Items in category "SET" never open a page; they toggle the second menu instead.
            if ("SET".equals(pluginInfo.category)) {
                TalkingDataTracker.setTalkingData(charSequence, "归集插件点击", hashMap);
                TalkingDataTracker.trackPluginClick(pluginInfo);
                SecondMenu instance = SecondMenu.getInstance();
                // Shows the menu when it is hidden or belongs to another plugin. A second click on
                // the same plugin while its menu is showing dismisses it.
                if (!instance.isShowing() || !pluginInfo.pluginUid.equals(instance.getCurrentPluginUid())) {
                    instance.show(PAAnydoor.getInstance().getContext(), view, charSequence);
                    return;
                }
                instance.dismiss();
                return;
            }
            // isNeedBack true with isReturnPermission false marks a UI click, so openPlugin
            // records click analytics and dismisses the second menu.
            openPlugin(pluginInfo, false, true);
        }
    };
    
    /**
     * Holder idiom: the instance is created when getInstance first loads Holder, and JVM class
     * initialisation makes that creation thread-safe.
     */
    static final class Holder {
        static final PluginManager2 instance = new PluginManager2();
        
        private Holder() {};
    }
    
    public static final PluginManager2 getInstance() {
        return Holder.instance;
    }
    
    private PluginManager2() {}
    
	/**
	 * Returns false and stores nothing when the host has no login listener or the plugin is null.
	 * Otherwise it saves the plugin and redirect URL for onLoginResult before asking the host to
	 * log in.
	 */
	public final boolean loginForPlugin(PluginInfo pluginInfo, String redirectUrl) {
		
		if (ADLoginManager.getInstance().loginListener == null || pluginInfo == null) {
			
			return false;
		} else {
			
			this.pendingPlugin = pluginInfo;
			this.redirectUrl = redirectUrl;
			HFLogger.i("userSys", "回调宿主登录-----》redirectUrl = " + redirectUrl);
			ADLoginManager.getInstance().loginListener.onCallbackLogin();
			return true;
		}
	}

	/**
	 * Does nothing unless loginForPlugin saved a plugin. Status 1 opens the redirect page or the
	 * plugin itself. Status -1 posts a code-20 event with 1. Status 0 opens the signed H5 login
	 * page aimed at the redirect URL, or at the plugin URL when there is none.
	 */
	public final void onLoginResult(int loginStatus) {
		
		if (pendingPlugin != null) {
		
			if (loginStatus == 1) {
				
				if (!TextUtils.isEmpty(redirectUrl)) {
					
					Context context = PAAnydoor.getInstance().getContext();
					Intent intent = new Intent(context, CacheableWebViewActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-Activity context
					// such as the SDK context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					// A clone is bundled, so the activity gets its own copy of the pending plugin.
					bundle.putSerializable("plugin", pendingPlugin.clone());
					bundle.putString("redirectUrl", redirectUrl);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					
					// Runs the whole open flow again as a UI click. With an SSO ticket now
					// present, a login-required plugin opens directly.
					openPlugin(pendingPlugin, false, true);
				}
			} else if (loginStatus == -1) {
				
				EventBus.getDefault().post(new BusEvent(20, null, 1));
			} else if (loginStatus == 0) {
				if(TextUtils.isEmpty(redirectUrl)){
					openWithLoginKey(pendingPlugin,pendingPlugin.url);
				}else{
					openWithLoginKey(pendingPlugin,redirectUrl);
					
				}
			}
			
			pendingPlugin = null;
		}
	}
	
	public final void setLastPlugin(PluginInfo pluginInfo) {
		
		this.lastPlugin = pluginInfo;
	}
	
    private PluginInfo getLastPlugin() {
    
    	return lastPlugin;
    }

    /**
     * With a null uid it opens the last plugin saved through setLastPlugin; otherwise it looks the
     * plugin up by uid. It returns false for a null context or an unknown plugin.
     */
    public final boolean openPluginWithParam(Context context, String pluginUid, String param) {
      	boolean openSuccess = false;
    	if (context != null) {
    		PluginInfo queriedPlugin;
    		if (pluginUid == null) {
    			queriedPlugin = Holder.instance.getLastPlugin();
            } else {
            	queriedPlugin = PluginManager.getInstance().queryPluginByUid(pluginUid);
            }
    		
    		HFLogger.d("BeanClickLogin", "openPlugin===>p = " + (queriedPlugin == null));
    		if (queriedPlugin != null) {
    			
    			Holder.instance.setLastPlugin(null);
    			String url = queriedPlugin.url;
    			if (!TextUtils.isEmpty(url)) {
    				
    				// Example: "page?x=1" becomes "page?x=1&pluginId=...", "page?" becomes
    				// "page?pluginId=..." and "page" becomes "page?pluginId=...". Both values are
    				// URL-encoded.
    				if (!TextUtils.isEmpty(param)) {
    					
    					StringBuilder builder = new StringBuilder();
    					builder.append(url);
    					
    					if (url.contains("?")) {
    						
    						if (!url.endsWith("?")) {
    							
    							builder.append("&");
    						}
    					} else {
    						
    						builder.append("?");
    					}
    					
    					builder.append("pluginId=").append(CommonTools.urlEncode(queriedPlugin.pluginUid))
    						   .append("&extraParamValue=").append(CommonTools.urlEncode(param));
    					
    					// The extended URL is written back onto queriedPlugin itself before it is
    					// opened.
    					queriedPlugin.url = builder.toString();
    				} 
    			} 
    			
    			Map<String, String> hashMap = new HashMap<String, String>();
    			// Records the uid argument as given, which is null when the last plugin was used.
    			hashMap.put("Pluginid", pluginUid);
    			TalkingDataTracker.setTalkingData("宿主调用", "插件打开", hashMap);
    			// isNeedBack false skips the click analytics and the second-menu dismissal inside
    			// openPlugin.
    			openSuccess = openPlugin(queriedPlugin, true, false);
    		} 
    	} 
    	
    	return openSuccess;
    }
    
    /**
     * 供宿主按插件ID打开插件
     */
    public final boolean openHostPlugin(final Context context, String pluginUid) {
        boolean openSuccess = false;
        if (context != null && pluginUid != null) {
            final PluginInfo queriedPlugin = PluginManager.getInstance().queryPluginByUid(pluginUid);
            if (queriedPlugin != null) {
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("Pluginid", pluginUid);
                TalkingDataTracker.setTalkingData("宿主调用", "插件打开", hashMap);
                openSuccess = openPlugin(queriedPlugin, true, false);
            }
        }
        return openSuccess;
    }
    
	public final boolean openPlugin(final PluginInfo pluginInfo, boolean isReturnPermission, boolean isNeedBack) {

		// Holds true only for a null plugin; later it is reused to carry the open result.
		boolean openSuccess = !(pluginInfo != null);
        String jumpUrl;
        String needLogin;
		
		
		if (openSuccess) {
			
			return false;
		} else {
			// The uid is recorded as selected before any branch runs, so it is set even when the
			// open later fails.
			PluginManager.getInstance().setSelectedPluginUid(pluginInfo.getPluginUid());
		    Map<String, String> hashMap = new HashMap<String, String>();
		    if (isNeedBack) {
		    	
		    	if (isReturnPermission) {
		            hashMap.put("Pluginid", pluginInfo.pluginUid);
		            TalkingDataTracker.setTalkingData("宿主调用", "插件打开", hashMap);
		    	} else {
		            hashMap = buildStatMap(pluginInfo);
		            TalkingDataTracker.trackPluginClick(pluginInfo);
		    	}
		    }
		    
		    // For jumping apps it opens another app instead of a page, but only when buildJumpUrl
		    // returns a non-empty URL. An empty jump URL falls through to the normal flow.
		    if ("Y".equals(pluginInfo.getIsJumpingApp())){
		    	
		    	jumpUrl = AppJumpHelper.AppJumpHelperHolder.instance.buildJumpUrl(pluginInfo.clone());
		    	if(!TextUtils.isEmpty(jumpUrl)){
		    		
		    		// Passes the jump URL only when the plugin has a jumping link; otherwise only
		    		// the package is launched. Both paths report success.
		    		if(!TextUtils.isEmpty(pluginInfo.getJumpingLink())){
		    			 AppDownloadManager.getInstance().launchAppWithUri(pluginInfo.getJumpAppPackageAndroid(), jumpUrl, null, null);
		    			
		    			 return true;
		    		}else{
		    			 AppDownloadManager.getInstance().launchAppWithUri(pluginInfo.getJumpAppPackageAndroid(),null, null, null);
		    			 return true;
		    		}
		    		
		    	}
		    	
		    	
		    }

            String url = "";
            if (pluginInfo.url != null) {
                // Lower-cased only for this prefix test and the listener call; the later open path
                // still uses the plugin's original URL.
                url = pluginInfo.url.toLowerCase(Locale.CHINA);
            }
            if (url.startsWith(AnydoorBaseCallback.HEADSTRING)) {
                PAAnydoor.OnCallAppFunctionListener callAppListener = PAAnydoor.getInstance().getOnCallAppFunctionListener();
                // URLs with the app-function prefix go to the host listener, already lower-cased.
                // Without a listener the open fails.
                if (callAppListener != null) {
                    callAppListener.onCallAppFunction(url);
                    return true;
                } else {
                    return false;
                }
            }
            
            if (!isReturnPermission && isNeedBack) {
                SecondMenu.getInstance().dismiss();
                
                if (pluginInfo.getScreenLoc() == 2) {
                	TalkingDataTracker.setTalkingData("主页面", "插件点击", hashMap);
                } else if (pluginInfo.getScreenLoc() == 3) {
                	
                	TalkingDataTracker.setTalkingData("插件中心", "插件点击", hashMap);
                }
            }
		    
		    // The rest of the flow uses a clone, so the login and URL paths never touch the
		    // caller's object.
		    PluginInfo p = pluginInfo.clone();
			if(p == null){
				 
				return false;
			}
			
		    
		    if (p.needLogin == null) {
		        needLogin = "";
		    } else {
		        needLogin = p.needLogin;
		    }
		    
		    // Only the exact value "Y" requires login; null or any other value opens the URL
		    // directly.
		    if (needLogin.equals("Y")) {
		    	openSuccess = openPluginWithLogin(p);
		    } else {
		    	openSuccess = openPluginUrl(p);
		    }
		    
			return openSuccess;
		} 
	}

	/**
	 * 打开需要登录的插件：已有SSO票据则直接打开，否则回调宿主登录
	 */
	public final boolean openPluginWithLogin(PluginInfo plugin) {
		
        boolean isOpen = false;
		LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
		// Returns false without doing anything when there is no login info or no plugin.
		if (loginInfo != null && plugin != null) {
			
			if (!TextUtils.isEmpty(loginInfo.mamcSsoTicket)) {
				
				isOpen = openPluginUrl(plugin);
			} else {
				
				if (ADLoginManager.getInstance().loginListener != null) {
					
		        	// An empty redirect makes onLoginResult reopen the plugin itself after a
		        	// successful login.
		        	isOpen = loginForPlugin(plugin, "");
				} else {
					
		        	// Without a host login listener it posts a code-20 event with 3 and returns
		        	// false.
		        	EventBus.getDefault().post(new BusEvent(20, null, 3));
				}
			}
		}
	
		return isOpen;
	}
	
	/**
	 * 按插件URL打开插件页面，原生插件地址走原生插件打开流程
	 */
	public final boolean openPluginUrl(PluginInfo plugin) {
		
		boolean isOpen = false;
		if(plugin != null) {
			
			String pluginUrl = plugin.getUrl();
	        if (TextUtils.isEmpty(plugin.getUrl())) {
	        	
	        	// An empty URL posts a code-20 event with 2.
	        	EventBus.getDefault().post(new BusEvent(20, null, 2));
	        	isOpen = false;
	        } else if (pluginUrl.equals("redirecttosdknativeplugin://pax")) {
	        	
	        	NativePluginOpenUtil.openNativePlugin(plugin);
	        	isOpen = true;
	        } else {
	        	
	        	isOpen = startPluginActivity(PAAnydoor.getInstance().getContext(), plugin);
	        }
		}
		
        return isOpen;
	}
	
	/**
	 * Sends the user to the configured H5 login page, signed with the current login key. The app
	 * id fills both appId and mamcAppId, and the redirect URL is the return URL. Without a login
	 * key the signature stays empty.
	 */
	private void openWithLoginKey(PluginInfo plugin, String redirectUrl) {
		
		if (plugin != null) {
			
			AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
			String h5LoginUrl = ADConfigManager.getInstance().getConfigUrl("URL_H5_LOGIN");
			String loginKey = ADLoginManager.getInstance().getLoginKey();
			String timestamp = String.valueOf(System.currentTimeMillis()); 
			Map<String, String> paramMap = getMap(anydoorInfo.appId, anydoorInfo.appId, redirectUrl, "", timestamp);
			// The signed string uses raw values in fixed order, for example
			// "appId=A&timestamp=T&mamcAppId=A&returnURL=r&registerURL=". The query string carries
			// the same fields URL-encoded.
			String paramBuffer = getStringBuffer(paramMap).toString();
			
			String signature = "";
			if (!TextUtils.isEmpty(loginKey)) {
				
				signature = SHACoder.encodeHmacSHA1toString(paramBuffer, loginKey);
			}
			
			String paramString = "signType=" + SHA1 + "&signature=" + encode(signature) + "&" + buildQueryString(paramMap);
			String finalUrl = joinUrl(h5LoginUrl, paramString);
			PluginInfo newPlugin = plugin.clone();
			newPlugin.url = finalUrl;
			startPluginActivity(PAAnydoor.getInstance().getContext(), newPlugin);
		}
	} 
	
	/**
	 * params must be non-null. Lookups use lower-case keys, and a missing entry becomes "" through
	 * getMap.
	 */
	private void openWithLoginParams(PluginInfo plugin, Map<String, String> params) {
		
		if (plugin != null && !params.isEmpty()) {
			
			String h5LoginUrl = ADConfigManager.getInstance().getConfigUrl("URL_H5_LOGIN");
			String accessTicket = params.get("acessticket");
			String appId = params.get("appid");
			String targetAppId = params.get("targetappid");
			String secretKey = params.get("secretkey");
			String timestamp = String.valueOf(System.currentTimeMillis());
			String loginType = params.get("loginType");
		
			Map<String, String> paramMap = getMap(appId, targetAppId, "", "", timestamp);
			StringBuffer paramBuffer = getStringBuffer(paramMap);
			// loginType goes after registerURL in the signed string and also in the query string,
			// so both stay in step.
			if (!TextUtils.isEmpty(loginType)) {
				
				paramBuffer.append("&loginType=").append(loginType);
			}
			
			String signature = "";
			if (!TextUtils.isEmpty(secretKey)) {
				signature = SHACoder.encodeHmacSHA1toString(paramBuffer.toString(), secretKey);
			}
			
			StringBuffer paramString = new StringBuffer();
			paramString.append("signType=").append(SHA1)
			   .append("&signature=").append(encode(signature))
			   .append("&").append(buildQueryString(paramMap))
			   .append("&acessticket=").append(accessTicket);
			
			if (!TextUtils.isEmpty(loginType)) {
				
				paramString.append("&loginType=").append(loginType);
			}

			String finalUrl = joinUrl(h5LoginUrl, paramString.toString());
			PluginInfo plugin1 = plugin.clone();
			plugin1.url = finalUrl;
			
			startPluginActivity(PAAnydoor.getInstance().getContext(), plugin1);
		}
	}
	
	private void openWithAccessTicket(String appId, String mamcAppId,
			String accessTicket, String secretKey, String returnUrl) {
		
		String h5LoginUrl = ADConfigManager.getInstance().getConfigUrl("URL_H5_LOGIN_BY_PHONENUMBER");
		String timestamp = String.valueOf(System.currentTimeMillis());
		// Does nothing unless the access ticket, app id, mamc app id, secret key and return URL
		// are all non-empty.
		if (!(TextUtils.isEmpty(accessTicket) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(mamcAppId) || TextUtils.isEmpty(secretKey)) 
				&& !TextUtils.isEmpty(returnUrl)) {
			
			StringBuffer paramBuffer = new StringBuffer();
			paramBuffer.append("appId=").append(appId)
					   .append("&timestamp=").append(timestamp)
					   .append("&mamcAppId=").append(mamcAppId)
					   .append("&returnURL=").append(returnUrl)
					   .append("&upgradeFlag=").append("32");
			
			// The access ticket is sent in the query but left out of the signed string, while
			// upgradeFlag "32" is in both.
			String signature = SHACoder.encodeHmacSHA1toString(paramBuffer.toString(), secretKey);
			String paramString = "signType=" + SHA1 + "&signature=" + encode(signature) 
					           + "&appId=" + encode(appId) + "&timestamp=" + encode(timestamp)
					           + "&mamcAppId=" + encode(mamcAppId) + "&returnURL=" + encode(returnUrl)
					           + "&upgradeFlag=" + encode("32") + "&accessTicket=" + encode(accessTicket);
			
			String finalUrl = joinUrl(h5LoginUrl, paramString);
			// A fresh PluginInfo carries only the login URL.
			PluginInfo newPlugin = new PluginInfo();
			newPlugin.url = finalUrl;
			startPluginActivity(PAAnydoor.getInstance().getContext(), newPlugin);
		} 
	}
	
	private static final String SHA1 = "SHA1";
	private static String encode(String str) {
		
		// Null becomes "" so parameters are never encoded as the text "null". The one-argument
		// encode uses the platform default charset.
		return URLEncoder.encode(str != null ? str : "");
	}
	
	private static String joinUrl(String baseUrl, String param) {
		
		// Always inserts "?". For example, a null base and "a=1" give "?a=1", so the base URL must
		// not already hold a query.
		return (baseUrl != null ? baseUrl : "") + "?" + (param != null ? param : "");
	}
	
    /**
     * Key order matches getStringBuffer so the server can rebuild the signed string from the
     * query. An empty map gives an empty buffer.
     */
    private StringBuffer buildQueryString(Map<String, String> params) {
    	
    	StringBuffer buffer = new StringBuffer();
    	if (!params.isEmpty()) {
    		
    		buffer.append(KEY_APPID).append("=").append(encode(params.get(KEY_APPID)))
    		.append("&").append(KEY_TIMES_TAMP).append("=").append(encode(params.get(KEY_TIMES_TAMP)))
    		.append("&").append(KEY_MAMC_APPID).append("=").append(encode(params.get(KEY_MAMC_APPID)))
    		.append("&").append(KEY_RETURN_URL).append("=").append(encode(params.get(KEY_RETURN_URL)))
    		.append("&").append(KEY_REGISTER_URL).append("=").append(encode(params.get(KEY_REGISTER_URL)));
    	} 
    	
    	return buffer;
    }
	
	/**
	 * Empty or null inputs are stored as "", so every key is always present.
	 */
	private static Map<String, String> getMap(String appId, String mamcAppId, String returnUrl, String registerUrl, String timestamp) {
		
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(KEY_APPID, TextUtils.isEmpty(appId) ? "" : appId);
		paramMap.put(KEY_MAMC_APPID, TextUtils.isEmpty(mamcAppId) ? "" : mamcAppId);
		paramMap.put(KEY_RETURN_URL, TextUtils.isEmpty(returnUrl) ? "" : returnUrl);
		paramMap.put(KEY_REGISTER_URL, TextUtils.isEmpty(registerUrl) ? "" : registerUrl);
		paramMap.put(KEY_TIMES_TAMP, TextUtils.isEmpty(timestamp) ? "" : timestamp);
		return paramMap;
	}
	
	/**
	 * Values go in unencoded because this is the exact text that gets signed.
	 */
	private static StringBuffer getStringBuffer(Map<String, String> params) {
		
		StringBuffer buffer = new StringBuffer();
		if (!params.isEmpty()) {
			
			buffer.append(KEY_APPID).append("=").append(params.get(KEY_APPID))
				  .append("&").append(KEY_TIMES_TAMP).append("=").append(params.get(KEY_TIMES_TAMP))
				  .append("&").append(KEY_MAMC_APPID).append("=").append(params.get(KEY_MAMC_APPID))
				  .append("&").append(KEY_RETURN_URL).append("=").append(params.get(KEY_RETURN_URL))
				  .append("&").append(KEY_REGISTER_URL).append("=").append(params.get(KEY_REGISTER_URL));
		}
		
		return buffer;
	}
	
	/**
	 * An exact match with the message-centre URL picks its dedicated activity; every other URL
	 * uses the cacheable web view. It returns false only for a null context or plugin.
	 */
	public static boolean startPluginActivity(Context context, PluginInfo plugin) {
		
		boolean hasStarted = false;
		if (context != null && plugin != null) {
			
			Intent intent;
			if (plugin.url != null && plugin.url.equals(InitialConfig.getInstance().getMsgCenterUrl())) {
				intent = new Intent(context, MsgCenterWebviewActivity.class);
			} else {
				intent = new Intent(context, CacheableWebViewActivity.class);
			}
			
			// FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// The activity receives a clone, so later changes to the caller's object do not reach
			// it.
			bundle.putSerializable("plugin", plugin.clone());
			intent.putExtras(bundle);
			context.startActivity(intent);
			hasStarted = true;
		}
		
		return hasStarted;
	}
    
	/**
	 * plugin must be non-null. The map feeds both the UI click analytics and the click event
	 * label.
	 */
	private static Map<String, String> buildStatMap(PluginInfo plugin) {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("Pluginid", plugin.getPluginUid());
		map.put("Loc", plugin.getLoc());
		map.put("Model", plugin.getModle());
		return map;
	}
	
	/**
	 * Same login branch as the end of openPlugin, but it works on the given object with no clone,
	 * analytics or app-jump handling.
	 */
	private boolean openWithLoginCheck(PluginInfo plugin) {
		
        boolean isOpen = false;
        if (plugin != null) {
        	
            String result;
            if (plugin.needLogin == null) {
            	
                result = "";
            } else {
            	
                result = plugin.needLogin;
            }
            
            if (result.equals("Y")) {
            	
            	isOpen = openPluginWithLogin(plugin);
            } else {
            	
            	isOpen = openPluginUrl(plugin);
            }
        } 
        
        return isOpen;
	}
}
