/*
 * Static helpers used across the screens. The only shared state is metric, which getScreenInfo
 * fills for later reads.
 */
package com.jalvirex.mobile.account_pa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/** Small helpers of the account-opening screens: prefs, toasts, dialogs, screen and version info. */
public class CommonUtil
{
  /** Preference file shared with KHJsApi.spName. */
  private static final String SP_NAME = "sp_sp";

  /**
   * Holds zeros until getScreenInfo runs; each call then overwrites this same instance in place.
   */
  public static DisplayMetrics metric = new DisplayMetrics();

  /** Title bar colour per ownerId when a page names none; unknown owners get null (the page's default). */
  public static Map<String, String> defaultSkinColor = new HashMap<String, String>();

  /** Analytics event: logged only. */
  public static void TDOnEvent(Context context, String eventId, String label)
  {
    Log.i("TDOnEvent", eventId + " " + label);
  }

  public static void toast(Context context, String text)
  {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  public static String getSpString(Context context, String key, String defaultValue)
  {
    // Reads the private SP_NAME file; a missing key returns defaultValue.
    return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
  }

  public static String getAppVersionName(Context context)
  {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // If the lookup of the app's own package fails, the version is an empty string.
      return "";
    }
  }

  public static void showInfoDialog(Context context, String message, String title, DialogInterface.OnClickListener listener)
  {
    // A null title shows no title, and a null listener still lets OK dismiss the dialog.
    new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
  }

  public static void showAlert(Context context, String message)
  {
    showInfoDialog(context, message, null, null);
  }

  public static void hideSoftInputFromWindow(Activity activity)
  {
    View focus = activity.getCurrentFocus();
    // Without a focused view there is no window token, so nothing is hidden.
    if (focus != null) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
  }

  public static void getScreenInfo(Activity activity)
  {
    // Fills the shared metric instead of returning a new object, so callers read CommonUtil.metric
    // afterwards.
    activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
  }
}
