package com.jalvirex.mobile.account_pa.js.impl;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

/** startThirdAppPlugin: launches the app whose package is given, as {"packageName": "..."} or as plain text. */
public class StartThirdAppPluginImpl
{
  public StartThirdAppPluginImpl(Activity activity, String argStr)
  {
    String packageName = argStr;
    try {
      packageName = new JSONObject(argStr).optString("packageName", argStr);
    } catch (Exception e) {
      // plain package name
    }
    Intent intent = packageName == null ? null : activity.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      Toast.makeText(activity, "App not installed: " + packageName, Toast.LENGTH_SHORT).show();
    } else {
      activity.startActivity(intent);
    }
  }
}
