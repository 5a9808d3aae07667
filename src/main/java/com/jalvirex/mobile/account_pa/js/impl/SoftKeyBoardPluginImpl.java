/*
 * Reads a show flag from the plugin argument. Then, on the UI thread, it either focuses the web
 * view and requests the keyboard or hides the keyboard from the view's window.
 */
package com.jalvirex.mobile.account_pa.js.impl;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.jalvirex.mobile.account_pa.views.KHWebView;

import org.json.JSONObject;

/** softKeyBoardPlugin: {"show": false} hides the soft keyboard of the page, anything else shows it. */
public class SoftKeyBoardPluginImpl
{
  public SoftKeyBoardPluginImpl(final Activity activity, final KHWebView webView, String argStr)
  {
    boolean show = true;
    try {
      // Bad JSON or a missing key keeps the default, so the keyboard is shown.
      show = new JSONObject(argStr).optBoolean("show", true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    final boolean showKeyboard = show;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (showKeyboard) {
          // showSoftInput acts on the focused view, so the web view takes focus first.
          webView.requestFocus();
          imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        } else {
          imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
      }
    });
  }
}
