/*
 * Static getters and setters for SDK state kept in Android SharedPreferences, reached through
 * SpUtil and the process-wide AppContext.context. Session ID, AES key, start and init times,
 * profile flag and quitting flag go to the file RYMpref_longtime, while activity start time, last
 * activity and end time go to RYMpref_shorttime. The location flag uses the separate file
 * RYM_CHANNEL_ID directly. Getters of stored values return fixed defaults, and most setters do
 * nothing, while AppContext.context is null.
 */
package com.tendcloud.tenddata.rym;

import android.content.Context;

class Prefs {
   /**
    * Key and file names; the methods below pass the same strings as literals, so editing a
    * constant alone changes nothing they read or write.
    */
   static final String profileKey = "RYMpref.profile.key";
   static final String sessionKey = "RYMpref.session.key";
   static final String lastActivityKey = "RYMpref.lastactivity.key";
   static final String startKey = "RYMpref.start.key";
   static final String initKey = "RYMpref.init.key";
   static final String actStartKey = "RYMpref.actstart.key";
   static final String endKey = "RYMpref.end.key";
   static final String ipKey = "RYMpref.ip";
   static final String channelIdKey = "RYM_CHANNEL_ID";
   static final String longTimeFile = "RYMpref_longtime";
   static final String shortTimeFile = "RYMpref_shorttime";
   static final String aesKeyKey = "RYMaes_key";
   static final String appQuitingKey = "RYMisAppQuiting";
   static final String lastSdkCheckKey = "RYMpref.last.sdk.check";

   static String getAesKey() {
      // Null when there is no context or no key is stored.
      return AppContext.context == null?null:SpUtil.getString(AppContext.context, "RYMpref_longtime", "RYMaes_key", (String)null);
   }

   static void setStartTime(long time) {
      if(AppContext.context != null) {
         SpUtil.putLong(AppContext.context, "RYMpref_longtime", "RYMpref.start.key", time);
      }

   }

   static void setAesKey(String value) {
      if(AppContext.context != null) {
         SpUtil.putString(AppContext.context, "RYMpref_longtime", "RYMaes_key", value);
      }

   }

   /**
    * Stores the flag as the long 1 or 0 rather than as a boolean.
    */
   static void setProfileFlag(boolean flag) {
      SpUtil.putLong(AppContext.context, "RYMpref_longtime", "RYMpref.profile.key", flag?1L:0L);
   }

   static String getSessionId() {
      return AppContext.context == null?null:SpUtil.getString(AppContext.context, "RYMpref_longtime", "RYMpref.session.key", (String)null);
   }

   static void setInitTime(long time) {
      if(AppContext.context != null) {
         SpUtil.putLong(AppContext.context, "RYMpref_longtime", "RYMpref.init.key", time);
      }

   }

   static void setSessionId(String value) {
      if(AppContext.context != null) {
         SpUtil.putString(AppContext.context, "RYMpref_longtime", "RYMpref.session.key", value);
      }

   }

   static void markLocationCalled() {
      if(AppContext.context != null) {
         // commit() writes synchronously and returns whether it succeeded; that result is
         // discarded here.
         AppContext.context.getSharedPreferences("RYM_CHANNEL_ID", Context.MODE_PRIVATE).edit().putBoolean("location_called", true).commit();
      }

   }

   static void setActStartTime(long time) {
      if(AppContext.context != null) {
         SpUtil.putLong(AppContext.context, "RYMpref_shorttime", "RYMpref.actstart.key", time);
      }

   }

   static void setLastActivity(String value) {
      if(AppContext.context != null) {
         SpUtil.putString(AppContext.context, "RYMpref_shorttime", "RYMpref.lastactivity.key", value);
      }

   }

   static void setEndTime(long time) {
      if(AppContext.context != null) {
         SpUtil.putLong(AppContext.context, "RYMpref_shorttime", "RYMpref.end.key", time);
      }

   }

   static void setAppQuiting(String value) {
      if(AppContext.context != null) {
         SpUtil.putString(AppContext.context, "RYMpref_longtime", "RYMisAppQuiting", value);
      }

   }

   static boolean isLocationCalled() {
      // False when there is no context or the flag was never marked.
      return AppContext.context == null?false:AppContext.context.getSharedPreferences("RYM_CHANNEL_ID", Context.MODE_PRIVATE).getBoolean("location_called", false);
   }

   static String getLastActivity() {
      // Empty string, not null, when unset or without a context.
      return AppContext.context == null?"":SpUtil.getString(AppContext.context, "RYMpref_shorttime", "RYMpref.lastactivity.key", "");
   }

   /**
    * Stored times default to 0 when unset or without a context.
    */
   static long getStartTime() {
      return AppContext.context == null?0L:SpUtil.getLong(AppContext.context, "RYMpref_longtime", "RYMpref.start.key", 0L);
   }

   static long getInitTime() {
      return AppContext.context == null?0L:SpUtil.getLong(AppContext.context, "RYMpref_longtime", "RYMpref.init.key", 0L);
   }

   static long getEndTime() {
      return AppContext.context == null?0L:SpUtil.getLong(AppContext.context, "RYMpref_shorttime", "RYMpref.end.key", 0L);
   }

   static String getAppQuiting() {
      // Returns the string "-1" when unset or without a context.
      return AppContext.context == null?"-1":SpUtil.getString(AppContext.context, "RYMpref_longtime", "RYMisAppQuiting", "-1");
   }

   /**
    * Any Throwable from DeviceInfo is swallowed and -1 is returned instead.
    */
   static int getNetworkType() {
      int type = -1;

      try {
         type = DeviceInfo.getInstance().getNetworkType(AppContext.context);
      } catch (Throwable e) {
         ;
      }

      return type;
   }

   /**
    * Falls back to "unknown" on any Throwable.
    */
   static String getCarrier() {
      String carrier = "unknown";

      try {
         carrier = DeviceInfo.getInstance().getCarrier(AppContext.context);
      } catch (Throwable e) {
         ;
      }

      return carrier;
   }
}
