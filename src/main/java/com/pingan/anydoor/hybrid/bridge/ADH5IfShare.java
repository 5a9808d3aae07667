/*
 * Bridges share requests from H5 pages to one native listener. checkShare tells the page, through
 * ADH5IfManager, whether PAAnydoorShare holds non-empty share identity info. shareMessage turns
 * the page's JSON into a Bundle with getShareMsgBundle, which applies limits that depend on the
 * message type. It then hands the Bundle to the listener stored by regH5ShareDataListener. The
 * Bundle carries the page's success and error callback names so the listener can answer later.
 * When no listener is registered, or validation fails, the page gets code 1002 at once, so a
 * listener must be registered before any share can succeed.
 */
package com.pingan.anydoor.hybrid.bridge;

import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.module.share.BundleCallback;
import com.pingan.anydoor.module.share.PAAnydoorShare;
import com.pingan.anydoor.module.share.ShareIdentityInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ADH5IfShare {
    private static final String TAG = "ADH5IfShare";
    
    /*
     * TEXT LIMITS
     */
    private static final int MAX_TEXT_CHARS_COUNT = 140;
    
    /*
     * URL LIMITS
     */
    private static final int MAX_URL_BYTES_COUNT = 255;
    private static final int MAX_URL_TITLE_BYTES_COUNT = 512;
    private static final int MAX_URL_DESCRIPTION_BYTES_COUNT = 1000;
    
    private static final int MAX_URL_TITLE_CHARS_COUNT = 128;
    private static final int MAX_URL_DESCRIPTION_CHARS_COUNT = 512;

    /**
     * One shared listener for the whole process; registering replaces any previous one without
     * notice.
     */
    private static BundleCallback  mH5ShareListener = null;
    
    /**
     * arg is not read. The page gets 1001 with result true when share info exists and is
     * non-empty, otherwise 1002 with false; a null param gets no reply at all.
     */
    public static void checkShare(HFJsCallbackParam param,String arg)
    {
        if (param != null) 
        {
            ShareIdentityInfo shareInfo = PAAnydoorShare.getInstance().getShareInfo();
            if(shareInfo != null && !shareInfo.isEmpty() )
            {
                ADH5IfManager.postEventJson(param, 1001, "{\"result\":true}");
            }
            else
            {
                ADH5IfManager.postEventJson(param, 1002, "{\"result\":false}");
            }
        }
    }
    
    /**
     * Returns null when the JSON fails to parse, when it lacks title, content or messageType
     * (getString throws), or when the fields break the limits for their type. A null or empty
     * jsonStr skips parsing and leaves every field null; parseInt then fails on the null
     * messageType, n stays 4, and the url checks reject the null title.
     */
    private static Bundle getShareMsgBundle(HFJsCallbackParam param,String jsonStr)
    {

        String messageType = null;
        String title = null;
        String content = null;
        String url = null;
        String imageUrl = null;
        String thumImage = null;
        if (jsonStr != null && !jsonStr.equals("")) {
            try {
                JSONObject jsonObj = NBSJSONObjectInstrumentation.init(jsonStr);
                title = jsonObj.getString("title");
                content = jsonObj.getString("content");
                // The null fallback keeps absent optional fields null rather than empty in the
                // Bundle.
                url = jsonObj.optString("url", null);
                imageUrl = jsonObj.optString("imageUrl", null);
                messageType = jsonObj.getString("messageType");
                thumImage = jsonObj.optString("shareThumbImage", null);
            } catch (Exception e) {
                HFLogger.e(TAG, "Share data error!");
                return null;
            }
        }

        // Default used when messageType is not a number, so a value such as "abc" is validated as
        // a url share while the raw string is still stored in the Bundle.
        int n = 4;
        try{
            n= Integer.parseInt(messageType);
        }
        catch(Exception e){
            HFLogger.e(TAG,e);
        }
        // 4: url, 1: text, 2 and 3: image types; any other type is rejected
        boolean valid = true;
        if (n == 4)
        {
            if (!isValidUrlTitle(title) || !isValidUrlDescription(content) || !isValidUrl(url)) {
                valid = false;
            }
        }
        else if(n == 1){
            if(!isValidText(content)){
                valid = false;
            }
        }
        else if(n != 2 && n != 3){
            valid = false;
        }
        
        if(valid == true)
        {
            Bundle bundle = new Bundle();
            bundle.putString("messageType", messageType);
            bundle.putString("title", title);
            bundle.putString("content", content);
            bundle.putString("url", url);
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("shareThumbImage", thumImage);
            
            // The callback names travel with the Bundle so the listener, not this class, answers
            // the page on a valid request.
            bundle.putString("successCallback", param.getSuccessCallback());
            bundle.putString("errorCallback", param.getFailCallback());
            
            return bundle;

        }
        else
        {
            return null;
        }
    }
    
    private static boolean isValidText(String text){
        HFLogger.d(TAG, "isValidText(), text = " + text);
        
        if(TextUtils.isEmpty(text)){
            return false;
        }
        
        // Example: a 141-char text is rejected, while exactly 140 chars passes.
        if (text.length() > MAX_TEXT_CHARS_COUNT) {
            return false;
        }
        
        return true;
    }
    
    private static boolean isValidUrl(String url) {
        if (url != null && !url.equals("")) {
            try {    
                // Counts bytes, not chars: 100 characters that each take three bytes in UTF-8 make
                // 300 bytes and fail the 255 limit.
                byte[] byteArray = url.getBytes("utf-8"); 
                int size = byteArray.length;
                HFLogger.d(TAG, "isValidUrl(), size = " + size);
                
                if(size <= MAX_URL_BYTES_COUNT){
                    return true;
                }
            } catch (Exception e) {
                HFLogger.e(e);
            }
        }
        
        return false;
    }
    
    private static boolean isValidUrlTitle(String title){
        if(title != null && !title.equals("")){
            
            int length = title.length();
            
            try {    
                byte[] byteArray = title.getBytes("utf-8"); 
                int size = byteArray.length;
                HFLogger.d(TAG, "isValidTitle(), length = " + length + ", size = " + size);

                // Either limit alone rejects the title. 128 three-byte characters are 384 bytes,
                // within 512, so they pass, while 129 ASCII characters fail on length.
                if(length > MAX_URL_TITLE_CHARS_COUNT || size > MAX_URL_TITLE_BYTES_COUNT){
                    return false;
                }
            } catch (Exception e) {
                HFLogger.e(e);
                return false;
            }

            return true;
        }
        
        return false;
    }
    
    private static boolean isValidUrlDescription(String description){
        if(description != null && !description.equals("")){
            
            int length = description.length();
            
            try{
                byte[] byteArray = description.getBytes("utf-8"); 
                int size = byteArray.length;
                HFLogger.d(TAG, "isValidDescription(), length = " + length + ", size = " + size);
                
                if(length > MAX_URL_DESCRIPTION_CHARS_COUNT || size > MAX_URL_DESCRIPTION_BYTES_COUNT){
                    return false;
                }
            }
            catch(Exception e){
                HFLogger.e(e);
                return false;
            }

            return true;
        }
        
        // an empty description is allowed
        return true;
    }
    
    /**
     * Null is encoded as the empty string. The one-argument encode uses the platform default
     * charset.
     */
    private static String urlEncode(String str){
        if( str == null){
            return URLEncoder.encode("");
        }
        
        return URLEncoder.encode(str);
    }
    
    
    /**
     * On rejection the page gets the bare string "fail" with 1002. On success nothing is sent from
     * here; the listener answers through the callback names in the Bundle.
     */
    public static void shareMessage(HFJsCallbackParam param,String jsonStr){
        if (param == null)
        {
            return;
        }
        HFLogger.d(TAG, "jsonString = " + jsonStr);
        if(mH5ShareListener != null)
        {
            Bundle data = getShareMsgBundle(param,jsonStr);
            if (data != null)
            {
                mH5ShareListener.accept(data);
            }
            else
            {
                ADH5IfManager.postEventJson(param, 1002, "fail");
            }
        }
        else
        {
            ADH5IfManager.postEventJson(param, 1002, "fail");
        }
    }
    public static void regH5ShareDataListener(BundleCallback shareListener)
    {
        mH5ShareListener = shareListener;
    }
    
    /**
     * Clears the listener only when the same instance is passed, so a stale caller cannot remove a
     * newer listener registered after it.
     */
    public static void unregH5ShareDataListener(BundleCallback shareListener)
    {
        if (mH5ShareListener == shareListener)
        { 
            HFLogger.d(TAG, "mH5ShareListener == listener");
            mH5ShareListener =null;
        }
        else
        {
            HFLogger.d(TAG, "mH5ShareListener != listener");
        }
    }
    
}
