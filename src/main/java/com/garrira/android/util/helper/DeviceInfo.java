/*
 * Collects device and network attributes into a flat JSON object, encrypts it with a random
 * 16-character key and sends it over a JsBridge, then handles the bridge's replies.
 * buildDeviceInfoJson calls the small getters and replaces empty values with "". sendDeviceInfo
 * runs only when the "isNeedDeviceInfo" config value is "1", and sends the key as the message id
 * along with the ciphertext. DeviceInfoReceiver keeps the last "deviceInfo" value and its URL, and
 * reports both on a later "login" or "register" message. Root status is checked once and then
 * cached in a static field.
 */
package com.garrira.android.util.helper;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.component.storage.encrypt.StorageCipher;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    // -1: not checked yet, 0: not rooted, 1: rooted
    private static int rootCache = -1;
    /**
     * Looks for an "su" file in five fixed directories. The first match caches 1; no match, or any
     * exception during the scan, caches 0. Later calls return the cached answer without checking
     * the file system again.
     */
    public static boolean isRooted()
    {

        if (rootCache == 1) {
            return true;
        }
        if (rootCache == 0) {
            return false;
        }
        String[] paths = {
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };
        try {
            for (String path : paths)
            {
                File s = new File(path + "su");
                if (s != null && s.exists()) {
                    rootCache = 1;
                    return true;
                }
            }
        } catch (Exception error) {

        }
        rootCache = 0;
        return false;
    }
    public static String getCountry(Activity activity){
        return activity.getResources().getConfiguration().locale
                .getCountry();

    }
    public static String getLanguage(Activity activity){
        return activity.getResources().getConfiguration().locale
                .getLanguage();
    }
    public static String getModel(){
        return Build.MODEL;
    }
    public static String getBrand(){
        return Build.BRAND;
    }
    public static String getOsVersion(){
        return DeviceUtils2.getOsVersion();
    }

    public static String getScreenSize(Activity activity){
        int[] sizes =  DeviceUtils2.getScreenSize(activity);
        // Joins the first two entries of the returned array with "*". For example, {1080, 1920}
        // gives "1080*1920".
        return sizes[0]+"*"+sizes[1];
    }
    public static String getAcceptEncoding(){
        return "gzip";
    }
    public static String getDeviceId2(Activity activity){
        TelephonyManager telePhonemanager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission; without it a
        // SecurityException is thrown.
        return telePhonemanager.getDeviceId();
    }
    public static String getMacAddress(Context context){
        return DeviceUtils2.getMacAddress(context);
    }
    public static String getCarrierName(Context context){
        return DensityUtil.getCarrierName(context);
    }
    public static String getConnectionType(Context ctx){
        return DensityUtil.getNetworkType();
    }
    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns ""
     * when there is none or when enumeration throws.
     */
    public static String getLocalIp(){
        String ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr != null && enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        } catch (Exception e) {
        }
        return ip;
    }
    public static String getWifiSsid(Activity activity){
        WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE); //获取wifi服务
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // Android usually wraps the SSID in double quotes; buildDeviceInfoJson strips them.
        return wifiInfo.getSSID();
    }
    public static String buildDeviceInfoJson(Activity activity){
        JSONObject result = new JSONObject();
        // Any exception stops the filling at the key that failed; the keys already added are still
        // serialised and returned.
        try{
            try {
                result.put("source", "3");
                result.put("scene", "1");
                // Each getter is called twice, once for the empty check and once for the value;
                // the returned value is the second result.
                result.put("ipAddress", StringUtils.isEmpty(DensityUtil.getIpAddress())?"":DensityUtil.getIpAddress());
                result.put("guid", StringUtils.isEmpty(GlobalApp.user.getGuid())?"":GlobalApp.user.getGuid());
                result.put("sessionId", "");
                result.put("jailbreak", isRooted()?"true":"false");
                result.put("deviceCountry", StringUtils.isEmpty(getCountry(activity))?"":getCountry(activity));
                // deviceCountry and countryCode hold the same locale country. Further down,
                // screenSize and screenPix share one string, and deviceId and iMei share
                // getDeviceId2.
                result.put("countryCode", StringUtils.isEmpty(getCountry(activity))?"":getCountry(activity));
                result.put("deviceLanguage", StringUtils.isEmpty(getLanguage(activity))?"":getLanguage(activity));
                result.put("deviceModel", StringUtils.isEmpty(getModel())?"":getModel());
                result.put("deviceName","");
                result.put("deviceBrand", StringUtils.isEmpty(getBrand())?"":getBrand());
                result.put("osVersion", StringUtils.isEmpty(getOsVersion())?"":getOsVersion());
                result.put("osName", "android");
                String screenSize = getScreenSize(activity);
                screenSize = StringUtils.isEmpty(screenSize)?"":screenSize;
                result.put("screenSize", screenSize);
                result.put("screenPix",screenSize);
                result.put("userAgent", DensityUtil.getUserAgent());
                result.put("mobileAccept", StringUtils.isEmpty(getAcceptEncoding())?"":getAcceptEncoding());
                // If getDeviceId2 throws here, for example a SecurityException, the outer catch
                // returns only the keys added before this one.
                result.put("deviceId", StringUtils.isEmpty(getDeviceId2(activity))?"":getDeviceId2(activity));
                result.put("macAddress", StringUtils.isEmpty(getMacAddress(activity))?"":getMacAddress(activity));
                result.put("serialNumber", StringUtils.isEmpty(Build.SERIAL)?"":Build.SERIAL);
                result.put("carrierName", StringUtils.isEmpty(getCarrierName(activity))?"":getCarrierName(activity));
                result.put("internetConnectionType", StringUtils.isEmpty(getConnectionType(activity))?"":getConnectionType(activity));
                result.put("currentPublicIp", StringUtils.isEmpty(getLocalIp())?"":getLocalIp());
                String ssid = getWifiSsid(activity);
                try{
                    // For example, "\"HomeNet\"" becomes "HomeNet".
                    if(StringUtils.isNotEmpty(ssid)&&ssid.contains("\""))
                        ssid = ssid.replace("\"","");
                }catch (Exception e){
                    e.printStackTrace();
                }
                ssid = StringUtils.isEmpty(ssid)?"":ssid;
                result.put("wifiSsid", ssid);
                result.put("cid", StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("push_cid"))?"": SharedPrefsHelper.getInstance().getString2("push_cid"));
                result.put("iMei", StringUtils.isEmpty(getDeviceId2(activity))?"":getDeviceId2(activity));
            } catch (JSONException e) {
            }
        }catch (Exception e){

        }
        // result is always a JSONObject here, so the instrumentation's toString is always the one
        // used.
        return !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result);
    }
    public static void sendDeviceInfo(final Activity activity, final JsBridge jsBridge){
        try{
            // Any other value, including a missing one, sends nothing. Every exception in the
            // method is swallowed.
            if("1".equals(ConfigStorage.getString("isNeedDeviceInfo"))){
                // The same random string is both the encryption key, as 16 bytes because every
                // character is ASCII, and the message id passed to the bridge.
                String guid = randomString(16);
                byte[] uuid = guid.getBytes();
                String deviceInfoJson = buildDeviceInfoJson(activity);
                String result = StorageCipher.encryptStringWithKey(deviceInfoJson, uuid);
                JSONObject json = new JSONObject();
                json.put("tag","deviceInfo");
                json.put("value", result);
                String param = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
                jsBridge.sendMessage(guid, param);
            }
        }catch (Exception e){
        }

    }
    /**
     * Each of the count characters is drawn uniformly from 62 letters and digits.
     */
    private static String randomString(int count){
        StringBuilder baseString = new StringBuilder();
        String strBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
        for(int i=0;i<count;i++){
            int index = new SecureRandom().nextInt(strBase.length());
            baseString.append(strBase.charAt(index));
        }
        return baseString.toString();
    }

    public static interface DeviceInfoCallback{
        public void onResult(String tag,String result,String originalUrl);
    }
    public static class DeviceInfoReceiver implements JsBridge.JsCallback{
        /**
         * deviceKey and deviceInfoValue start as null and keep their values across calls on the
         * same instance, linking an earlier "deviceInfo" message to a later login or register.
         */
        DeviceInfoCallback callback;
        String deviceKey;
        String deviceInfoValue;
        public DeviceInfoReceiver(DeviceInfoCallback callback){
            this.callback = callback;
        }
        @Override
        public void onResult(String originalUrl, String params) {
            try {
                if(params!=null&&params.contains("deviceInfo")){
                    JSONObject idObj=NBSJSONObjectInstrumentation.init(params);
                    if (idObj!=null) {
                        // a JSON message carries its tag inside; use it for the dispatch below
                        if(StringUtils.isNotEmpty(idObj.optString("tag"))){
                            params = idObj.optString("tag");
                        }
                        if(TextUtils.equals("deviceInfo",params)){
                            if(StringUtils.isNotEmpty(idObj.optString("value"))){
                                deviceInfoValue = idObj.optString("value");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // params must not be null at this point, because a switch on a null String throws
            // NullPointerException. Strings other than the three cases are ignored.
            switch(params){
                case "deviceInfo":
                    deviceKey = originalUrl;
                    break;
                case "login":
                case "register":
                    if(callback!=null){
                        callback.onResult(deviceKey,deviceInfoValue,originalUrl);
                    }
                    break;
            }
        }
    }
}
