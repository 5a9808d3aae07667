/*
 * Connects JavaScript calls from hosted web pages to native features such as the clipboard,
 * plugins, APK downloads, stored share data, image saving and the host app. Each public static
 * method takes the JS callback handle and the page's argument string, does its work, and answers
 * the page through ADH5IfManager's post helpers with result code 1001 or 1002, chosen separately
 * on each path. Work that belongs to the web view screen is not done here. It is posted on the
 * shared EventBus as a BusEvent tagged with a numeric code, and the subscriber for that code acts
 * on it. Some calls first install a callback bound to the current param (QR scan, host-app open)
 * and only then trigger the action, so any result that comes back later still reaches the page
 * that asked. The class's only mutable field is the static loading-control listener, which the UI
 * side installs through setLoadingControlListener.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.iloan.pluginHelpler.SendInfoToH5Listener;
import com.paem.puhuidispatcher.PhDispatcher;
import com.garnonia.hyperion.core.hfasynchttp.http.HFProgressCallback;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.downloadApp.ApkDownloadManager;
import com.pingan.anydoor.common.downloadApp.model.ApkInfo;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.JsonMapCodec;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.hybrid.model.NavState;
import com.pingan.anydoor.hybrid.model.PageInfo;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.plugin.PAAnydoorPlugin;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.sina.weibo.sdk.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADH5IfCommon {
    private static final String TAG = "ADH5IfCommon";
    private static final String LOCTION_FAIL = "4.9E-324";

    /**
     * The listener is installed before event 98 is posted, so a result the subscriber delivers
     * right away still finds a listener. Each call installs a new listener that captures its own
     * param, and the raw argument string is forwarded unchanged as the event payload.
     */
    public static void scanQRCode(final HFJsCallbackParam param, String json) {
        ADH5Interface.setScanQRCodeListener(new ADH5Interface.ScanQRCodeListener() {
            public void scanQRCode(String json) {
                // The scanned text is wrapped as {"qrcode":"<text>"} and sent back as a 1001
                // result.
                ADH5IfManager.postEventObject(param, 1001, "{\"qrcode\":\"" + json + "\"}");
            }
        });
        EventBus.getDefault().post(new BusEvent(98, json));
    }

    /**
     * Reads the content field and writes it to the clipboard as a plain-text clip. If the argument
     * fails to parse, an error reply is posted, but execution goes on with str still null.
     */
    public static void putTextToClipboard(HFJsCallbackParam param, String json) {
        String str = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string when content is absent, so a missing key copies ""
            // rather than failing.
            str = jsonObject.optString("content");
        } catch (Exception e) {
            ADH5IfManager.postEventJson(param, 1002, "{\"error\":\"json格式有误\"}");
        }

        ClipboardManager clipboard = (ClipboardManager) PAAnydoor.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // ClipData and setPrimaryClip need API 11 (Honeycomb). Older devices get the version error
        // reply and nothing is copied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ClipData.newPlainText("text", str);
            clipboard.setPrimaryClip(clip);
            ADH5IfManager.postEventJson(param, 1002,
                    "fail");
            ADH5IfManager.postEventJson(param, 1001, "{\"result\":\"sucess\"}");
        } else {
            ADH5IfManager.postEventJson(param, 1002, "{\"error\":\"系统版本过低\"}");
            return;
        }
    }

    /**
     * The lint suppression covers the clip APIs, which are guarded at run time by the Honeycomb
     * check below.
     */
    @SuppressLint("NewApi")
    public static void getTextFromClipboard(final HFJsCallbackParam param, String json) {
        ClipboardManager clipboard = (ClipboardManager) PAAnydoor.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            String text = "";
            // Each level is null-checked, so an empty clipboard, a clip with no items, or an item
            // with no text gives an empty result instead of throwing.
            if (clipboard.getPrimaryClip() != null) {
                if (clipboard.getPrimaryClip().getItemAt(0) != null) {
                    if (clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                        text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    }
                }
            }
            // This answers 1001 even when nothing was found, with result "". The text is spliced
            // into the JSON as is.
            ADH5IfManager.postEventObject(param, 1001, "{\"result\":\"" + text + "\"}");
        } else {
            ADH5IfManager.postEventJson(param, 1002, "{\"error\":\"系统版本过低\"}");
        }
    }

    /**
     * Moves the page history by index steps, following history.go: negative values go back and
     * positive values go forward. A zero index is rejected, and the method returns false.
     */
    public static boolean goBackOrForward(HFJsCallbackParam param, int index) {
        boolean flag = true;
        if (index != 0) {
            // On KitKat and later the step travels as a javascript: URL in event 23; for example,
            // index -2 gives "javascript:history.go(-2);". Older versions get event 50 carrying
            // the raw index, and the subscriber does the navigation.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                EventBus.getDefault().post(new BusEvent(23, "javascript:history.go(" + index + ");"));
            } else {
                EventBus.getDefault().post(new BusEvent(50, index));
            }
             ADH5IfManager.postEventJson(param, 1002, "{\"result\":\"" + "true" + "\"}");
        }else {
        	ADH5IfManager.postEventJson(param, 1002, "{\"error\":\"index=0\"}");
            flag = false;
		}
		return flag;
    }

    /**
     * Passes the raw JSON and the current activity to the dispatcher. Each time the dispatched
     * component calls sendInfoToH5, its text is forwarded to the page unchanged as a 1001 result.
     */
    public static void h5InvokePlugin(final HFJsCallbackParam param, String json) {
        HFLogger.i(TAG, "PLUGIN_ID_ZED11=" + json);
        try {
            PhDispatcher.getInstances().accept(PAAnydoor.getInstance().getActivity(), json, new SendInfoToH5Listener() {
                public void sendInfoToH5(String info) {
                    HFLogger.i(TAG, "PLUGIN_paramString22=" + info);

                    ADH5IfManager.postEventObject(param, 1001, info);
                }
            });
            HFLogger.i(TAG, "PLUGIN_ID_ZED55=" + "SUCCESS");
        } catch (Exception e) {
           
            ADH5IfManager.postEventObject(param, 1002, "error");
            HFLogger.i(TAG, "PLUGIN_ID_ZED=" + "error");
            return;
        }
    }

    public static void loadingControl(HFJsCallbackParam param,String json){

        try {
            JSONObject object = new JSONObject(json);
            HFLogger.i("loadingControl","json="+object);
            // isNull is true both for a missing key and for a JSON null, so at least one of
            // showOrNot or type must carry a value. For example, {"type":"x"} passes, while {} and
            // {"showOrNot":null} are rejected with 1002.
            if (object.isNull("showOrNot")&&object.isNull("type")){
                ADH5IfManager.postEventJson(param,1002,"{\"error\":\"json数据不正确\"}");
            }else {
                // The listener is optional; without one the call still reports success. The
                // listener receives the parsed object serialized again, not the original argument
                // string.
                if (sLoadingControlListener!=null)
                    sLoadingControlListener.onLoadingControl(object.toString());
                ADH5IfManager.postEventJson(param, 1001,
                        "success");
            }
        }catch (JSONException e){
            // The parser's exception message is inserted unchanged into the error JSON.
            ADH5IfManager.postEventJson(param,1002,"{\"error\":\""+e.getMessage()+"\"}");
        }
    }

    /**
     * Static, so a single listener serves every page. Each call to setLoadingControlListener
     * replaces the previous one, and passing null turns the forwarding off.
     */
    public static LoadingControlListener sLoadingControlListener;

    public static void setLoadingControlListener(LoadingControlListener listener){
        sLoadingControlListener=listener;
    }
    /**
     * Receives the validated control object as a JSON string from loadingControl.
     */
    public static interface LoadingControlListener{
        void onLoadingControl(String json);
    }
    /**
     * Parses the argument into ApkInfo, and a null result or a parse exception ends the call with
     * 1002. The current plugin must exist and must allow automatic download.
     */
    public static void appDownloadAndInstall(HFJsCallbackParam param, String json) {

        ApkInfo apkinfo = null;
        try {
            apkinfo = HFJson.parse(json, ApkInfo.class);
        } catch (Exception e) {
            HFLogger.e(TAG, "appDownloadAndInstall ==> " + e.toString());
        }

        if (apkinfo == null) {
            ADH5IfManager.postEventJson(param, 1002, "{\"result\":\"解析apkInfo失败\"}");
            return;
        }

        PluginInfo currentPluginInfo = PluginManager.getInstance().getCurrentPlugin();
        // Only the exact value "N" blocks the download. Any other autoDownload value, including
        // null, lets it go on, because "N".equals(null) is false.
        if ((currentPluginInfo == null) || ("N".equals(currentPluginInfo.getAutoDownload()))) {
            HFLogger.i(TAG, "appDownloadAndInstall ==> 插件不允许静默下载");
            ADH5IfManager.postEventJson(param, 1002, "{\"result\":\"插件不允许静默下载\"}");

            return;
        }

        // An already-installed package is reported as an error. Otherwise the APK is tagged with
        // the current plugin's uid and handed to the download manager, and this method posts no
        // 1001 reply on that path.
        if (ApkDownloadManager.getInstance().isAppInstalled(apkinfo.getPkgname())) {
            HFLogger.i(TAG, "appDownloadAndInstall ==> apk已经安装");
            ADH5IfManager.postEventJson(param, 1002, "{\"result\":\"apk已经安装\"}");
        } else {
            apkinfo.setPluginid(currentPluginInfo.getPluginUid());
            ApkDownloadManager.getInstance().updateAndDownload(apkinfo);
        }

    }

    /**
     * Expects a JSON array whose first element names the request, and dispatches on that name. An
     * argument that is not an array, or an empty array, leaves type empty, so no branch matches.
     */
    public static void sendMessage(HFJsCallbackParam param, String json) {
        if(TextUtils.isEmpty(json)){
            ADH5IfManager.postEventJson(param,1002, "");
        }
        String type = "";
        try {
            JSONArray list= new JSONArray(json);
            if(list.get(0)!=null){
                // org.json's get never returns Java null; it throws for a missing index and
                // returns JSONObject.NULL for a JSON null. Any first element is therefore turned
                // into a string; for example, ["getDeviceInfo",{}] gives type getDeviceInfo.
                type= list.get(0)+"";
                HFLogger.i(TAG,"----------------->type:"+type);
            }

        } catch (JSONException e) {
            HFLogger.e(TAG,e);
        }
        
        if (type.equals("getWLTPoints")||type.equals("getTXTUserData")){
            // these types get no response
        }else if(type.equals("getDeviceInfo")){
            getDeviceInfo(param);
        }else if(type.equals("getSSOTicket")){
            getSSOTicket(param);
        }
    }
    
    /**
     * Replies with SSOTicket, timestamp and signature built from the current login. With no login
     * info it returns without answering the page at all.
     */
    private static  void getSSOTicket(final HFJsCallbackParam param){
        JSONObject jsonObject = new JSONObject();

        HFLogger.i("notifyLogin","getSSOTicket==>");
        try {
            LoginInfo info = ADLoginManager.getInstance().getLoginInfo();
            if(info == null){
                return;
            }

            // The signature map is read under the keys timestamp and SHA1Value. JSONObject.put
            // with a null value removes the name, so a null ticket or a missing map entry drops
            // that field from the reply instead of writing null.
            HashMap map = PAAnydoorLogin.getInstance().getSSOSHA1(info.mamcSsoTicket,info.key);
            jsonObject.put("SSOTicket",info.mamcSsoTicket);
            // When the signing helper returns null, the reply carries only SSOTicket.
            if(map != null){
                jsonObject.put("timestamp",map.get("timestamp"));
                jsonObject.put("signature",map.get("SHA1Value"));

                HFLogger.i("notifyLogin","getSSOTicket==>signature created");
            }

        } catch (JSONException e) {
            HFLogger.e(TAG,e);
        }
        HFLogger.d(TAG,"------------>getSSOTicket");
        ADH5IfManager.postEventJson(param, 1001, jsonObject.toString());
    }
    
    /**
     * Replies with device and app identity fields taken from the SDK's AnydoorInfo, always with
     * code 1001, even if building the object stopped early on a JSONException.
     */
    private static  void getDeviceInfo(final HFJsCallbackParam param){
        JSONObject jsonObject = new JSONObject();
        AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
        try {
            // Only for the app id PA02100000000_01_WLT with a non-null app device id is deviceId
            // the app-supplied id. Every other case sends the SDK's own devicedId. Because of
            // put's null rule, a null field is left out.
            if (anydoorInfo.appId!=null && anydoorInfo.appId.equals("PA02100000000_01_WLT") && anydoorInfo.appDevicedId!=null) {
            		jsonObject.put("deviceId", anydoorInfo.appDevicedId);
	        } else {
	        	jsonObject.put("deviceId", anydoorInfo.devicedId);
	        }
            jsonObject.put("deviceType", anydoorInfo.deviceType);
            jsonObject.put("osVersion", anydoorInfo.osVersion);
            jsonObject.put("anyDoorSdkVersion", anydoorInfo.sdkVersion);
            jsonObject.put("appVersion", anydoorInfo.appVersion);
            jsonObject.put("appId", anydoorInfo.appId);

        } catch (JSONException e) {
            HFLogger.e(TAG,e.toString());
        }
        HFLogger.i(TAG,"---------->getDeviceInfo:"+jsonObject.toString());
        ADH5IfManager.postEventJson(param, 1001, jsonObject.toString());

    }

    public static void getExtraParamFromHostApp(final HFJsCallbackParam param, String pluginId) {
        try {
            // The value is served only when the plugin was not opened by the SDK; otherwise the
            // page gets fail.
            if (!PAAnydoorPlugin.getInstance().getIsOpenBySDK()) {
                Context mContext = PAAnydoor.getInstance().getContext();
                String extraParam = "";
                if (mContext != null) {
                    // The value comes from the private anyDoor_preferences file under
                    // exParameterId_F and is sent unchanged. It is "" when nothing is stored or no
                    // context exists, and it does not depend on pluginId, which is only logged.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE);
                    extraParam = sharedPreferences.getString("exParameterId_F", "");
                }
                HFLogger.d(TAG, "getExtraParamFromHostApp: pluginId=" + pluginId + " extraParam=" + extraParam);
                ADH5IfManager.postEventJson(param, 1001, extraParam);
            } else {
                ADH5IfManager.postEventJson(param, 1002, "fail");
            }
        } catch (Exception e) {
            ADH5IfManager.postEventJson(param, 1002, "fail");
            HFLogger.e(e);
        }
    }
    
    /**
     * str carries isShow, and returnJson must carry returnType. getString throws when returnType
     * is missing, and since that happens before the post, event 55 is not sent and the page gets
     * an error.
     */
    public static void webCloseButtonShowOrHidden(final HFJsCallbackParam param, String str, String returnJson) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String isShow = jsonObject.optString("isShow");

            JSONObject returnOBJ = new JSONObject(returnJson);
            String returnType = returnOBJ.getString("returnType");

            EventBus.getDefault().post(
                    new BusEvent(55, isShow));
            // returnType is passed through to postEvent together with the success JSON.
            ADH5IfManager.postEvent(param, 1001,
                    "{\"result\":\"success\"}", returnType);

        } catch (JSONException e) {
            ADH5IfManager.postEventObject(param, 1002,
                    "error");
        }
    }
    
    /**
     * Follows the same pattern as the close button, but posts event 94 with isShow and title.
     * title stays "" when the key is absent, and a missing returnType again stops the event from
     * being posted.
     */
    public static void webNavigationBarShowOrHidden(final HFJsCallbackParam param, String str, String returnJson) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String isShow = jsonObject.optString("isShow");
            String title = "";
            if (jsonObject.has("title")) {
                title = jsonObject.optString("title");
            }
            JSONObject returnOBJ = new JSONObject(returnJson);
            String returnType = returnOBJ.getString("returnType");
            EventBus.getDefault()
                    .post(new BusEvent(94,
                            isShow, title));
            ADH5IfManager.postEvent(param, 1001,
                    "{\"result\":\"success\"}", returnType);
        } catch (JSONException e) {
            ADH5IfManager.postEventObject(param, 1002,
                    "error");
        }
    }
    
    /**
     * Copies each top-level key into a string map and posts it as event 82.
     */
    public static void setCloseTalkingDataParams(final HFJsCallbackParam param, String json) {
        try {
            HashMap<String, String> dataMap = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject(json);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                // Each value must be a JSON string. A number, boolean or nested object fails this
                // cast, and the whole call answers error without posting the event.
                String value = (String) jsonObject.get(key);
                dataMap.put(key, value);
            }

            // The success reply is posted before the event, so the page is told success even if
            // the subscriber later fails.
            ADH5IfManager.postEventJson(param, 1001,
                    "success");

            EventBus.getDefault().post(new BusEvent(82, dataMap));

        } catch (Exception e) {
            ADH5IfManager.postEventJson(param, 1002,
                    "error");
            return;
        }
    }

    /**
     * Fire-and-forget: the raw argument goes out as event 95, and no reply is posted to the page.
     */
    public static void setHtmlContent(final HFJsCallbackParam param, String json) {
        HFLogger.i(TAG, "setHtmlContent:" + json);
        EventBus.getDefault().post(
                new BusEvent(95, json));
    }
    /**
     * Same as setHtmlContent, but uses event 105; the log line reuses the setHtmlContent label.
     */
    public static void setHtmlWebtitle(final HFJsCallbackParam param, String json) {
        HFLogger.i(TAG, "setHtmlContent:" + json);
        EventBus.getDefault().post(
                new BusEvent(105, json));
    }

    /**
     * Same fire-and-forget pattern with event 106.
     */
    public static void setHtmlWebUrl(final HFJsCallbackParam param, String json) {
        HFLogger.i(TAG, "setHtmlWebUrl:" + json);
        EventBus.getDefault().post(
                new BusEvent(106, json));
    }
    
    /**
     * Takes a JSON array of keys and replies with an object that maps each key to its decrypted
     * stored value. For example, ["a","b"] gives {"a":...,"b":...}, and repeated keys end up as
     * one entry.
     */
    public static void getShareData(HFJsCallbackParam param,String json){
    	 JSONArray idArray = null;
    	 JSONObject dataOBJ=new JSONObject();
         try {
             idArray = new JSONArray(json);

             for (int i = 0; i < idArray.length(); i++) {
                 String key = idArray.getString(i);
                 // Reads the same encrypted store that setShareData writes. If the lookup returns
                 // null, the key is left out of the reply, because put with null removes the name.
                 String value = PreferencesUtils.getDecryptedString(PAAnydoor.getInstance().getContext().getApplicationContext(), key);
                 dataOBJ.put(key, value);
             }

             ADH5IfManager.postEventJson(param, 1001, dataOBJ.toString());

         } catch (JSONException e) {
             ADH5IfManager.postEventJson(param, 1002, "error");
         }
    }

    /**
     * Opens protocolURL in CacheableWebViewActivity under the fixed plugin uid PAAdrProtocolView.
     * A missing protocolURL still opens the screen, with an empty url.
     */
    public static void openProtocolView(HFJsCallbackParam param,String json){
        try {

            JSONObject jsonObject = new JSONObject(json);
            String protocolUrl = jsonObject.optString("protocolURL");
            Context context = PAAnydoor.getInstance().getContext().getApplicationContext();
            Intent intent = new Intent(context,CacheableWebViewActivity.class);
            // The activity is started from the application context, which is not an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for such starts; without it startActivity
            // throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.url = protocolUrl;
            pluginInfo.pluginUid = "PAAdrProtocolView";

            Bundle bundle = new Bundle();
            bundle.putSerializable("plugin", pluginInfo);

            //在intent中存储插件的使用方式信息
            intent.putExtras(bundle);
            PAAnydoor.getInstance().getContext().getApplicationContext().startActivity(intent);
            ADH5IfManager.postEventJson(param, 1001, "success");
        }catch (JSONException e){
            ADH5IfManager.postEventJson(param,1002,"{\"error\":\""+e.getMessage()+"\"}");
        }
    }
    
    /**
     * Stores each top-level entry of the object, encrypted, under its own key.
     */
    public static void setShareData(final HFJsCallbackParam param, String json) {
        Map<String,Object> dataMap = null;
        try {
            dataMap = JsonMapCodec.toMap(json);
            Iterator<Map.Entry<String, Object>> entries = dataMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                String key = entry.getKey();
                // Values must be strings. A non-string value fails this cast, and the page gets
                // error, but entries written before it in the loop stay stored.
                String value = (String) entry.getValue();
                PreferencesUtils.putEncryptedString(PAAnydoor.getInstance().getContext().getApplicationContext(),key,value);
            }
            ADH5IfManager.postEventJson(param, 1001, "success");
        } catch (Exception e) {
            ADH5IfManager.postEventJson(param, 1002, "error");
            return;
        }
    }
    
    public static void setWebCloseButton(final HFJsCallbackParam param,
            String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            NavState navState = new NavState();
            // optString's default applies only to a missing key. An explicitly empty value is
            // caught by the TextUtils checks below; for example, {"canMove":""} ends with canMove
            // N.
            String canMove = jsonObject.optString("canMove", "N");
            String text = jsonObject.optString("direction", "right");
            String position = jsonObject.optString("position", "0");
            navState.canMove = TextUtils.isEmpty(canMove) ? "N" : jsonObject.optString("canMove", "N");
            // The direction value is stored in NavState.text, which defaults to right. The
            // finished state is posted as event 31.
            navState.text = TextUtils.isEmpty(text) ? "right" : jsonObject.optString("direction", "right");
            navState.position = TextUtils.isEmpty(position) ? "0" : jsonObject.optString("position", "0");

           EventBus.getDefault().post(
                    new BusEvent(31, navState));
            ADH5IfManager.postEventJson(param, 1001,
                    "success");

        } catch (JSONException e) {
            ADH5IfManager.postEventJson(param, 1002,
                    "error");
        }
    }
    
    public static void setWebNavigationBar(final HFJsCallbackParam param, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            PageInfo pageInfo = new PageInfo();

            // needMoreBtn is stored in PageInfo's url and needMineShare in its content, each
            // defaulting to Y when the key is absent. title and needShare (stored in message) are
            // set only when present. The reply precedes event 97.
            if (jsonObject.has("needMoreBtn")) {
                pageInfo.setUrl(jsonObject.getString("needMoreBtn"));
            } else {
                pageInfo.setUrl("Y");
            }

            if (jsonObject.has("needMineShare")) {
                pageInfo.setContent(jsonObject.getString("needMineShare"));
            } else {
                pageInfo.setContent("Y");
            }

            if (jsonObject.has("title")) {
                pageInfo.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("needShare")) {
                pageInfo.setMessage(jsonObject.getString("needShare"));
            }

            ADH5IfManager.postEventJson(param, 1001, "success");

            EventBus.getDefault().post(new BusEvent(97, pageInfo));

        } catch (Exception e) {
            ADH5IfManager.postEventJson(param, 1002, "error");
            return;
        }
    }

    /**
     * Saves an image to the public Pictures directory, either from a URL (downloaded
     * asynchronously) or from a base64 string. When both are given, both are saved as separate
     * files.
     */
    public static void saveImageToAlbum(HFJsCallbackParam param, String json) {
        // A null callback handle ends the call before anything is read or saved.
        if (param == null) {
            return;
        }
        final HFJsCallbackParam finalParam = param;
        final Context mContext = PAAnydoor.getInstance().getActivity();
        final Resources resources = JarResources.getResources();
        String dirPath;
        try {
            // If the Pictures directory cannot be resolved, a toast is shown and dirPath stays
            // null.
            dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        } catch (Exception e) {
            dirPath = null;
            UIUtils.showToast(mContext, resources.getText(R.string.rym_find_sdcard_fail), Toast.LENGTH_SHORT);
        }
        FileOutputStream fos = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String imgBase64 = jsonObject.optString("imgBase64");
            String imgUrl = jsonObject.optString("imgUrl");
            // When both sources are empty, a 1002 reply with code 1001 in its body is posted, and
            // neither save branch below runs.
            if (TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(imgBase64)) {
                JSONObject emptyResult = new JSONObject();
                try {
                    emptyResult.put("code", 1001);
                    emptyResult.put("message", "图片数据来源为空");
                } catch (JSONException e) {
                    HFLogger.e(TAG, e.toString());
                }
                ADH5IfManager.postEventObject(param, 1002, emptyResult.toString());
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                final JSONObject downloadResult = new JSONObject();
                // The file name is the current time in milliseconds with a .png suffix.
                String fileName = "/" + System.currentTimeMillis() + ".png";
                final String filePath = dirPath + fileName;
                HFRequestParam requestParam = new HFRequestParam();
                requestParam.addDownloadFile(new File(filePath));
                // The download is asynchronous. Its callbacks reply later with the captured
                // finalParam: success gives 1001 with code 0 and a media scan of the file, and
                // failure gives 1002 with code 1002. onSuccess does not inspect statusCode.
                HttpClient2.getInstance().download(imgUrl, requestParam, new HFProgressCallback() {
                    @Override
                    public void onSuccess(String data, Map<String, List<String>> headers, int statusCode) {
                        try {
                            downloadResult.put("code", 0);
                            downloadResult.put("message", "图片保存成功");
                        } catch (JSONException e) {
                            HFLogger.e(TAG, e.toString());
                        }
                        //通知图库更新
                        MediaScannerConnection.scanFile(mContext,
                                new String[]{filePath}, null, null);
                        ADH5IfManager.postEventObject(finalParam, 1001, downloadResult.toString());
                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onFail(String data, Map<String, List<String>> headers, int statusCode) {
                        try {
                            downloadResult.put("code", 1002);
                            downloadResult.put("message", "图片下载失败");
                        } catch (JSONException e) {
                            HFLogger.e(TAG, e.toString());
                        }
                        ADH5IfManager.postEventJson(finalParam, 1002, downloadResult.toString());
                    }


                });

            }

            if (!TextUtils.isEmpty(imgBase64)) {
                final JSONObject reJson = new JSONObject();
                String fileName = "/" + System.currentTimeMillis() + ".png";
                String filePath = dirPath + fileName;
                // Only the text after the first comma is decoded, so the input must have a header,
                // as in "data:image/png;base64,<payload>". A string with no comma throws
                // ArrayIndexOutOfBoundsException, which the outer catch turns into code 1003.
                String imagData = imgBase64.split(",")[1];
                byte[] buffer = Base64.decode(imagData, Base64.DEFAULT);
                // Only this branch opens a stream. The finally block closes it whether the write
                // succeeds or throws.
                fos = new FileOutputStream(filePath);
                fos.write(buffer);
                try {
                    reJson.put("code", 0);
                    reJson.put("message", "图片保存成功");
                } catch (JSONException e) {
                    HFLogger.e(TAG, e.toString());
                }
                // The success reply is posted before the media scan is requested.
                ADH5IfManager.postEventObject(param, 1001, reJson.toString());
                //通知图库更新
                MediaScannerConnection.scanFile(mContext,
                        new String[]{filePath}, null, null);
            }

        } catch (Exception ex) {
            // Exceptions from parsing, decoding or writing on this thread end up here as code
            // 1003. Failures of the URL download arrive through onFail instead.
            JSONObject reJson = new JSONObject();
            try {
                reJson.put("code", 1003);
                reJson.put("message", "图片数据解析失败");
            } catch (JSONException e) {
                HFLogger.e(TAG, e.toString());
            }
            ADH5IfManager.postEventJson(param, 1002, reJson.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    HFLogger.e("IOUtils", e.toString());
                }
            }

        }
    }

    /**
     * Posts event 2 with an empty payload and replies success at once, whatever the subscriber
     * then does. The json argument is not read.
     */
    public static void closeNativeWebview(final HFJsCallbackParam param, String json){
        EventBus.getDefault().post(new BusEvent(2,""));
        ADH5IfManager.postEventObject(param, 1001, "success");
    }

    /**
     * Works only when the host app has registered an H5OpenHostAppListener. A result listener
     * bound to this call's param is installed before the request is forwarded, so the host can
     * answer through hostAppOpenH5.
     */
    public static void h5OpenHostApp(final HFJsCallbackParam param,String json){
        HFLogger.d(TAG,"h5OpenHostApp json = "+json);
        if(PAAnydoor.getInstance().getH5OpenHostAppListener()!=null){
            PAAnydoor.getInstance().setHostAppOpenH5Listener(new PAAnydoor.HostAppOpenH5Listener() {
                @Override
                public void hostAppOpenH5(boolean isSuccess,String json) {
                    HFLogger.d(TAG,"h5OpenHostApp isSuccess = "+isSuccess+", json = "+json);
                    // The host's success flag chooses 1001 or 1002, and the host's own json is
                    // sent to the page as the payload.
                    if(isSuccess){
                        ADH5IfManager.postEventJson(param, 1001, json);
                    }else {
                        ADH5IfManager.postEventJson(param, 1002, json);
                    }
                }
            });
            PAAnydoor.getInstance().getH5OpenHostAppListener().h5OpenHostApp(json);
        } else {
            HFLogger.d(TAG,"h5OpenHostApp error：host app has not register H5OpenHostAppListener");
            ADH5IfManager.postEventJson(param,1002,"error：host app has not register H5OpenHostAppListener");
        }
    }

    /**
     * Needs a non-empty argument and a registered host listener. The empty-argument check comes
     * first, so it wins even when no listener exists.
     */
    public static void h5OpenHostAppWithClosePlugin(final HFJsCallbackParam param,String json){
        HFLogger.d(TAG,"h5OpenHostAppWithClosePlugin json = "+json);
        PAAnydoor.H5OpenHostAppWithClosePluginListener listener = PAAnydoor.getInstance().getH5OpenHostAppWithClosePluginListener();
        if(TextUtils.isEmpty(json)){
            HFLogger.d(TAG,"h5OpenHostAppWithClosePlugin error：no arguments input or arguments not right!");
            ADH5IfManager.postEventJson(param,1002,"{\"errorMsg\":\""+"h5OpenHostAppWithClosePlugin no arguments input or arguments not right!"+"\"}");
        } else if(listener!=null){
            PluginInfo pluginInfo = new PluginInfo();
            try {
                JSONObject jsonObj = new JSONObject(json);
                pluginInfo.pluginUid = jsonObj.optString("pluginId");
                // If pluginId matches a known plugin, that record is reused; otherwise a bare
                // PluginInfo holds just the uid. In both cases url is overwritten with resultUrl.
                PluginInfo tempPluginInfo = PluginManager.getInstance().queryPluginByUid(pluginInfo.pluginUid);
                if(tempPluginInfo != null){
                    pluginInfo = tempPluginInfo;
                }
                pluginInfo.url = jsonObj.optString("resultUrl");

                // The uid and url must both be non-empty before the plugin is recorded as the last
                // plugin and the host is called. Otherwise the call stops with 1002, and event 2
                // is not posted.
                if(!TextUtils.isEmpty(pluginInfo.pluginUid) && !TextUtils.isEmpty(pluginInfo.url)){
                    PluginManager2.getInstance().setLastPlugin(pluginInfo);
                } else {
                    ADH5IfManager.postEventJson(param,1002,"{\"errorMsg\":\""+"pluginUid or url is null"+"\"}");
                    return;
                }
                // The host listener receives the original argument string, not the resolved
                // plugin.
                listener.h5OpenHostAppWithClosePlugin(json);

                ADH5IfManager.postEventJson(param,1001,"{\"result\":\""+"true"+"\"}");
            } catch (Exception e) {
                ADH5IfManager.postEventJson(param, 1002,"{\"errorMsg\":\""+"h5OpenHostAppWithClosePlugin json is error"+"\"}");
                return;
            }
            // After a successful reply, event 2 is posted about 200 ms later on the Timer's
            // background thread. cancel() inside run cancels this task only.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BusEvent(2,""));
                    cancel();
                }
            },200);

        } else {
            HFLogger.d(TAG,"h5OpenHostAppWithClosePlugin Plugin error：host app has not register H5OpenHostAppListener");
            ADH5IfManager.postEventJson(param,1002,"{\"errorMsg\":\""+"h5OpenHostAppWithClosePlugin host app has not implementation callback"+"\"}");
        }
    }

    /**
     * Records an analytics event through the tracker with label, event and a data map.
     */
    public static void saveTalkingData(HFJsCallbackParam param, String json) {
        HFLogger.i(TAG, "------------------->saveTalkingData:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String label = jsonObject.optString("label");
            String event = jsonObject.optString("event");
            String pluginId = jsonObject.optString("pluginId");
            // The map field is a nested object. optString returns its JSON text, which is parsed
            // again here. Its entries are added after pluginId, so a map key named pluginId
            // overrides the top-level one.
            String mapString = jsonObject.optString("map");
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("pluginId", pluginId);
            if (!TextUtils.isEmpty(mapString)) {
                JSONObject mapObject = new JSONObject(mapString);
                JSONArray names = mapObject.names();
                if (names != null && names.length() > 0) {
                    int length = names.length();
                    for (int i = 0; i < length; i++) {
                        String name = names.optString(i);
                        dataMap.put(name, mapObject.optString(name));
                    }
                }
            }
            TalkingDataTracker.setTalkingData(event, label, dataMap);
        } catch (Exception e) {
            HFLogger.e(TAG, "--->JS调用卖点出错");
        }
        ADH5IfManager.postEventJson(param, 1001, "success");
    }

    public static void takeOverBackMenu(final HFJsCallbackParam param,String json){
        HFLogger.d(TAG,"takeOverBackMenu json = "+json);
        try {
            JSONObject jsonObj = new JSONObject(json);
            // isTakeOver is required. getString throws when it is missing, so event 100 is not
            // posted on that path.
            String isTakeOver = jsonObj.getString("isTakeOver");
            // The event carries the callback param along with the flag.
            BusEvent event = new BusEvent(100,param,isTakeOver);
            EventBus.getDefault().post(event);

            ADH5IfManager.postEventJson(param, 1002, "{\"result\":\"" + "y" + "\"}");
        } catch (Exception e) {
            ADH5IfManager.postEventJson(param, 1002, "{\"result\":\"" + "n" + "\"}");
        }

    }

    /**
     * Throws any Throwable without declaring it. The cast to T is unchecked and erased, so at run
     * time the original exception propagates unchanged, and no RuntimeException is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T{
        throw (T) exception;
    }
}
