/*
 * Wires push SDK events to the app. Pass-through messages are acknowledged, parsed and sent to a
 * handler chosen by their action. Arrivals and opens go both to GarriraPushService and to the
 * analytics tracker. The SDK is switched on or off to follow the user's setting. The class also
 * works out whether the system lets the app post notifications: on KitKat and later through
 * AppOpsManager reflection, and on older releases from a stored value. The result is cached under
 * "pushSwitch" in PrefsManagerV2, and every tracking event sends it along.
 */
package com.garrira.android.push;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushManager;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.component.R;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.push.notification.NotificationHandlerFactory;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.push.notification.PushSystemSwitchReceiver;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over the push SDK manager. The "pushClosed" preference decides whether the SDK is
 * initialised, and reports go through GarriraPushService.
 */
public class PushController extends PushManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PushController instance = null;

    public static final String TAG = PushController.class.getSimpleName();

    private PushController() {
        super();
    }

    /**
     * 是否允许推送消息，CLOSED为true时为不允许
     */
    private boolean isPushAllowed() {
        Logger.debug(TAG, "--push checkInfo--");
        if (SharedPrefsHelper.getInstance().getBoolean2("pushClosed")) {
            return false;
        }
        return true;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the check inside the lock stops two threads from both creating one.
     */
    public static PushController getInstance() {
        if (instance == null) {
            synchronized (PushController.class) {
                if (instance == null) {
                    instance = new PushController();
                }
            }
        }
        return instance;
    }

    /**
     * 服务初始化 初始化推送之前要判断是否接受推送消息，如果为close状态，则停止SDK的初始化
     */
    public void initPush(Context context) {
        // The null check runs before any preference is read or the SDK is touched.
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }

        // pushInitialized is set only on this branch; when push is closed it stays false, so a
        // later restartPush tries to initialise again.
        if (isPushAllowed()) {
            // 初始化推送服务
            initialize(context);
            pushInitialized = true;
            Logger.debug(TAG, "--push init success--");
        } else {
            Logger.debug(TAG, "--push init failed--");
            stopPush(context);
        }
    }

    /**
     * 停止push服务
     */
    public void stopPush(Context context) {
        if (isPushTurnedOn(context)) {
            turnOffPush(context);
            Logger.debug(TAG, "--push stop--");
        }
    }

    /**
     * 恢复push服务
     */
    public void restartPush(Context context) {
        // initPush reads "pushClosed" again, so callers must clear that preference before calling
        // this, or the SDK is stopped instead of started.
        if (!pushInitialized) {
            initPush(context);
        }
        if (!isPushTurnedOn(context)) {
            turnOnPush(context);
            Logger.debug(TAG, "--push restart--");
        }
    }

    /**
     * 透传消息
     */
    public void onTransmissionReceived(Context context, Bundle bundle) {
        byte[] payLoad = bundle.getByteArray("payload");
        // Uses the platform default charset, and a missing payload becomes "". The text is only
        // logged.
        String pushBody = payLoad == null ? "" : new String(payLoad);

        Logger.debug(TAG, "接收到透传信息，消息内容为-->" + pushBody); // 调试信息
        handleTransmissionMessage(context, bundle);
    }

    private void handleTransmissionMessage(Context context, Bundle bundle) {
        String taskid = bundle.getString("taskid");
        String messageid = bundle.getString("messageid");
        // The receipt (code 90001) is sent before parsing, and its result is only logged.
        boolean success = getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Logger.debug(TAG, "第三方回执接口调用" + (success ? "成功" : "失败"));
        PushNotifyData pushNotifyData = new PushNotifyData();
        pushNotifyData.parseBundle(bundle);
        // A message without an action is acknowledged but reaches no handler.
        if (pushNotifyData != null && pushNotifyData.action != null) {
            NotificationHandlerFactory.getInstance().getHandler(pushNotifyData.action).handle(context, pushNotifyData);
        }
    }

    /**
     * Parses the bundle again on its own. The service queues the result for the delayed arrival
     * batch, and the tracker records it at once.
     */
    public void notifyServiceArrived(Context context, Bundle bundle) {
        Intent intent = new Intent(context, GarriraPushService.class);
        PushNotifyData pushNotifyData = new PushNotifyData();
        pushNotifyData.parseBundle(bundle);
        intent.putExtra("arrivedNotify", pushNotifyData);
        context.startService(intent);
        trackPushStatus("arrivedNotify",pushNotifyData.taskId);
    }

    public void onNotificationOpened(JumpHandler jumpHandler) {
        // Acts only on push-originated jumps that carry a notification. The message-center entry
        // uses the key "clientId", while service reports use "cid".
        if (jumpHandler != null && jumpHandler.jumpType == JumpHandler.JumpType.JUMP_TYPE_PUSH && jumpHandler.getNotification() != null) {
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                json.put("clientId", SharedPrefsHelper.getInstance().getString2("push_cid"));
                json.put("taskId", jumpHandler.getNotification().taskId);
                json.put("taskType", jumpHandler.getNotification().taskType);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // 消息中心，打开推送更新消息中心,加载点击后的变化
            RouteFacade.updatePushMsgStatus(array);
            RouteFacade.updateMessageCenterData();
            
            // Uses the current top activity as the context to start the service, which then
            // flushes the open immediately.
            Intent intent = new Intent(GlobalApp.topActivity, GarriraPushService.class);
            intent.putExtra("openedNotify", jumpHandler.getNotification());
            GlobalApp.topActivity.startService(intent);
            trackPushStatus("openedNotify",jumpHandler.getNotification().taskId);
        }
    }

    public void bindUser(Context context, String fin_id_login) {
        Intent intent = new Intent(context, GarriraPushService.class);
        intent.putExtra("push_user_id", fin_id_login);
        context.startService(intent);
    }

    /**
     * Set only by initPush when push is allowed; restartPush reads it.
     */
    private boolean pushInitialized = false;
    /**
     * Becomes true only after checkNotificationSwitchForLegacy has posted its test notification
     * without an exception.
     */
    private boolean legacySwitchChecked = false; // Android 4.3以下版本检查系统通知开关时是否已经被激活
    /**
     * The only status source before KitKat; it stays "" until the setter is called.
     */
    private String storedSwitchStatus = "";

    /**
     * 检查消息通知开关状态
     * @return SWITCH_ALLOW - 通知开启
     *         SWITCH_FORBIDDEN - 通知关闭
     *         SWITCH_UNKNOWN - 未知状态
     */
    public String checkSystemNotificationSwitch() {
        // Before KitKat this returns the stored status, which is "" if never set. It returns null
        // only if null was stored.
        String status = null ;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                status = getStoredSwitchStatus();
            }else {
                String pkg = GlobalApp.getApp().getApplicationContext().getPackageName();
                AppOpsManager appOpsManager = (AppOpsManager) GlobalApp.getApp().getSystemService(Context.APP_OPS_SERVICE);
                int uid = GlobalApp.getApp().getApplicationInfo().uid;
                // Reads the static OP_POST_NOTIFICATION constant by reflection (Field.get ignores
                // its argument for static fields) and calls checkOpNoThrow(op, uid, package).
                // MODE_ALLOWED maps to SWITCH_ALLOW, every other mode to SWITCH_FORBIDDEN, and any
                // reflection failure to SWITCH_UNKNOWN.
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                int noticeSwitchStatus = (Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg);
                status = noticeSwitchStatus == AppOpsManager.MODE_ALLOWED ? "SWITCH_ALLOW" : "SWITCH_FORBIDDEN";
            }
        }catch (Exception e){
            status = "SWITCH_UNKNOWN";
            e.printStackTrace();
        }
        return status;
    }

    public String getStoredSwitchStatus() {
        return storedSwitchStatus;
    }

    public void setStoredSwitchStatus(String storedSwitchStatus) {
        this.storedSwitchStatus = storedSwitchStatus;
    }

    public void checkNotificationSwitchForLegacy() {
        // 兼容Android 4.3以下版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                Intent intent = new Intent(GlobalApp.getApp(), PushSystemSwitchReceiver.class);
                intent.putExtra("notifyId", 1234);
                PendingIntent openPendingIntent = PendingIntent.getBroadcast(GlobalApp.getApp().getApplicationContext(), 1234, intent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(GlobalApp.getApp()).setSmallIcon(R.drawable.icon).setContentTitle("").setAutoCancel(true).setContentText("");
                Notification notification = builder.build();
                notification.when = System.currentTimeMillis();
                notification.fullScreenIntent = openPendingIntent;
                NotificationManager manager = (NotificationManager) GlobalApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(1234, notification);
                manager.cancel(1234);
                // 推送后立即删除掉推送消息
                legacySwitchChecked = true;
            } catch (Exception e) {
                e.printStackTrace();
                setStoredSwitchStatus("SWITCH_UNKNOWN");
            }
        }
    }

    /**
     * Push 通知栏的埋点信息
     * @param status
     */
    public void trackPushStatus(String status,String taskId){
    	// Sends device OS, brand and model, the event status, the task id when it is not empty,
    	// and the cached pushSwitch. All exceptions are swallowed, so tracking cannot break
    	// arrival or open handling.
    	try {
			Map<String, Object> valueMap = new HashMap<String,Object>();
			valueMap.put("os", Build.VERSION.RELEASE);
			valueMap.put("brand", Build.BRAND);
			valueMap.put("model", Build.MODEL);
			valueMap.put("status", status);
			if(StringUtils.isNotEmpty(taskId)){
				valueMap.put("taskId", taskId);
			}
			valueMap.put("pushSwitch",PrefsManagerV2.getInstance().getString("pushSwitch"));
			EventTracker.trackEvent("pushTrack","pushInfoStatus",valueMap);
		} catch (Exception e) {
		}
    }
    
    /**
     * 用户通知栏的开关 返回状态
     */
	public String getPushSwitch(){
		// The status is refreshed first, so the value read back is current. An empty cache reads
		// as SWITCH_UNKNOWN.
		updatePushSwitch();
		String switchStatus = PrefsManagerV2.getInstance().getString("pushSwitch");
		if(StringUtils.isEmpty(switchStatus)){
			switchStatus = "SWITCH_UNKNOWN";
		}
		Logger.error("AAA","pushSwitch : "+switchStatus);
		return switchStatus;
	}
	
	/**
	 * 更新推送开关状态
	 */
	public void updatePushSwitch(){
		// A non-empty result always overwrites the cache. Before KitKat an empty result comes from
		// an unset stored status: if the test notification was posted, FORBIDDEN is cached, and if
		// not, the cache is left unchanged.
		String currentPushSwitch = checkSystemNotificationSwitch();
        if (StringUtils.isNotEmpty(currentPushSwitch)){
            PrefsManagerV2.getInstance().setString("pushSwitch", currentPushSwitch);
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (legacySwitchChecked){
                PrefsManagerV2.getInstance().setString("pushSwitch", "SWITCH_FORBIDDEN");
            }
        }
	}
   
}
