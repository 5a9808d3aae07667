/*
 * Drives a cached hybrid web page for a WebPageCallback view. It reads the plugin and an optional
 * redirect URL from the launching Intent, picks and loads the start URL, and posts SSO parameters
 * when the plugin needs login. It then reacts to page and JS bridge events that EventBus delivers
 * by integer type. Construction registers a hijack broadcast receiver and the event bus
 * subscription and sets a WindowManager by reflection; release() undoes these, so each instance
 * must be released once. onPause, onResume and onFinish share the finished and loginPage flags,
 * and the class also builds title, ad and analytics data for the page.
 */
package com.pingan.anydoor.hybrid.presentor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.bizmsg.BizMessageManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.yzt.YztDownloadManager;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.hybrid.bridge.ADH5IfCommon;
import com.pingan.anydoor.hybrid.bridge.ADH5IfManager;
import com.pingan.anydoor.hybrid.broadcastreceiver.HijackReceiver;
import com.pingan.anydoor.hybrid.i.WebPageCallback;
import com.pingan.anydoor.hybrid.view.RYMManifestWebView;
import com.pingan.anydoor.module.location.PAAnydoorLocationManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.pluginad.model.PluginAdInfo;
import com.pingan.anydoor.module.pluginad.model.TuchaoInfo;
import com.pingan.anydoor.module.voice.ADVoiceManager;
import com.pingan.anydoor.nativeui.voice.VoiceView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CacheWebViewPresentor {

    private static final String TAG = "CacheWebViewPresentor";
    private Context mContext;
    private WebPageCallback pageView;
    /**
     * Registered only in filterAdInfo for TOA ads, so it stays null otherwise; release()
     * unregisters it only when it was set.
     */
    private OpenPluginReceiver adClickReceiver;
    public PluginInfo plugin;
    /**
     * Read from the "redirectUrl" extra; when non-null it takes priority over any plugin URL in
     * loadStartUrl.
     */
    private String redirectUrl;
    private int mPageIndex;
    private String customTitle;
    private String shareContent;
    private HashMap<String, String> talkingDataParams;
    private boolean loginPage;
    private WebViewHelper lifecycleHelper;
    private HijackReceiver hijackReceiver;
    /**
     * Titles sent from JS (event 106), keyed by the WebView's original URL at the moment the event
     * arrives; getOriginalTitle reads them back.
     */
    private Map<String, String> pageTitleByUrl = new HashMap<>();
    /**
     * Last URL that fired onPageStart; it is cleared before each start or retry so the same URL
     * can fire onPageStart again.
     */
    private String lastPageUrl;
    
    /**
     * Set by onFinish and cleared by onResume; onPause sends the hijack broadcast only while this
     * is false.
     */
    private boolean finished = false;
    private VoiceView voiceView;
	private HFJsCallbackParam voiceCallbackParam;
	/**
	 * Position value set by event 87; "1" makes onPause run the page's goQr script.
	 */
	private String spxPosition="0";
	private static String BLANK_PAGE_URL = "about:blank";
	/**起始页加载YZT*/
	private boolean yztDownloadStarted = false;
	/**
	 * Set together by event 100; when eventFlag is "y" in any case, reportPageOpen hands the back
	 * key to JS through this callback.
	 */
	private HFJsCallbackParam event_Param;
	private String eventFlag;
	public static boolean sNeedRefresh;
	public final PluginInfo getPlugin() {
		return plugin;
	}
    
    public static void openPlugin(String url, String pluginName, String pluginId) {
        openPluginActivity(url, pluginName, pluginId);
    }

    /**
     * Builds a new PluginInfo from the three values and starts CacheableWebViewActivity from the
     * host activity held by PAAnydoor. A clone goes under the "plugin" extra, which parseIntent
     * later reads.
     */
    public static void openPluginActivity(String url, String pluginName, String pluginId) {
    	PluginInfo PluginInfo = new PluginInfo();
    	PluginInfo.url = url;
    	PluginInfo.title = pluginName;
    	PluginInfo.pluginUid = pluginId;
        Context activity = PAAnydoor.getInstance().getActivity();
        Intent intent = new Intent(activity, CacheableWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("plugin", PluginInfo.clone());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Order matters: parseIntent fills plugin before anything uses it, and pageView must already
     * return a RYMManifestWebView for the helper. Each registration made here has a matching
     * unregister in release().
     */
    public CacheWebViewPresentor(Intent intent, Context context,
            WebPageCallback pageView) {
        parseIntent(intent);
        mContext = context;
        this.pageView = pageView;
        lifecycleHelper = new WebViewHelper((RYMManifestWebView) this.pageView.getWebview(), mContext);
        lifecycleHelper.initWebView();
        hijackReceiver = new HijackReceiver();
        mContext.registerReceiver(hijackReceiver, new IntentFilter("RYM_INTENT_HIJACK"));
        EventBus.getDefault().register(this);
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Passes the application context's WindowManager into the WebView callback; release()
        // later sets it back to null.
        injectWindowManager(windowManager);
    }

    private void init(Intent intent, Context context, WebPageCallback pageView) {
        parseIntent(intent);
        mContext = context;
        this.pageView = pageView;
        lifecycleHelper = new WebViewHelper((RYMManifestWebView) this.pageView.getWebview(), mContext);
        lifecycleHelper.initWebView();
        hijackReceiver = new HijackReceiver();
        mContext.registerReceiver(hijackReceiver, new IntentFilter("RYM_INTENT_HIJACK"));
        EventBus.getDefault().register(this);
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        injectWindowManager(windowManager);
    }

    public final void setCustomTitle(String customTitle) {
    	this.customTitle = customTitle;
    }
    
    /**
     * Any exception, such as an unreadable Serializable extra, is logged and leaves the remaining
     * fields unchanged, possibly null; isPluginMissing then reports true.
     */
    public final void parseIntent(Intent intent) {
        try {
            redirectUrl = intent.getStringExtra("redirectUrl");
            plugin = (PluginInfo) intent.getSerializableExtra("plugin");
        } catch (Exception e) {
            HFLogger.e("CacheWebViewPresetor", e.toString());
        }
    }

    public final boolean isPluginMissing() {
        return plugin == null;
    }

    /**
     * URL choice: redirectUrl first. Otherwise the plugin's bad-network URL is used, and it is
     * replaced by plugin.url when that fallback is empty or the network is both available and
     * fast. For example, a plugin with a fallback loads the fallback on a slow link and plugin.url
     * on a fast one.
     */
    public final void loadStartUrl() {
        String url = null;
        lastPageUrl = null;
        if (redirectUrl != null) {
            url = redirectUrl;
        } else {
            if (plugin != null) {
                url = plugin.getUrl4BadNetwork();
                if (TextUtils.isEmpty(url) || (CommonTools.isNetworkAvailable(mContext) && CommonTools.isFastNetwork(mContext))) {
                    url = plugin.url;
                }
            }
        }

        // Plugins whose needLogin is "Y" or "H" get a POST carrying SSO parameters instead of a
        // GET. The method returns here even when postdata is null, so nothing loads in that case.
        if (!TextUtils.isEmpty(url) && plugin != null) {
            String needLogin = plugin.needLogin;
            if ("Y".equalsIgnoreCase(needLogin)
                    || "H".equalsIgnoreCase(needLogin)) {
                String postdata = UrlHelper.buildSsoParams();
                HFLogger.d(TAG, "postdata=" + postdata);
                if (postdata != null) {
                    try {
                        // When handleRedirect returns true, the activity is closed instead of
                        // posting.
                        if (UrlHelper.handleRedirect(url, plugin)) {
                            pageView.finishActivty();
                        } else {
                            pageView.getWebview().postUrl(url, postdata.getBytes("UTF-8"));
                        }
                    } catch (Exception e) {
                        HFLogger.e("adrWebview", e.toString());
                    }
                }
                return;
            }
        }

        // Plain GET for a redirect URL or a plugin without login; an empty URL leaves the WebView
        // untouched.
        if (pageView.getWebview() != null && !TextUtils.isEmpty(url)) {
            pageView.getWebview().loadUrl(url);
        }

    }

    /**
     * With network: if the WebView is showing about:blank, it loads the String stored as the
     * WebView's tag; otherwise it calls reload(). Without network, only a toast is shown.
     * Resetting lastPageUrl lets onPageStart fire again for the same URL.
     */
    public final void retryLoad() {
        HFLogger.i(TAG, "WebView RETRY page ");
        lastPageUrl = null;
        if (CommonTools.isNetworkAvailable(mContext)) {
            if (pageView.getWebview().getUrl() != null && pageView.getWebview().getUrl().equalsIgnoreCase(BLANK_PAGE_URL)) {
                pageView.getWebview().loadUrl((String) pageView.getWebview().getTag());
            } else {
                pageView.getWebview().reload();
            }

        } else {

            Toast.makeText(mContext, "请检查您的网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Priority: the custom title unless it is "找不到网页"; then the plugin title when the WebView
     * title is empty, starts like a URL, is contained in the current URL, or is that not-found
     * text; otherwise the WebView title. It then falls back to shareContent, then "". Titles over
     * 10 chars are cut, so a 14-char title becomes its first 10 chars plus "...".
     */
    public final String getDisplayTitle() {
        String result = "";
        
        if ((!TextUtils.isEmpty(customTitle))&&(!customTitle.equals("找不到网页"))) {
            result = customTitle;
        } else if ((plugin != null)
                && ((TextUtils.isEmpty(pageView.getWebview().getTitle()))
                        || (pageView.getWebview().getTitle().startsWith("http://"))
                        || (pageView.getWebview().getTitle().startsWith("https://"))
                        || ((pageView.getWebview().getUrl() != null) && pageView.getWebview().getUrl()
                                .contains(pageView.getWebview().getTitle())) || pageView.getWebview().getTitle()
                            .equals("找不到网页"))) {
            result = plugin.getTitle();
        } else {
            result = pageView.getWebview().getTitle();
        }
        
        if (TextUtils.isEmpty(result)) {
            result = shareContent;
        }
        
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        else if(result.length()>10){
        	result = result.substring(0, 10)+"...";
        }

        return result;
    }
    
    /**
     * True only when there is a plugin whose needLogin is neither "Y" nor "H", ignoring case; a
     * null plugin gives false.
     */
    public final boolean isLoginNotRequired() {
        return (plugin != null) && (!"Y".equalsIgnoreCase(plugin.needLogin))
                && (!"H".equalsIgnoreCase(plugin.needLogin));
    }

    public final boolean isNavigationV2() {
        return plugin != null && "2".equalsIgnoreCase(plugin.getNavigationVersion());
    }

    /**
     * Returns null when JS (event 106) stored no title for the WebView's current original URL.
     */
    public final String getOriginalTitle() {
        return pageTitleByUrl.get(pageView.getWebview().getOriginalUrl());
    }

    /**
     * Also decides back-key handling. Analytics go out on a background thread. The method returns
     * true when JS has claimed the back key (eventFlag "y"; event 1001 is posted to the stored
     * callback) or when the helper consumed it. False means neither handled the back key.
     */
    public final boolean reportPageOpen() {
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 界面来源埋点
                Resources resources = JarResources.getResources();
                // Resources can be null; then no events are tracked.
                if (resources != null) {
                    Map<String, String> paramsAttr = new HashMap<String, String>();
                    TalkingDataTracker
                            .setTalkingData(resources.getString(R.string.rym_talkingdata_title_str),
                                    resources.getString(R.string.rym_talkingdata_title_backup_str), null);

                    paramsAttr.put("Pluginid", PluginManager.getInstance()
                            .getSelectedPluginUid());
                    TalkingDataTracker.setTalkingData(
                            resources.getString(R.string.rym_TalkingData_The_plugin_content_page),
                            resources.getString(R.string.rym_TalkingData_The_back_page), paramsAttr);
                }
            }
        }).start();
        
        if ("y".equalsIgnoreCase(eventFlag)) {
            // 返回键事件交给 JS 处理
            ADH5IfManager.postEventObject(event_Param, 1001, "");
            return true;
        }
        else if (lifecycleHelper.handleBack(pageView)) {
            return true;
        }
        return false;

    }

    public final String getShareContent() {
        return shareContent;
    }

    public final void onFinish() {
        finished = true;
    }

    /**
     * Position "1" runs goQr in the page, posted to the WebView's thread. While the page is not
     * finishing and a login page is showing, the hijack broadcast reaches the receiver registered
     * in the constructor.
     */
    public final void onPause() {
    	if("1".equals(spxPosition)){
    		pageView.getWebview().post(new Runnable() {
                @Override
                public void run() {
                	pageView.getWebview().loadUrl("javascript:goQr()");
                }
            });
    	}
        if (!finished && loginPage) {
            mContext.sendBroadcast(new Intent("RYM_INTENT_HIJACK"));
        }
    }

	/**
	 * Re-shows the voice view when a voice request (event 53) is pending, stops the helper's
	 * downloads, clears finished, and marks this plugin as current in PluginManager.
	 */
	public final void onResume() {
		if (voiceCallbackParam != null) {
			showVoiceView2();
		}
		lifecycleHelper.stopDownloads();
		finished = false;
		PluginManager.getInstance().setCurrentPlugin(plugin);
	}

    /**
     * Must run once per instance, since it unregisters the receiver and bus subscription made in
     * the constructor; unregistering a receiver twice makes Android throw
     * IllegalArgumentException. The plugin's message is removed only when the DB lists this plugin
     * as having messages. plugin and redirectUrl are nulled afterwards.
     */
    public final void release() {
        lifecycleHelper.destroy();

        List<String> pluginIdsWithMessage = AnydoorDbHelper.InitialConfigTable.getPluginIdsWithMessage();
        if (plugin != null && pluginIdsWithMessage.contains(plugin.pluginUid)) {
            BizMessageManager.getInstance().removeMessage(plugin.pluginUid);
        }
        if (this.voiceCallbackParam != null) {
            ADVoiceManager.getInstance().clear();
        }
        EventBus.getDefault().unregister(this);
        plugin = null;
        redirectUrl = null;
        mContext.unregisterReceiver(hijackReceiver);
        if (adClickReceiver != null) {
            mContext.unregisterReceiver(adClickReceiver);
        }
        // 关闭时清除定位回调
        PAAnydoorLocationManager.getInstance().setUpdateLocationListener(null);
		ADH5IfCommon.setLoadingControlListener(null);
        injectWindowManager(null);
    }

    /**
     * Loads the first entry of the personal plugin list in this WebView. The click is tracked even
     * when that entry is null, and nothing loads when it has no URL.
     */
    public final void openUserCenter() {

        List<PluginInfo> plugins = PluginManager.getInstance().getPersonalPluginList();
        if (plugins != null && !plugins.isEmpty()) {
            PluginInfo personalCenterPlugin = plugins.get(0);
            String pluginUrl = null;
            String selectedPluginId = null;
            if (personalCenterPlugin != null) {
                pluginUrl = personalCenterPlugin.getUrl();
                selectedPluginId = personalCenterPlugin.getPluginUid();
            }

            HFLogger.i(TAG, "点击个人中心 url = " + pluginUrl + " ####  pluginId = " + selectedPluginId);
            // 点击个人中心事件统计
            TalkingDataTracker.trackInfo(personalCenterPlugin);

            if (pluginUrl != null) {
                pageView.getWebview().loadUrl(pluginUrl);
            }
        }
    }

    /**
     * Handles EventBus events on the main thread, switching on the numeric type; types not listed
     * are ignored.
     */
    public void onEventMainThread(BusEvent event) {
        switch (event.getType()) {
            case 2:
            	String url = event.getParam().toString();
                pageView.finishActivty();
                break;
            // Page start: loginPage is set when the URL contains the configured login URL.
            // onPageStart fires only for a URL that is not about:blank and differs from
            // lastPageUrl, so repeated starts for one URL report once.
            case 27:
                String executeUrl = event.getParam().toString();
                
                String loginUrl = ADConfigManager.getInstance().getConfigUrl("URL_H5_LOGIN");
                if (loginUrl != null && executeUrl.contains(loginUrl)) {
                    loginPage = true;
                }
                else {
                    loginPage = false;
                }
                if (!(executeUrl.equals(BLANK_PAGE_URL) || executeUrl.equals(lastPageUrl))) {
                    pageView.onPageStart();
                    lastPageUrl = executeUrl;
                }
                break;
            // Page finished; also schedules the YZT download, which happens once per instance.
            case 28:
            	pageView.onPageFinish();
            	startYztDownload();
            	break;
            // Load error with a URL: the redirect handler may close the activity; otherwise the
            // error code comes from the int param.
            case 29:
            	String errorUrl = (String) event.getParam();
            	
            	if (errorUrl != null){
	                if(UrlHelper.handleRedirect(errorUrl, plugin)){
	                    pageView.finishActivty();
	                    
	                }else{
	                	pageView.onPageError(event.getIntParam());
	                }
            	}
                break;
            // The param must be a decimal integer string; the error is shown and loading stops.
            case 30:
            	int code = Integer.parseInt(event.getParam().toString());
            	pageView.onPageError(code);
            	pageView.getWebview().stopLoading();
            	break;
            case 16:
            	retryLoad();
            	break;
            case 17:
            	openSettings();
            	break;
            // Param is a history step count, negative for going back.
            case 50:
                pageView.getWebview().goBackOrForward((Integer) event.getParam());
                break;
            case 49:
            	pageView.finishActivty();
            	break;
            case 23:
                pageView.getWebview().loadUrl((String) event.getParam());
                break;
			// Keeps the JS voice callback so onResume can show the voice view again.
			case 53:
				voiceCallbackParam = (HFJsCallbackParam) event.getParam();
				showVoiceView2();// 弹出录音pop
				break;
			// Opens a 22050 Hz mono 16-bit mic AudioRecord at its minimum buffer size and starts
			// it to probe the mic. Only when recording did not stay stopped is it released and the
			// voice view shown, with the view created on first use.
			case 110:// 调出语音pop窗口
				HFLogger.d("record", "调出语音pop窗口");
				int bufferSizeInBytes = AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
				audioRecord.startRecording();
				if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
					audioRecord.release();
					if (voiceView == null) {
						voiceView = new VoiceView(mContext);
					}
					voiceView.show();
				}
				break;
			// Level updates for the voice view; event 120 hides it. Both do nothing before event
			// 110 has created the view.
			case 150:
				int level = (Integer) event.getParam();
				if (voiceView != null) {
					voiceView.setLevel(level);
				}
				break;
			case 120:
				if (voiceView != null) {
					voiceView.hide();
				}
				break;
			// JSON with "title" and "webview". It applies only when "webview" equals this
			// WebView's toString, tying the event to this page. At most 48 chars are kept, so a
			// 60-char title keeps its first 48.
			case 95:
				String titleJSstr = (String) event.getParam();
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(titleJSstr);
					String titleStr = jsonObject.getString("title");
					String webviews = jsonObject.getString("webview");
					if ((!(titleStr == null || "".equals(titleStr)))
							&& (this.pageView.getWebview().toString().equals(webviews))) {
						// 自定义的toa 处理分享的内容
						shareContent = titleStr.substring(0, titleStr.length() > 48 ? 48 : titleStr.length());
					}
				} catch (Exception e) {
					HFLogger.e(e);
				}
				break;
			case 87:
				spxPosition=(String) event.getParam();
				HFLogger.i(TAG,"-------->spxPosition="+spxPosition);
	            break;
			case 106:
				String params = (String) event.getParam();
				try {
					JSONObject jsonObject =NBSJSONObjectInstrumentation.init(params);
					String title = jsonObject.getString("title");
					pageTitleByUrl.put(pageView.getWebview().getOriginalUrl(), title);
				} catch (Exception e) {
					HFLogger.e(e);
				}
				break;
			// Only HashMap params are kept; reportClose later adds Pluginid to this map.
			case 82:
				if (event.getParam() instanceof HashMap) {
					talkingDataParams = (HashMap<String, String>) event.getParam();
				}
				break;
			case 100:
				this.event_Param = (HFJsCallbackParam) event.getParam();
				// 接收JS属性，为 y 时返回键交给 JS 处理
				eventFlag = event.getStrParam();
				break;
			default:
				break;
		}
	}

    /**
     * Returns the first tucao entry whose plugin id equals this plugin's uid. It returns null when
     * the list, plugin or uid is null, or when nothing matches.
     */
    public final TuchaoInfo findTuchaoInfo() {
        List<TuchaoInfo> tuchaoList = com.pingan.anydoor.module.pluginad.PluginAdManager.getInstance().getTucaoInfos();
        if (tuchaoList != null && plugin != null && plugin.pluginUid != null) {
            for (TuchaoInfo info : tuchaoList) {
                if (plugin.pluginUid.equals(info.getPluginId())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup for ads, but the match passes through filterAdInfo, so a match can still yield
     * null.
     */
    public final PluginAdInfo findAdForPlugin() {
        List<PluginAdInfo> adList = com.pingan.anydoor.module.pluginad.PluginAdManager.getInstance().getAdInfos();
        if (adList != null && plugin != null && plugin.pluginUid != null) {
            for (PluginAdInfo adInfo : adList) {
                if (plugin.pluginUid.equals(adInfo.getPluginId())) {
                    return filterAdInfo(adInfo);
                }
            }
        }
        return null;
    }

    /**
     * Non-TOA positions: the ad is returned when its URL array is null or empty, or when the first
     * URL starts with http or anydoorplugin; other schemes give null. TOA positions ("toa_show",
     * "toa_sdk_show") always give null. If the YZT version is supported, it registers the click
     * receiver and shows the ad through the manager.
     */
    private PluginAdInfo filterAdInfo(PluginAdInfo adInfo) {
        if (!("toa_show".equals(adInfo.getPosition()) || "toa_sdk_show".equals(adInfo.getPosition())) ) {
            if ((adInfo.getUrl() == null || adInfo.getUrl().length <= 0
                    || adInfo.getUrl()[0].startsWith("http")
                    || adInfo.getUrl()[0].startsWith("https")
                    || (adInfo.getUrl()[0].startsWith("anydoorplugin"))) // 支持插件协议跳转
                    || adInfo.getUrl() == null || adInfo.getUrl().length == 0) {
                return adInfo;
            }
        }
        else {
            if (PluginAdManager.getInstance().isYztVersionSupported()) {
                adClickReceiver = new OpenPluginReceiver();
                mContext.registerReceiver(adClickReceiver,
                        new IntentFilter("com.pingan.anydoor.ACTION_AD_CLICKED"));
                PluginAdManager.getInstance().showAd(adInfo);
            }
        }
    	return null;
	}

    /**
     * Walks WebView's mWebViewCore, then mBrowserFrame, to the static sConfigCallback and sets its
     * mWindowManager. If any field is absent or access fails, the exception is swallowed and
     * nothing changes; null is passed on release.
     */
    private static void injectWindowManager(WindowManager windowManager) {

        try {
            // 通过反射替换 WebView 静态配置回调中的 WindowManager
            Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore")
                    .getType().getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);

            Object sConfigCallbackObj = sConfigCallback.get(null);
            if (sConfigCallbackObj != null) {
                Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
                mWindowManager.setAccessible(true);
                mWindowManager.set(sConfigCallbackObj, windowManager);
            }
        } catch (Exception e) {
        }
    }

	/**
	 * 插件页面加载完成后，按插件配置的延迟（默认5秒）安排YZT下载
	 */
	private void startYztDownload() {
		// The flag is set before scheduling, so later page-finish events do nothing. Delay is the
		// plugin's download time in seconds times 1000, so "3" gives 3000 ms. If parsing fails,
		// for example on a non-number or a null plugin, the delay stays 5000.
		if (yztDownloadStarted) {
			return;
		}
		yztDownloadStarted = true;
		int delayTime = 5000;
		try {
			delayTime = Integer.parseInt(plugin.getDownloadTime()) * 1000;
		} catch (Exception e) {
			HFLogger.e(TAG, "yztDownload == > delayTime " + e.toString());
		}
		YztDownloadManager.getInstance().scheduleInstallPrompt(plugin, delayTime);
	}


	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. The resolveActivity
	 * check avoids ActivityNotFoundException on devices without a settings screen.
	 */
	private void openSettings() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
         		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         		if (intent.resolveActivity(mContext.getPackageManager()) != null) {
         			mContext.startActivity(intent);
         		} else {
         			HFLogger.e("WebViewNetworkView", "机型不支持打开设置界面！");
         		}
	}


	/**
	 * mContext is cast to Activity, and plugin must be non-null for its uid.
	 */
	private void showVoiceView2() {
		if (this.voiceCallbackParam != null)
			ADVoiceManager.getInstance().showVoiceView((Activity) mContext, this.voiceCallbackParam, this.plugin.pluginUid, 0);
	}

	/**
	 * Same priority as getDisplayTitle, but without the shareContent fallback or truncation, and
	 * it may return null.
	 */
	private String resolveTitle(){
		String result = null;
		if(!TextUtils.isEmpty(customTitle)&&(!"找不到网页".equals(customTitle))){
			result = customTitle;
		}
		else if(plugin!=null && (TextUtils.isEmpty(pageView.getWebview().getTitle())
				|| pageView.getWebview().getTitle().startsWith("http://")
				|| pageView.getWebview().getTitle().startsWith("https://")
				|| (pageView.getWebview().getUrl()!=null && pageView.getWebview().getUrl().contains(pageView.getWebview().getTitle()))
				|| "找不到网页".equals(pageView.getWebview().getTitle()))){

            result = plugin.getTitle();
		}
		else{
			result = pageView.getWebview().getTitle();
		}
		return result;
	}
	
	private boolean isBlankPage() {
		return pageView.getWebview().getUrl().equals(BLANK_PAGE_URL);
	}
	
	/**
	 * URL is the tucao entry's plugin path. For type "2", spitslotId and pluginid query params are
	 * appended: path "p", slot 7 and uid "u" give "p?spitslotId=7&pluginid=u". It opens under a
	 * fixed plugin id with the current plugin's title, and plugin must be non-null.
	 */
	public final void openTuchaoAd(TuchaoInfo info) {
		String url = info.getPluginPath();
        String title = plugin.getTitle();
        HashMap<String, String> paramsAttr = new HashMap<String, String>();
        paramsAttr.put("Pluginid", plugin.pluginUid);
        
        if ("2".equals(info.getType())) {
        	url = url + "?spitslotId="+info.getSpitslotId() + "&pluginid="+plugin.getPluginUid() ;
        	//吐槽插件广告位id统计
        	paramsAttr.put("BuoyPluginID", info.getSpitslotId());
        }

        TalkingDataTracker.setTalkingData("插件浮动磁铁", "插件浮动磁铁点击", paramsAttr);
        
        openPluginActivity(url,title,"PA01100000000_02_FUBIAO");
	}

    /**
     * 关闭按钮事件统计
     */
    public final void reportClose() {
        // When JS supplied params (event 82), those are sent with Pluginid added, plus a
        // title-close event; otherwise only a Pluginid map is sent. The extra ad-close event
        // applies only to the fixed ad plugin id.
        Resources resources = JarResources.getResources();
        if (resources != null) {
            if (talkingDataParams != null && talkingDataParams.size() > 0) {
                talkingDataParams.put("Pluginid", plugin.pluginUid);
                TalkingDataTracker.setTalkingData(
                        resources.getString(R.string.rym_TalkingData_The_plugin_content_page),
                        resources.getString(R.string.rym_TalkingData_The_close_button), talkingDataParams);
                TalkingDataTracker.setTalkingData(resources.getString(R.string.rym_talkingdata_title_str),
                        resources.getString(R.string.rym_talkingdata_title_close_str), null);
            }
            else {
                Map<String, String> paramsAttr = new HashMap<String, String>();

                paramsAttr.put("Pluginid", plugin.pluginUid);
                TalkingDataTracker.setTalkingData(
                        resources.getString(R.string.rym_TalkingData_The_plugin_content_page),
                        resources.getString(R.string.rym_TalkingData_The_close_button), paramsAttr);
            }

            if(plugin !=null&& "PA01100000000_02_AD".equals(plugin.pluginUid)){
                HashMap<String, String> paramsAttrad = new HashMap<String, String>();
                //插件id统计
                paramsAttrad.put("Pluginid", plugin.pluginUid);
                TalkingDataTracker.setTalkingData("广告位", "广告关闭", paramsAttrad);
            }
        }
    }

	public final void openAdLink(String url,String title,String pluginid) {
		Uri urlUri = Uri.parse(url);
		String openTypeStr="html";
		if ("anydoorplugin".equals(urlUri.getScheme())) {
			PluginManager2.getInstance().openHostPlugin(mContext,urlUri.getHost());
			openTypeStr="pluginid";
		} else {
			openPluginActivity(url, title, pluginid);
		}
		
		// 广告栏点击事件统计
        HashMap<String, String> paramsAttr = new HashMap<String, String>();
        paramsAttr.put("Pluginid", plugin.pluginUid);
        TalkingDataTracker.setTalkingData("广告位", "广告点击", paramsAttr);

        //广告栏点击事件统计
        HashMap<String, String> pageParams = new HashMap<String, String>();
        pageParams.put("Pluginid", plugin.pluginUid);
        // ADPluginid falls back to the URL itself when pluginid is null or empty.
        if(pluginid!=null&&!"".equals(pluginid)){
            pageParams.put("ADPluginid", pluginid);
        }else{
            pageParams.put("ADPluginid", url);
        }
        
        pageParams.put("OpenType", openTypeStr);

        TalkingDataTracker.setTalkingData("插件页广告", "页面广告位", pageParams);
	}

}
