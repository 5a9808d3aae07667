/*
 * Manages the device's message store through the native ADMessageCenterJNI object, as a
 * process-wide singleton. init opens the database under the app's files directory and registers
 * MsgCenterHandler for completion messages. requestMessage and requestNextMessage pack login,
 * device and signing data into Bundles and start the native pull on a background executor. When
 * the pull ends, the handler calls buildPullResult, which copies the server's session fields
 * (clientNo, memberId, accessTicket, mcSecret) back into this instance. Later queries, counts and
 * deletes pass those fields to native, and convertBundles turns the returned Bundle rows into
 * MsgItem objects. anydoorInfo and pushAppId are set only in init, so init must run before the
 * request methods or markReadedByMsgTime.
 */
package com.pingan.anydoor.module.msgcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfendecrypt.RSACoder;
import com.garnonia.hyperion.core.hfendecrypt.SHACoder;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.garnonia.hyperion.core.hfmessage.HFHandler;
import com.garnonia.hyperion.core.hfmessage.HFMessage;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.AESCBCUtils;
import com.pingan.anydoor.common.utils.CommonUtils;
import com.pingan.anydoor.common.utils.NetworkUtils;
import com.pingan.anydoor.common.utils.uikit.UiKit;
import com.pingan.anydoor.hybrid.activity.MsgCenterWebviewActivity;
import com.pingan.anydoor.hybrid.bridge.ADH5IfManager;
import com.pingan.anydoor.jni.ADMessageCenterJNI;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;
import com.pingan.anydoor.module.pcenter.model.EncryptPersonalCenterData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.push.ADpushManager;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Callers get the single instance from getInstance; the constructor is private.
 */
public final class MsgCenterManager {

    /**
     * Package-visible so that MsgCenterHandler can call the purge on it directly; the constructor
     * assigns it.
     */
    ADMessageCenterJNI messageCenterJni = null;

    private final static String TAG = "ADMsgCenterManager";
    /**
     * Set from the native init result. If that result is false, a later init call repeats the
     * whole setup, including handler registration.
     */
    private boolean initialized = false;
    private static final String PUBLICKEY = "pcenterrsapublickey";
    private static final String PRIVATEKEY = "pcenterrsaprivatekey";
    private static final String SHA1VALUE = "SHA1Value";
    private static final String TIMESTAMP = "timestamp";
    /**
     * The AES key generated by the latest checkLoginStatus call; getKey exposes it so the
     * encrypted login response can be decrypted.
     */
    private String mKey;
    private String REQUEST_FAILED;
    
    /**
     * Login timeout in milliseconds: 15 × 60 × 1000 = 900000 ms, which is 15 minutes.
     */
    private static int TIME_OUT = 15*60*1000;

    /**
     * Read and cleared by MsgCenterHandler so that old messages are purged only after the first
     * successful pull.
     */
    boolean shouldPurgeOld = true;

    private MsgCenterManager() {
        messageCenterJni = new ADMessageCenterJNI();
    }

    static final class SingletonHolder {
        static final MsgCenterManager INSTANCE = new MsgCenterManager();

        private SingletonHolder() {
        }
    }

    public static MsgCenterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 当前登录用户ClientNo
    private String clientNo = "";

    // 当前登录用户MemberId
    private String memberId = "";

    // 当前登录用户AccessTicket
    private String accessTicket = "";

    /**
     * Resolved in init by looking up anydoorInfo.appId as a config key; sent with every pull and
     * used to scope queries.
     */
    private String pushAppId = "";
    /**
     * timestamp and code hold the values returned by the most recent pull, copied in by
     * buildPullResult.
     */
    private String timestamp = "";
    private String code = "";

    /**
     * Replaced only when a pull returns code "0". It is sent with every request and is the input
     * to computeMcSign; clearSession resets it.
     */
    private String mcSecret = "";
    /**
     * Recomputed at the start of each request from pushAppId, the SSO timestamp and the current
     * mcSecret.
     */
    private String mcSign = "";
    private static final String HMAC_KEY = "YOUR_HMAC_KEY";

    /**
     * Protected-message counts from the last pull, reported as strings in the buildPullResult
     * JSON.
     */
    private String selfProtectedMsgSize = "";
    private String otherProtectedMsgSize = "";
    private MsgCenterCloser closeListener;
    /**
     * Set by each request method from its isH5 argument and read by the handler: "1" sends the
     * pull result to the pending H5 callback. Because it is a single field, the latest request
     * decides where the result goes.
     */
    String fromH5;
    /**
     * The pending H5 callback, set through setH5GetListCallBackParam and cleared by the handler
     * after it posts a result.
     */
    HFJsCallbackParam mParam;
    private AnydoorInfo anydoorInfo ;


    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread, whichever thread
     * the native completion comes from.
     */
    @SuppressLint("HandlerLeak")
    private HFHandler handler = new MsgCenterHandler(this, Looper.getMainLooper());

    /**
     * Returns false without doing anything if context is null or setup already succeeded once.
     */
    public final boolean init(final Context context) {
        if (null != context && !initialized) {
            if (null != messageCenterJni) {
                String sqlPath = "";
                // The native store lives in the app's private files directory. If that directory
                // is unavailable, init returns false and initialized stays false.
                File dir = context.getFilesDir();
                if (dir != null) {
                    sqlPath = dir.getAbsolutePath();
                }

                if (TextUtils.isEmpty(sqlPath)) {
                    return false;
                }

                // Guarantees a trailing separator, so a directory ending in "files" is passed as
                // "files/".
                if (!sqlPath.endsWith("/")) {
                    sqlPath += "/";
                }
                HFLogger.d(TAG, "msg center before init ");
                // Cached for the request methods, which read device and app fields from it without
                // null checks.
                anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
                String deviceId = "";
                if(anydoorInfo != null){
                	deviceId = anydoorInfo.devicedId;
            		pushAppId = getConfigOrEmpty(anydoorInfo.appId);
                }
                // Opens or creates the store named "anydoor_msg" in that directory, tagged with
                // the device id ("" when anydoorInfo is missing).
                initialized = messageCenterJni.init(sqlPath, "anydoor_msg", deviceId);
                messageCenterJni.SetOsType("a");
                HFLogger.d(TAG, "msg center after init = " + initialized);

                // The handler is registered and the display cache started even if the native init
                // returned false.
                HFMessage.registerMessageHandler(handler);
                MsgDisplayCache.getInstance().start();
                MsgDisplayCache.getInstance().update();

                return initialized;
            }
        }
        return false;
    }

    /**
     * Returns true when more than TIME_OUT has passed since the stored login_time. If login_time
     * was never saved it reads as 0, so current minus 0 exceeds 900000 and the method returns
     * true.
     */
    public static boolean isLoginTimeout(){
    	long current = System.currentTimeMillis();
        Context context = PAAnydoor.getInstance().getContext();
    	long loginTime = 0;
    	if(context != null)
    		loginTime = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getLong("login_time", 0L);
    	if((current - loginTime) > TIME_OUT){
    		return true;
    	}
    	return false;
    }
    
    /**
     * The limit comes from InitialConfig in seconds and is multiplied by 1000L, so a limit of 300
     * means 300000 ms. Math.abs makes a stored time in the future also count as elapsed, so a
     * clock set backwards can still trigger a pull.
     */
    public static boolean isPullTimeout() {
		long current = System.currentTimeMillis();
		long messageRequestTime = 0;
        Context context = PAAnydoor.getInstance().getContext();
		if(context != null)
			messageRequestTime = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE)
					.getLong("messageRequestTime", 0L);
		if((Math.abs(current - messageRequestTime)) > (InitialConfig.getInstance().getMsgTimeLimit() * 1000L)){
			return true;
		}
		return false;
	}

    /**
     * Needs init first, because it dereferences anydoorInfo. The appId sent to native is the
     * config value looked up from anydoorInfo.appId, not the raw id.
     */
    public final boolean markReadedByMsgTime(String msgTime) {
    	boolean success = false;
        if (messageCenterJni != null) {
        	HFLogger.i("SX", "appId==>>>"+getConfigOrEmpty(anydoorInfo.appId));
        	success = messageCenterJni.UpdateMsgDataReadedStatusByMsgTime(getConfigOrEmpty(anydoorInfo.appId),
                    msgTime);
        }
        return success;
    }

    /**
     * Builds a JSON object of pull watermarks. When a user is logged in, it adds three per-user
     * times looked up by mamcID with protect types "2", "1" and "3"; the public time always uses
     * "-1" and "0". Logged out, the result is
     * {"publicPullMsgTime":"…","mcSecret":"…","pushAppId":"…"}.
     */
    public final String getPullMsgParam(){
    	StringBuilder sb = new StringBuilder();
    	LoginInfo info = ADLoginManager.getInstance().getLoginInfo();
    	if(null != info){
        	String privatePullMsgTime = getPullTime(info.mamcID, "2");
        	// getPullTime can return null when native leaves pullTime unset; TextUtils.isEmpty
        	// treats null as empty, so it becomes "".
        	if (TextUtils.isEmpty(privatePullMsgTime)) {
        		privatePullMsgTime = "";
            }
        	sb.append("{\"privatePullMsgTime\":\"").append(privatePullMsgTime).append("\",");
        	
        	
        	String  memberPullMsgTime = getPullTime(info.mamcID, "1");
        	if (TextUtils.isEmpty(memberPullMsgTime)) {
            	memberPullMsgTime = "";
            }
        	sb.append("\"memberPullMsgTime\":\"").append(memberPullMsgTime).append("\",");

    		String  protectPullMsgTime = getPullTime(info.mamcID, "3");
    		if (TextUtils.isEmpty(protectPullMsgTime)) {
    	        protectPullMsgTime = "";
    	    }
        	sb.append("\"protectPullMsgTime\":\"").append(protectPullMsgTime).append("\",");
    	}else{
    		// Opens the object here in the logged-out case, because the per-user branch otherwise
    		// supplies the opening brace.
    		sb.append("{");
    	}
    	
    	String  publicPullMsgTime = getPullTime("-1", "0");
		if (TextUtils.isEmpty(publicPullMsgTime)) {
	        publicPullMsgTime = "";
	    }
    	sb.append("\"publicPullMsgTime\":\"").append(publicPullMsgTime).append("\",");
    	
    	
    	// Empty until a pull has returned code "0", or again after clearSession.
    	sb.append("\"mcSecret\":\"").append(mcSecret).append("\",");
    	
    	AnydoorInfo anyinfo = PAAnydoor.getInstance().getAnydoorInfo();
    	if(null != anyinfo){
        	// The closing brace is appended in both branches, so the object is always terminated.
        	sb.append("\"pushAppId\":\"").append(getConfigOrEmpty(anyinfo.appId)).append("\"}");
    	}else{
    		sb.append("\"pushAppId\":\"\"}");
    	}
		HFLogger.i(TAG, "getPullMsgParam:"+sb);
    	
    	return sb.toString();
    }
    
    /**
     * 查询数据库，按业务分类获取消息
     * @param businessType 业务分类
     * @param protectType  保护类型
     * @param start        读取数据连表中的开始索引
     * @param end          读取连表中的结束索引(包括end)
     * @param filterCol    根据哪个字段过滤
     * @param filterText   过滤内容
     * @return ArrayList   满足以上条件的MsgItem列表
     */
    private ArrayList<MsgItem> queryByBusinessType(String businessType, String protectType,
                                                          int start, int end, String filterCol, String filterText) {
        // Returns an empty list rather than null when native is unavailable; otherwise native
        // fills the Bundle list, which is then converted.
        ArrayList<MsgItem> result = new ArrayList<MsgItem>();
        if (messageCenterJni != null) {
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            HFLogger.d(TAG, "getMsgDataByBusinessType::mClientNo = "
                    + clientNo + ", mMemberId = " + memberId + ",mPushAppId = " + pushAppId
                    + ",businesstype = " + businessType
                    + ",protecttype = " + protectType);
            messageCenterJni.GetMsgDataByBusinessType(clientNo, memberId, pushAppId,
                    businessType, protectType, start, end, filterCol, filterText, output);
            convertBundles(output, result);
        }

        return result;
    }

    /**
     * Clears output first, so it ends up holding only the converted input; a null output is left
     * alone. Each Bundle maps by the same keys that addMsgData writes, and pullMsgTime is read as
     * well. input must not be null.
     */
    private static void convertBundles(ArrayList<Bundle> input, ArrayList<MsgItem> output) {
        if (output != null) {
            output.clear();

            for (int i = 0; i < input.size(); i++) {
                Bundle bundle = input.get(i);
                MsgItem item = new MsgItem();

                item.pullMessageId = bundle.getString("pullMessageId");
                item.appId = bundle.getString("appId");
                item.msgTitle = bundle.getString("msgTitle");
                item.msgContent = bundle.getString("msgContent");
                item.businessType = bundle.getString("businessType");
                item.msgType = bundle.getString("msgType");
                item.imgUrl = bundle.getString("imgUrl");
                item.tag = bundle.getString("tag");
                item.actionType = bundle.getString("actionType");
                item.actionValue = bundle.getString("actionValue");
                item.isReaded = bundle.getString("isReaded");
                item.msgTime = bundle.getString("msgTime");
                item.isDisplayed = bundle.getString("isDisplayed");
                item.businessTypeTxt = bundle.getString("businessTypeTxt");
                item.userType = bundle.getString("userType");
                item.userId = bundle.getString("userId");
                item.pullMsgTime = bundle.getString("pullMsgTime");
                item.msgTime = bundle.getString("msgTime");
                item.exParams = bundle.getString("exParams");
                item.isProtected = bundle.getString("isProtected");
                output.add(item);
            }
        }
    }

    /**
     * The argument is used as a config key, not returned itself: a null key or a missing config
     * entry both yield "".
     */
    private static String getConfigOrEmpty(String key) {
    	if (key == null) {
    		 return "";
    	}
        String value = ADConfigManager.getInstance().getConfig(key);
        return value == null ? "" : value;
    }

    /**
     * Throttles push-triggered pulls. rand must equal the push manager's stored value; otherwise
     * the answer is false. The window restarts when 24 × 60 × 60 × 1000 = 86400000 ms have passed
     * since its start, or when no start time could be parsed (requestTime stays 0).
     */
    public static boolean shouldRequestByPush(String rand) {
        boolean shouldRequest = false;
        if (rand != null&& rand.equals(ADpushManager.getInstance().getOpenH5PushMsgRand())) {
            long currTime = System.currentTimeMillis();
            String oldRequestTime = "";
            long requestTime = 0;
            oldRequestTime = PAAnydoor.getInstance().getShareData("pushRequestMsgCenter");
            if (!TextUtils.isEmpty(oldRequestTime)) {
                try {
                    requestTime = Long.parseLong(oldRequestTime);
                } catch (Exception e) {
                    HFLogger.e(TAG, e);
                }
            }
            // A new window stores the current time with count 1 and allows the request. Inside a
            // window, with getMsgCount() of 3, the stored count goes 1→2 and 2→3 (both allowed),
            // and at 3 it is refused, so 3 requests per window are allowed.
            if (currTime - requestTime >= 24*60*60*1000) {
                PAAnydoor.getInstance().setShareData("pushRequestMsgCenter", "" + currTime);
                PAAnydoor.getInstance().setShareData("pushRequestMsgCenterCount", "1");
                shouldRequest = true;
            } else {
                String requestedCount = PAAnydoor.getInstance().getShareData("pushRequestMsgCenterCount");
                int count = 0;
                try {
                    // Inside a window, a missing or unparsable count refuses the request.
                    if (!TextUtils.isEmpty(requestedCount)) {
                        count = Integer.parseInt(requestedCount);
                        if (count < InitialConfig.getInstance().getMsgCount()) {
                            PAAnydoor.getInstance().setShareData("pushRequestMsgCenterCount", "" + (count + 1));
                            shouldRequest = true;
                        }
                    }
                } catch (Exception e) {
                    HFLogger.e(TAG, e);
                }
            }
        }
        return shouldRequest;
    }

    /**
     * Normalises null to "" so that getUserId and the native calls never receive null.
     */
    private void setClientNo(String clientNo) {
        if (clientNo == null) {
            clientNo = "";
        }
        this.clientNo = clientNo;
    }

    private void setMemberId(String memberId) {
        if (memberId == null) {
            memberId = "";
        }
        this.memberId = memberId;
    }

    /** How many stored messages the panel has not shown yet. */
    public final int getSize() {
        return countByDisplayedStatus("1", 0, Integer.MAX_VALUE);
    }

    /**
     * Counts stored rows with the given displayed status, scoped to the current clientNo, memberId
     * and pushAppId; returns 0 when native is unavailable.
     */
    private int countByDisplayedStatus(String displayedStatus, int start, int end) {
        int ret = 0;
        if (messageCenterJni != null) {
            ret = messageCenterJni.GetMsgDataCountByDisplayedStatus(clientNo, memberId,
                    pushAppId, displayedStatus, 0, Integer.MAX_VALUE);
        }
        return ret;
    }

    /**
     * Forwards straight to native; update2Special is passed through unchanged.
     */
    private boolean updateDisplayedStatus(String displayedStatus, boolean update2Special) {
        if (messageCenterJni != null) {
            return messageCenterJni.UpdateMsgDataDisplayedStatus(displayedStatus, update2Special);
        }
        return false;
    }


    private boolean markAllReaded() {
        if (messageCenterJni != null) {
            return messageCenterJni.UpdateMsgDataAllReadedStatus();
        }
        return false;
    }

    /**
     * Prefers clientNo, then memberId: with clientNo "" and memberId "M1" the result is "M1", and
     * "" when both are empty.
     */
    private String getUserId() {
        return !clientNo.isEmpty() ? clientNo : !memberId.isEmpty() ? memberId : "";
    }
    
    /**
     * Fetches the listener from PAAnydoorMsg on every call, so a listener registered later is
     * still reached; does nothing when none is set.
     */
    public static void notifyMsgStateChanged() {
		HFLogger.i(TAG, "通知app消息有新状态");
		PAAnydoorMsg.MsgStateChangeListener mMsgStateChangeListener = PAAnydoorMsg
				.getInstance().getmMsgStateChangeListener();
		HFLogger.i(TAG, "MsgStateChangeListener===="+mMsgStateChangeListener);
		if (mMsgStateChangeListener != null) {
			mMsgStateChangeListener.onStateChanged();
		}
	}
    
    /**
     * Runs the same displayed-status "1" count as getSize on the singleton. It posts BusEvent 43
     * only when the message-center switch is "Y" (case-insensitive) and the count is above zero.
     */
    public static void notifyUnreadCount(){
    	int numUnreaded = 0;

    	MsgCenterManager instance = getInstance();
    	if(instance.messageCenterJni != null){
    		numUnreaded = instance.messageCenterJni.GetMsgDataCountByDisplayedStatus(instance.clientNo, instance.memberId,
    				instance.pushAppId, "1", 0, Integer.MAX_VALUE);
    	}
    	
        HFLogger.d(TAG, " msg center request numUnreaded=" + numUnreaded);
        if ("Y".equalsIgnoreCase(InitialConfig.getInstance().getMsgCenterSwitch()) && numUnreaded > 0) {
            EventBus.getDefault().post(new BusEvent(43, null));
        }
    }
    
	/**
	 * Does nothing when no URL is configured. Starting an activity from a Context that is not an
	 * Activity requires FLAG_ACTIVITY_NEW_TASK; an empty PluginInfo is passed as the "plugin"
	 * extra.
	 */
	public static void openMsgCenterWebview() {
		String msgCenterUrl = InitialConfig.getInstance().getMsgCenterUrl();
		if (!TextUtils.isEmpty(msgCenterUrl)) {
			Intent msgCenterIntent = new Intent(PAAnydoor.getInstance()
					.getContext(), MsgCenterWebviewActivity.class);
			 msgCenterIntent
             	.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PluginInfo mPluginInfo = new PluginInfo();
			msgCenterIntent.putExtra("plugin", mPluginInfo);
			msgCenterIntent.putExtra("redirectUrl", msgCenterUrl);
			PAAnydoor.getInstance().getContext()
					.startActivity(msgCenterIntent);

        }
	}
	
	
    /**
     * Parses the response as EncryptPersonalCenterData and AES-CBC-decrypts its data field with
     * key. A parse error or a null parse result returns "".
     */
    public static String decryptPersonalData(String data, String key) {
		EncryptPersonalCenterData encryptPersonalCenterData = null;
		String jsInfo = null;
		try {
			encryptPersonalCenterData = HFJson.parse(data,
					EncryptPersonalCenterData.class);
		} catch (IOException e) {
			HFLogger.e(TAG, e);
		}
		if(null == encryptPersonalCenterData){
			 HFLogger.d(TAG,"null == encryptPersonalCenterData");
			 return "";
		}
		jsInfo = AESCBCUtils.decrypt(encryptPersonalCenterData.getData(), key);
		return jsInfo;
	}
	

	/**
	 * Builds a 16-character key. For each character, a coin flip picks a letter or a digit; for a
	 * letter, a second flip picks base 65 ('A') or 97 ('a') plus 0–25. For example, base 97 with
	 * offset 2 gives 'c'. The key is all ASCII, so it encodes to 16 bytes in UTF-8.
	 */
	private static String generateRandomKey() {
		StringBuilder sb = new StringBuilder();
		String charOrNum = null;
		char temp = 0;
		SecureRandom random = new SecureRandom();

		for (int i = 0; i < 16; i++) {
			// nextInt(2) already returns only 0 or 1, so the % 2 leaves the value unchanged.
			charOrNum = (random.nextInt(2) % 2 == 0) ? "char" : "num";

			if ("char".equalsIgnoreCase(charOrNum)) {
				temp = (char) ((random.nextInt(2) % 2 == 0 ? 65 : 97)
						+ random.nextInt(26));

				sb.append(temp);
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				sb.append(String.valueOf(random.nextInt(10)));
			}
		}

		return sb.toString();
	}

	
	/**
	 * Before a pull has returned mcSecret, the sign is "". Otherwise the HMAC-SHA1 input is
	 * "pushAppId=P&timestamp=T&mcSecret=S" in exactly this order. Any exception also yields "".
	 */
	private static String computeMcSign(String appId, String timeStamp,
			String mcSecret) {
		if (TextUtils.isEmpty(mcSecret)) {
			return "";
		}
		// Example: appId "A1", timestamp "123" and secret "S" give the input
		// "pushAppId=A1&timestamp=123&mcSecret=S".
		String data = "pushAppId=" + appId + "&timestamp=" + timeStamp
				+ "&mcSecret=" + mcSecret;
		String signature = "";

		try {
			signature = SHACoder.encodeHmacSHA1toString(data, HMAC_KEY);
		} catch (Exception e) {
			HFLogger.e(TAG, e.getMessage());
			return "";
		}

		return signature;
	}
	

	/**
	 * Logged in means login info exists and carries a non-empty mamcID.
	 */
	private static boolean isLogin() {
		LoginInfo info = ADLoginManager.getInstance().getLoginInfo();
		if (info != null && !TextUtils.isEmpty(info.mamcID)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Native writes the watermark into the Bundle under "pullTime"; Bundle.getString returns null
	 * when the key is absent, so callers must handle null.
	 */
	private String getPullTime(String mamcId, String protectType) {
		String time = "";
		if (messageCenterJni != null) {
			Bundle info = new Bundle();
			messageCenterJni.GetMsgPullTimeData(mamcId, protectType, info);
			time = info.getString("pullTime");
		}
		return time;
	}

    
    /**
     * Scoped to the current session ids and pushAppId; returns an empty list when native is
     * unavailable.
     */
    public final ArrayList<MsgItem> getMsgDataByMsgContent(String businessType, int start, int end, String filterCol, String filterText) {
        ArrayList<MsgItem> result = new ArrayList<MsgItem>();
        if (messageCenterJni != null) {
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            messageCenterJni.GetMsgDataByMsgContent(clientNo, memberId, pushAppId, businessType, start, end, filterCol, filterText, output);
            convertBundles(output, result);
        }
        return result;
    }

    
    /**
     * Counts rows with the given read status for the current session ids and pushAppId; returns 0
     * without native.
     */
    public final int countByReadStatus(String readStatus, int start, int end) {
        int ret = 0;
        if (messageCenterJni != null) {
            ret = messageCenterJni.GetMsgDataCountByReadStatus(clientNo, memberId,
                    pushAppId, readStatus, 0, Integer.MAX_VALUE);
        }
        return ret;
    }
    
    
    public final ArrayList<MsgItem> getMsgDataByBusinessTypeAndReadStatus(String readstatus,
            String businesstype, String protecttype, int start, int end, String filterCol,
            String filterText) {
        // Filters by read status, business type and protect type together, for the current
        // session; native fills the Bundle list and it is converted to MsgItems.
        ArrayList<MsgItem> result = new ArrayList<MsgItem>();
        if (messageCenterJni != null) {
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            HFLogger.d(TAG, "getMsgDataByBusinessTypeAndReadStatus::mClientNo = "
                    + clientNo + ", mMemberId = " + memberId + ",mPushAppId = " + pushAppId
                    + ",readstatus = " + readstatus + ",businesstype = " + businesstype
                    + ",protecttype = " + protecttype);
            messageCenterJni.GetMsgDataByBusinessTypeAndReadStatus(clientNo, memberId, pushAppId,
                    readstatus, businesstype, protecttype, start, end, filterCol, filterText,
                    output);
            convertBundles(output, result);
        }

        return result;
    }

    /**
     * 校验登录态，成功后通过callback返回加密的登录态信息
     */
    public final void checkLoginStatus(final HFJsCallbackParam param, final String url, final PullCallback callback) {
        // Returns silently, without calling the callback or posting to H5, if there is no login
        // info, no SSO SHA1 map, any crypto result is null, or the network type is "INVALID".
        // Otherwise it sends access_t (the AES-encrypted ticket JSON), access_k (the AES key
        // RSA-encrypted with the configured public key) and access_sign (the AES key signed
        // SHA1withRSA with the private key).
        HFLogger.i(TAG, "checkLoginStatus被调用了");
        final String requestUrl = ADConfigManager.getInstance().getConfigUrl("CHECK_LOGIN_STATUS")
                + "?v=2.8.0&appName=YOUR_APP_ID";
        HFRequestParam requestParam = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
        LoginInfo info = ADLoginManager.getInstance().getLoginInfo();
        if (info == null) {
            return;
        }

        HashMap<String, String> map = PAAnydoorLogin.getInstance().getSSOSHA1(info.mamcSsoTicket, info.key);
        if (map == null) {
            return;
        }

        String publicKey = ADConfigManager.getInstance().getConfig(PUBLICKEY);
        String privateKey = ADConfigManager.getInstance().getConfig(PRIVATEKEY);
        final String aesKey = generateRandomKey();
        // Each call replaces mKey, so a second call before the first response arrives changes the
        // key that getKey returns.
        mKey = aesKey;
        String sourceData = "{\"_t\":\"" + CommonUtils.getTime()
                + "\",\"appId\":\"YOUR_APP_ID\",\"appName\":\"YOUR_APP_ID\",\"ssoTicket\":\""
                + info.mamcSsoTicket + "\",\"signature\":\"" + map.get(SHA1VALUE)
                + "\",\"timestamp\":\"" + map.get(TIMESTAMP) + "\"}";
        String accessT = AESCBCUtils.encrypt(sourceData, aesKey);
        // The configured public key is expected as Base64 without line wrapping.
        byte[] publicKeyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
        String accessSign = null;
        byte[] encryptBytes = null;
        try {
            encryptBytes = RSACoder.encodeByPublicKey(aesKey.getBytes("UTF-8"), publicKeyBytes, "RSA/None/PKCS1Padding");
            accessSign = RSACoder.sign(aesKey, privateKey, "UTF-8", "BC", "SHA1withRSA");
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        }
        HFLogger.i(TAG, "access_sign" + accessSign);
        // Any null here stops the request after the key has already been stored in mKey.
        if (encryptBytes == null) {
            HFLogger.d(TAG, "null == encryptBytes");
            return;
        }
        if (accessT == null) {
            HFLogger.d(TAG, "null == access_t");
            return;
        }
        if (accessSign == null) {
            HFLogger.d(TAG, "null == access_sign");
            return;
        }

        String accessK = Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
        // Removes carriage returns, newlines and spaces that the encoders may insert, so each form
        // parameter is a single line.
        String cleanAccessT = accessT.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll(" ", "");
        String cleanAccessK = accessK.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll(" ", "");
        String cleanAccessSign = accessSign.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll(" ", "");
        requestParam.addParams("access_t", cleanAccessT);
        requestParam.addParams("access_k", cleanAccessK);
        requestParam.addParams("access_sign", cleanAccessSign);
        HFLogger.i(TAG, "检查登录态消息请求地址:" + requestUrl + requestParam);

        // 无网络时不发起请求
        if ("INVALID".equals(NetworkUtils.getNetworkType(PAAnydoor.getInstance().getContext()))) {
            return;
        }
        HttpClient2.getInstance().sendRequest(requestUrl, requestParam, new HttpCallback() {
            @Override
            public final void onFailure(Throwable error, String content) {
                // Every failure posts the same fixed error body with event 1002 to the H5 param;
                // the callback's onFailure is not called.
                ADH5IfManager.postEventObject(param, 1002, "{\"error\":\"1001\"}");
            }

            @Override
            public final void onSuccess(String content) {
                HFLogger.i(TAG, "登录态验证信息：" + content + ",回调函数CallBack" + String.valueOf(callback));
                HFLogger.i(TAG, "获取消息中心加密信息成功：" + content + "," + CommonUtils.getTime());
                // Decrypts only for the log; callback.onSuccess receives the still-encrypted
                // content.
                HFLogger.i(TAG, "获取消息中心解密信息成功：" + decryptPersonalData(content, aesKey));
                if (callback != null) {
                    callback.onSuccess(param, url, content);
                }
            }
        });
    }

    /**
     * Paged pull. It returns silently when the switch is "N", device info is incomplete, the URL
     * is empty, native is absent, or there is no login or SSO SHA1 map. info2 carries identity,
     * signing and start times; info3 carries the public and private time windows, page numbers and
     * model. The result arrives later through MsgCenterHandler.
     */
    public final void requestNextMessage(final String token, String isH5, String model, String pStartTime, String pEndTime, String pPageNum,
				    		    	String sStartTime, String sEndTime, String sPageNum) {
        if ("N".equalsIgnoreCase(InitialConfig.getInstance().getMsgCenterSwitch())) {
            return;
        }
		final String url = ADConfigManager.getInstance().getConfigUrl("Url_PULL_MSG_V2");
		HFLogger.i("NDH-PA","url="+url);
        if (!AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo) ||
                TextUtils.isEmpty(url) || messageCenterJni == null) {
            return;
        }

    	LoginInfo info = ADLoginManager.getInstance().getLoginInfo();
    	if (info == null) {
    		return;
    	}
    	
    	HashMap<String,String> map = PAAnydoorLogin.getInstance().getSSOSHA1(info.mamcSsoTicket, info.key);
    	if(map == null)
    		return;

    	final String mamcID = info.mamcID;
    	final String timeStamp = map.get(TIMESTAMP);
    	final String signature = map.get(SHA1VALUE);
    	final String ssoTicket = info.mamcSsoTicket;
    	final String tempToken;
    	// A null token is sent as "" so that the Bundle never holds null for it.
    	if(token == null){
    		tempToken = "";
    	}else{
			tempToken = token;
    	}

    	HFLogger.d(TAG,"request msg:accessticket=" + accessTicket);
    	// Stored before dispatch so the handler, which may run as soon as native finishes, knows
    	// whether to answer H5. The Bundle's own "isH5" entry is always "".
    	fromH5 = isH5;
		final Bundle info2 = new Bundle();
		// Dereferences anydoorInfo directly, so init must have run.
		info2.putString("userId", anydoorInfo.userId);
		info2.putString("deviceId", anydoorInfo.devicedId);
		info2.putString("deviceType", anydoorInfo.deviceType);
		info2.putString("osVersion", anydoorInfo.osVersion);
		info2.putString("appId", anydoorInfo.appId);
		info2.putString("appVersion", anydoorInfo.appVersion);
		info2.putString("sdkVersion", anydoorInfo.sdkVersion);
		info2.putString("signature", signature);
		info2.putString("ssoTicket", ssoTicket);
		info2.putString("accessTicket", accessTicket);
		info2.putString("timestamp", timeStamp);
		info2.putString("token", tempToken);
		info2.putString("url", url);
		info2.putString("pushAppId", pushAppId);
		info2.putString("isH5", "");
		info2.putString("mamcId", mamcID);
		info2.putString("privateStartTime", sStartTime);
		info2.putString("publicStartTime", pStartTime);

		
		// Yields "" until some earlier pull has returned code "0" and stored a secret.
		mcSign = computeMcSign(pushAppId, timeStamp, mcSecret);
		info2.putString("mcSign", mcSign);
		info2.putString("mcSecret", mcSecret);
		
		final Bundle info3 = new Bundle();
		info3.putString("publicStartTime", pStartTime);
		info3.putString("publicEndTime", pEndTime);
		info3.putString("publicPageNum", pPageNum);
		
		info3.putString("privateStartTime", sStartTime);
		info3.putString("privateEndTime", sEndTime);
		info3.putString("privatePageNum", sPageNum);
		info3.putString("model", model);
		HFLogger.d(TAG,
				"java-requestNextMessage:USER_ID = "
						+ anydoorInfo.userId + ",DEVICE_ID = "
						+ anydoorInfo.devicedId + ",DEVICE_TYPE = "
						+ anydoorInfo.deviceType
						+ ",OS_VERSION = "
						+ anydoorInfo.osVersion + ",APP_ID = "
						+ anydoorInfo.appId + ",APP_VERSION = "
						+ anydoorInfo.appVersion
						+ ",SDK_VERSION = "
						+ anydoorInfo.sdkVersion
						+ ",SIGNATURE = " + signature
						+ ",SSO_TICKET = " + ssoTicket
						+ ",ACCESS_TICKET = "
						+ accessTicket + ",TIME_STAMP = "
						+ timeStamp + ",TOKEN = "
						+ tempToken + ",URL = " + url
						+ ",PUSH_APP_ID = "
						+ pushAppId + ",MAMC_ID = "
						+ mamcID
						+ ",PRIVATE_START_TIME = "
						+ sStartTime
						+ ",PUBLIC_START_TIME = "
						+ pStartTime
						+ ",MODEL = "
						+ model
						+ ",PUBLIC_END_TIME = "
						+ pEndTime
						+ ",PUBLIC_PAGE_NUM = "
						+ pPageNum
						+ ",PRIVATE_END_TIME = "
						+ sEndTime
						+ ",PRIVATE_PAGE_NUM = "
						+ sPageNum);
		
		        // The native pull runs on UiKit's executor, not the caller's thread; this method
		        // returns before the request completes.
		        UiKit.execute(new Runnable() {
		            public void run() {
		            	messageCenterJni.RequestNextMessage(info2,info3);
		            }
		        });

    	
		return ;
	}
    /**
     * 调用Jni接口加入单条消息
     */
    public final boolean addMsgData(MsgItem ready) {
        // Returns false for a null item or missing native object. The keys mirror those
        // convertBundles reads, but pullMsgTime is not written.
        if (messageCenterJni != null && ready != null) {
            Bundle item = new Bundle();
            item.putString("pullMessageId", ready.pullMessageId);
            item.putString("appId", ready.appId);
            item.putString("msgTitle", ready.msgTitle);
            item.putString("msgContent", ready.msgContent);
            item.putString("businessType", ready.businessType);
            item.putString("msgType", ready.msgType);
            item.putString("imgUrl", ready.imgUrl);
            item.putString("tag", ready.tag);
            item.putString("actionType", ready.actionType);
            item.putString("actionValue", ready.actionValue);
            item.putString("isReaded", ready.isReaded);
            item.putString("msgTime", ready.msgTime);
            item.putString("isDisplayed", ready.isDisplayed);
            item.putString("businessTypeTxt", ready.businessTypeTxt);
            item.putString("userType", ready.userType);
            item.putString("userId", ready.userId);
            item.putString("exParams", ready.exParams);
            item.putString("isProtected", ready.isProtected);

            return messageCenterJni.AddMsgData(item);
        }
        return false;
    }
    
    /**
     * 更新指定已读标记支持h5指定
     */
    public final boolean markReadedByPullId(String deviceNo) {
        // The same native call as updateReadedStatus, with the status fixed to "3".
        if (messageCenterJni != null) {
            return messageCenterJni.UpdateMsgDataReadedStatus(deviceNo, "3");
        }
        return false;
    }

    /**
     * 根据指定pullMessageId取出其对应消息
     */
    public final ArrayList<MsgItem> getMsgDataByPullMessageId(String pullMessageId) {
        // Looks up by id alone, without the session ids or pushAppId.
        ArrayList<MsgItem> result = new ArrayList<MsgItem>();
        if (messageCenterJni != null) {
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            messageCenterJni.GetMsgDataByPullMessageId(pullMessageId, output);
            convertBundles(output, result);
        }
        return result;
    }

    /**
     *
     * @param hosttype 1个人  0公共 3个人未读 4个人已读
     */
    public final ArrayList<MsgItem> getMsgDataByHostType(String hosttype) {
        // Scoped to the session ids and pushAppId; the meaning of each host type value is given in
        // the Javadoc above.
        ArrayList<MsgItem> result = new ArrayList<MsgItem>();
        if (messageCenterJni != null) {
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            messageCenterJni.GetMsgDataByHostType(clientNo, memberId, pushAppId, hosttype, output);
            convertBundles(output, result);
        }
        return result;
    }

    /**
     *
     * @param businesstype 1个人  0公共 3个人未读 4个人已读
     * @return      {"typeList":[{"type":"0","unreadNum":"16","typeTxt":"全部"}]}
     */
    public final String getBusinessTypeAndNum(String businesstype) {
        // Returns null when businesstype is null or native is unavailable. For each row, unreadNum
        // is its "count" only if isReaded is "1", else 0, and only the first row of each
        // businessType is kept. Rows (A,"1",5), (B,"0",3), (A,"0",2) give A:5 and B:0, then the
        // total entry {"type":"0","unreadNum":"5","typeTxt":"全部"}.
        String returnType = null;
        if (businesstype != null) {
            StringBuilder rtJson = new StringBuilder();
            rtJson.append("{\"typeList\":[");
              ArrayList<Bundle> listBundle = new ArrayList<Bundle>();
              Map<String, Map<String, Long>> msgByBusinessType = new HashMap<String, Map<String, Long>>();

              if (messageCenterJni != null) {
                  HFLogger.d(TAG, "getBusinessTypeAndNum::hosttype = " + businesstype);
                  messageCenterJni.GetMsgDataByHostType(clientNo, memberId, pushAppId, businesstype, listBundle);
                  int unreadTotalNum = 0;
                  long unreadNum = 0;
                  if (listBundle.size() > 0) {
                      for (int i = 0; i < listBundle.size(); i++) {
                          Bundle oneBundle = listBundle.get(i);
                          HFLogger.d(TAG, "getBusinessTypeAndNum::listBundle = " + listBundle.toString());
                          String businessType = oneBundle.getString("businessType");
                          String businessTypetxt = oneBundle.getString("businessTypeTxt");
                          String isReaded = oneBundle.getString("isReaded");
                          if ("1".equals(isReaded)) {
                              try {
                                  unreadNum = Integer.parseInt(oneBundle.getString("count"));
                              } catch (Exception e) {
                            	  HFLogger.e(TAG, e);
                              }
                          } else {
                              unreadNum = 0;
                          }
                          // Later rows with an already-seen businessType are ignored, even if they
                          // carry a count.
                          if (!msgByBusinessType.containsKey(businessType)) {
                              Map<String, Long> typenum = new HashMap<String, Long>();
                              typenum.put(businessTypetxt, unreadNum);

                              msgByBusinessType.put(businessType, typenum);
                          }
                      }
                  }

                  String type = "";
                  String typetxt = "";
                  long unreadt = 0;

                  // HashMap iteration order is unspecified, so the per-type entries can appear in
                  // any order; only the "全部" total is always last.
                  Iterator<Map.Entry<String, Map<String, Long>>> iter = msgByBusinessType.entrySet().iterator();

                  while (iter != null && iter.hasNext()) {
                      Map.Entry entry = (Map.Entry) iter.next();
                      type = (String) entry.getKey();
                      Iterator<Map.Entry<String, Long>> iterEntry = ((Map<String, Long>) entry.getValue()).entrySet().iterator();
                      while (iterEntry != null && iterEntry.hasNext()) {
                          Map.Entry entry1 = (Map.Entry) iterEntry.next();
                          typetxt = (String) entry1.getKey();
                          unreadt = ((Long) entry1.getValue()).longValue();
                      }
                      // Each inner map holds one entry, so unreadt is that type's count; the sum
                      // is kept as an int.
                      unreadTotalNum = (int) (unreadTotalNum + unreadt);

                      rtJson.append("{\"type\":\"").append(type).append("\",\"unreadNum\":\"")
                      .append(unreadt).append("\",\"typeTxt\":\"").append(typetxt).append("\"},");
                  }
                  rtJson.append("{\"type\":\"0\",\"unreadNum\":\"").append(unreadTotalNum).append("\",\"typeTxt\":\"全部\"}]}");

                  HFLogger.d(TAG, "getBusinessTypeAndNum::rtJson = " + rtJson);

                  returnType = rtJson.toString();
              }
            }
        return returnType;
    }

    /**
     * 插入一条更新时间
     */
    public final boolean addPullTimeData(Bundle item) {
        // Forwards the Bundle unchanged; its keys are whatever the native pull-time table expects.
        if (messageCenterJni != null) {
            return messageCenterJni.AddMsgPullTimeData(item);
        }
        return false;
    }



    public final ArrayList<MsgItem> getMsgDataByReadStatus(String readStatus, int start, int end) {
        ArrayList<MsgItem> result = new ArrayList<MsgItem>();
        if (messageCenterJni != null) {
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            HFLogger.d(TAG, "getMsgDataByReadStatus::mClientNo = "
                    + clientNo + ", mMemberId = " + memberId + ",mPushAppId = " + pushAppId
                    + ",readstatus = " + readStatus);
            // Filters by read status for the current session ids and pushAppId; native fills the
            // Bundle list and it is converted to MsgItems.
            messageCenterJni.GetMsgDataByReadStatus(clientNo, memberId, pushAppId, readStatus,
                    0, Integer.MAX_VALUE, output);
            convertBundles(output, result);
        }
        return result;
    }

    /**
     * Reads the result of the latest native pull. As a side effect it overwrites code, clientNo,
     * memberId, accessTicket, timestamp and the size fields; mcSecret changes only when code is
     * "0". Every caller, including getSelfProtectedMsgNum, therefore refreshes the session state.
     * Returns "" when native is unavailable.
     */
    public final String buildPullResult() {
        String result = "";
        if (messageCenterJni != null) {
            Bundle info_ext = new Bundle();
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            messageCenterJni.GetRequestReturnLoginInfo(info_ext, output);

            code = info_ext.getString("code");
            clientNo = info_ext.getString("clientNo");
            memberId = info_ext.getString("memberId");
            accessTicket = info_ext.getString("accessTicket");
            String model = info_ext.getString("messagetype");
            if("0".equals(code)){
                mcSecret = info_ext.getString("mcSecret");
            }
            timestamp = info_ext.getString("timestamp");
            selfProtectedMsgSize = info_ext.getString("selfProtectedMsgSize");
            otherProtectedMsgSize = info_ext.getString("otherProtectedMsgSize");

            ArrayList<MsgItem> pullList = new ArrayList<MsgItem>();
            convertBundles(output, pullList);

            String json = "";
            try {
                json = HFJson.serialize(pullList, MsgItem.class);
				HFLogger.d(TAG, "pullmsglist json = " + json + ",mcSign=" + mcSign);

            } catch (IOException e) {
                HFLogger.e(TAG, e);
            }
            
            // The session ids, secret, sign and ticket are normalised to "" because later requests
            // and queries send them to native.
            if(clientNo == null){
            	clientNo = "";
            }
            if(memberId == null){
            	memberId = "";
            }
            if(mcSecret == null){
            	mcSecret = "";
            }
            if(mcSign == null){
            	mcSign = "";
            }
			if(accessTicket == null){
            	accessTicket = "";
            }
            StringBuilder rtJson = new StringBuilder();
			// The result has the shape
			// {"pullMsgList":[…],"model":"…","code":"…","clientNo":"…",…}, with the serialised
			// MsgItem list embedded as raw JSON.
			rtJson.append("{\"pullMsgList\":").append(json)
				.append(",\"model\":\"").append(model)
            	.append("\",\"code\":\"").append(code)
            	.append("\",\"clientNo\":\"").append(clientNo)
            	.append("\", \"memberId\":\"").append(memberId)
            	.append("\", \"accessTicket\":\"").append(accessTicket)
            	.append("\", \"mcSecret\":\"").append(mcSecret)
            	.append("\", \"timestamp\":\"").append(timestamp)
            	.append("\", \"selfProtectedMsgSize\":\"").append(selfProtectedMsgSize)
            	.append("\", \"otherProtectedMsgSize\":\"").append(otherProtectedMsgSize)
            	.append("\"}");
            result = rtJson.toString();

            HFLogger.d(TAG, " mClientNo = " + clientNo + ",mMemberId = "
                    + memberId + ",accessticket = "
                    + accessTicket +",appId=" + "" + ",mcSecret = " + mcSecret+",timestamp = " + timestamp
                    +",selfProtectedMsgSize = " + selfProtectedMsgSize +",otherProtectedMsgSize = " + otherProtectedMsgSize);
        }

        return result;
    }

    /**
     * Rebuilds the full pull result, which also refreshes the session fields, and parses
     * selfProtectedMsgSize from it. A missing or non-numeric value leaves 0.
     */
    public final int getSelfProtectedMsgNum(){
    	String msg = buildPullResult();
    	int num = 0;
    	HFLogger.i(TAG, "getProtectMsgNum,"+msg);
    	try {
    		JSONObject json = NBSJSONObjectInstrumentation.init(msg);
			num = Integer.parseInt(json.optString("selfProtectedMsgSize"));
		} catch (Exception e) {
			HFLogger.e(TAG, e.getMessage());
		}
    	
    	return num;
    }
    
    public final void setCloseListener(MsgCenterCloser closeListener){
    	this.closeListener = closeListener;
    }
    
    /**
     * A registered listener takes precedence; without one, BusEvent 2 is posted so that some other
     * subscriber can close the UI.
     */
    public final void closeMsgCenter(){
		HFLogger.i(TAG, "mCloseListener=="+closeListener);
		if (closeListener != null) {
			closeListener.close();
		}else{
			HFLogger.i(TAG, "close msgCenter eventBus post to....");
            EventBus.getDefault().post(new BusEvent(2, ""));
		}
    }
    
    /**
     * 删除当前用户的全部消息
     * @return  返回是否删除成功
     */
    public final boolean deleteAllMsgData() {
    	// Scoped by clientNo and memberId only, not by pushAppId.
    	boolean success = false;
        if (messageCenterJni != null) {
        	success = messageCenterJni.DeleteAllMsgData(clientNo, memberId);
        }
        return success;
    }
    
    /**
     * Deletes every stored pull watermark, so the next getPullMsgParam reports empty times.
     */
    public final boolean deleteAllPullTimeData(){
        if (messageCenterJni != null) {
        	return messageCenterJni.DeleteAllMsgPullTimeData();
        }
    	return false;
    }
    
    public final boolean updateAllDisplayedStatus() {
        if (messageCenterJni != null) {
            return messageCenterJni.UpdateMsgDataAllDisplayedStatus();
        }
        return false;
	}

    /**
     * Native fills the list with every stored mamcID; the list is empty when native is
     * unavailable.
     */
    public final ArrayList<String> getMamcIdList() {
        ArrayList<String> output = new ArrayList<String>();
        if (messageCenterJni != null) {
            messageCenterJni.GetMamcIdList(output);
        }
        return output;
    }

    /**
     * Resets the values sent with requests. After this, computeMcSign returns "" until a pull
     * returns code "0" again. pushAppId and shouldPurgeOld are left unchanged.
     */
    public final void clearSession() {
        accessTicket = "";
        mcSecret = "";
        mcSign = "";
        clientNo = "";
        memberId = "";
    }

	public final String getClientNo() {
		return clientNo;
	}

	public final String getMemberId() {
		return memberId;
	}
	
	
    /**
     * 查询数据库，按已读状态获取未受保护的消息
     * @param readStatus   已读状态
     * @return ArrayList   满足以上条件的MsgItem列表
     */
    public final ArrayList<MsgItem> getUnprotectedMsgDataByReadStatus(String readStatus, int start, int end) {
        // Like getMsgDataByReadStatus, but native returns only unprotected messages, scoped to the
        // current session.
        ArrayList<MsgItem> result = new ArrayList<MsgItem>();
        if (messageCenterJni != null) {
            ArrayList<Bundle> output = new ArrayList<Bundle>();
            HFLogger.d(TAG, "getUnprotectedMsgDataByReadStatus::mClientNo = "
                    + clientNo + ", mMemberId = " + memberId + ",mPushAppId = " + pushAppId
                    + ",readstatus = " + readStatus);
            messageCenterJni.GetUnprotectedMsgDataByReadStatus(clientNo, memberId, pushAppId, readStatus,
                    0, Integer.MAX_VALUE, output);
            convertBundles(output, result);
        }
        return result;
    }
    
	/**
	 * Scoped to the current session ids and pushAppId; returns false without native.
	 */
	public final boolean deleteMsgDataByCondition(String pullMessageId, String businessType, String msgType) {
		if (messageCenterJni != null) {
			return messageCenterJni
					.DeleteMsgDataByCondition(clientNo, memberId, pushAppId,
							pullMessageId, businessType, msgType);
		}
		return false;
	}

	/**
	 * Null until checkLoginStatus has reached its key generation step.
	 */
	public final String getKey() {
		return mKey;
	}

	/**
	 * checkLoginStatus calls onSuccess with the still-encrypted response body.
	 */
	public interface PullCallback {
		public void onSuccess(HFJsCallbackParam param,String url, String data);

		public void onFailure(String error);
	}

	/**
	 * First-page pull with the same guards as requestNextMessage. Both start times are set to the
	 * current CommonUtils.getTime() value, and only info2 is sent.
	 */
	public final void requestMessage(final String token, String isH5) {
		if ("N".equalsIgnoreCase(InitialConfig.getInstance().getMsgCenterSwitch())) {
            return;
        }
		
		final String url2 = ADConfigManager.getInstance().getConfigUrl("Url_PULL_MSG_V2");
		Log.i("NDH-PA","url1="+url2);

        if (!AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo) ||
                TextUtils.isEmpty(url2) || messageCenterJni == null) {
            return;
        }

		LoginInfo info = ADLoginManager.getInstance().getLoginInfo();
		if (info == null) {
			return;
		}

		HashMap<String, String> map = PAAnydoorLogin.getInstance().getSSOSHA1(
				info.mamcSsoTicket, info.key);
		if (map == null) {
			return;
		}
		final String mamcID = info.mamcID;
		final String timeStamp = map.get(TIMESTAMP);
		final String signature = map.get(SHA1VALUE);
		final String ssoTicket = info.mamcSsoTicket;
		final String time = CommonUtils.getTime();
		final String tempToken;
		if(token == null){
			tempToken = "";
		}else{
			tempToken = token;
		}
    	HFLogger.d(TAG,"request msg:accessticket=" + accessTicket);
    	// Sets the routing flag that MsgCenterHandler reads when this pull completes.
    	fromH5 = isH5;
		final Bundle info2 = new Bundle();
		info2.putString("userId", anydoorInfo.userId);
		info2.putString("deviceId", anydoorInfo.devicedId);
		info2.putString("deviceType", anydoorInfo.deviceType);
		info2.putString("osVersion", anydoorInfo.osVersion);
		info2.putString("appId", anydoorInfo.appId);
		info2.putString("appVersion", anydoorInfo.appVersion);
		info2.putString("sdkVersion", anydoorInfo.sdkVersion);
		info2.putString("signature", signature);
		info2.putString("ssoTicket", ssoTicket);
		info2.putString("accessTicket", accessTicket);
		info2.putString("timestamp", timeStamp);
		info2.putString("token", tempToken);
		info2.putString("url", url2);
		info2.putString("pushAppId", pushAppId);
		info2.putString("isH5", "");
		info2.putString("mamcId", mamcID);
		info2.putString("privateStartTime", time);
		info2.putString("publicStartTime", time);
		// As in requestNextMessage, the sign is "" until a secret has been stored.
		mcSign = computeMcSign(pushAppId, timeStamp, mcSecret);
		info2.putString("mcSign", mcSign);
		info2.putString("mcSecret", mcSecret);
		
		HFLogger.d(TAG,
                "java-requestMessage:USER_ID = "
                        + anydoorInfo.userId + ",DEVICE_ID = "
                        + anydoorInfo.devicedId + ",DEVICE_TYPE = "
                        + anydoorInfo.deviceType
                        + ",OS_VERSION = "
                        + anydoorInfo.osVersion + ",APP_ID = "
                        + anydoorInfo.appId + ",APP_VERSION = "
                        + anydoorInfo.appVersion
                        + ",SDK_VERSION = "
                        + anydoorInfo.sdkVersion
                        + ",SIGNATURE = " + signature
                        + ",SSO_TICKET = " + ssoTicket
                        + ",ACCESS_TICKET = "
                        + accessTicket + ",TIME_STAMP = "
                        + timeStamp + ",TOKEN = "
                        + tempToken + ",URL = " + url2
                        + ",PUSH_APP_ID = "
                        + pushAppId + ",MAMC_ID = "
                        + mamcID
                        + ",PRIVATE_START_TIME = "
                        + time
                        + ",PUBLIC_START_TIME = "
                        + time);
				
        // Runs on UiKit's executor; completion comes back through MsgCenterHandler, not a return
        // value.
        UiKit.execute(new Runnable() {
            public void run() {
            	messageCenterJni.RequestMessage(info2);
			}
		});
		
		return ;
	}

    /**
     * Updates one message by id to the given status; returns false without native.
     */
    public final boolean updateReadedStatus(String messageId, String readStatus) {
        if (messageCenterJni != null) {
            return messageCenterJni.UpdateMsgDataReadedStatus(messageId, readStatus);
        }
        return false;
    }

    /**
     * 设置H5回调参数
     */
    public final void setH5GetListCallBackParam(HFJsCallbackParam param) {
        // Must be set before the request whose result should reach H5; the handler clears it after
        // posting.
        mParam = param;
    }

}
