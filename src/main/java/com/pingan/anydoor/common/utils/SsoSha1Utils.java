/*
 * Builds request parameter maps signed with the HMAC-SHA1 text from SHACoder. Both builders
 * replace null inputs with empty strings and store an empty signature when the key is empty.
 * getSSOSHA1 stamps each map with the current time in milliseconds and keeps it in a static field
 * so back-to-back calls get different timestamps.
 */
package com.pingan.anydoor.common.utils;

import android.text.TextUtils;

import com.garnonia.hyperion.core.hfendecrypt.SHACoder;
import com.garnonia.hyperion.core.hflog.HFLogger;

import java.util.HashMap;

public final class SsoSha1Utils{
	
	
	  /**
	   * Timestamp from the previous getSSOSHA1 call, shared by all callers.
	   */
	  private static long lastSsoTimestamp = 0;
	  
	  
	  /**
	   * Signs "appName,userName", for example "app,bob"; userName appears only in the signed text,
	   * and the map holds just appName and accessSign.
	   */
	  private static HashMap<String, String> buildAccessSignMap(final String appName, final String userName, final String SHA1Key){
		  final HashMap<String, String> params = new HashMap<String, String>();

		  String appNameStr = appName;
		  if (null == appNameStr) {
			  appNameStr = "";
		  }
		  String SHA1KeyStr = SHA1Key;
		  if (null == SHA1KeyStr) {
			  SHA1KeyStr = "";
		  }
		  String userNameStr = userName;
		  if (null == userNameStr) {
			  userNameStr = "";
		  }
		  if (TextUtils.isEmpty(SHA1KeyStr)) {
			  params.put("accessSign", "");
			  params.put("appName", appNameStr);
		  } else {
			  final String strDes=appNameStr+","+userNameStr;
			  final String secretKey=SHA1KeyStr;
			  final String SHA1Value = SHACoder.encodeHmacSHA1toString(strDes, secretKey);
			  HFLogger.i("userSys","getsecurityKey -----  SHA1Key computed");
			  params.put("accessSign", SHA1Value);
			  params.put("appName", appNameStr);
		  }
	   
	    
	    return params;
	    
	  }
	  
	  
	  
	  
	  public static HashMap<String, String> getSSOSHA1(final String ssoTicket, final String secretKey){
		  
		  final HashMap<String, String> params = new HashMap<String, String>();
		  
		  String ssoTicketStr = ssoTicket;
		    if (null == ssoTicketStr) {
		      ssoTicketStr = "";
		    }
		    String secretKeyStr = secretKey;
		    if (null == secretKeyStr) {
		      secretKeyStr = "";
		    }
		    
		    
		    // Compares only with the value just before: two calls in millisecond 1000 yield 1000,
		    // then 1001.
		    long timestamp = System.currentTimeMillis();
		    if (timestamp == lastSsoTimestamp) {
		      timestamp = timestamp + 1;
		    }
		    lastSsoTimestamp = timestamp;
		    
		   
		    
		    if (TextUtils.isEmpty(secretKeyStr)) {
		      params.put("SHA1Value", "");
		      // The timestamp is included even without a signature.
		      params.put("timestamp", timestamp + "");
		      params.put("ssoTicket", ssoTicketStr);
		      
		    } else {
		      // The signed text is the ticket followed by the decimal timestamp, so ticket "T" at
		      // 1001 gives "T1001", the same timestamp string placed in the map.
		      final String strDes = ssoTicketStr + timestamp;
		      final String secretKeyFinal = secretKeyStr;
		      final String SHA1Value = SHACoder.encodeHmacSHA1toString(strDes, secretKeyFinal);
		      HFLogger.i("userSys","getSHA1Key -----  SHA1Key computed");
		      params.put("SHA1Value", SHA1Value);
		      params.put("timestamp", timestamp + "");
		      params.put("ssoTicket", ssoTicketStr);
		     
		    }
		  return params;
	  }
	  
	  

}
