/*
 * Contract for an analytics agent: switching debug output, starting up with a Context, reporting
 * page and activity lifecycle, custom events with optional parameter maps and errors, and reading
 * the SDK version.
 */
package com.tendcloud.tenddata.rym;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

interface AnalyticsApi {
   void setDebugMode(boolean enabled);

   void init(Context context);

   void onPageStart(Context context, String pageName);

   void onPageEnd(Context context, String pageName);

   void onEvent(Context context, String eventId, String label);

   void onEventWithParams(Context context, String eventId, String label, Map params);

   String getSdkVersion(Context context);

   void onResume(Activity activity, String first, String second);

   void onActivityStart(Activity activity);

   void onActivityStop(Activity activity);

   void reportError(Context context, Throwable throwable);
}
