package com.jalvirex.mobile.account_pa.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadAlbumActivity;
import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadCameraActivity;
import com.jalvirex.mobile.account_pa.js.KHJsApi;
import com.jalvirex.mobile.account_pa.views.KHWebView;
import com.solvator.video.sdk.PAKHVideoSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the account-opening pages. Extras env, aid, sid, ouid, ownerId, recommenderNo go to the
 * "sp_sp" prefs; the page of the env (asset pakh.app.sdk.properties, key entryUrl.ENV) is loaded in a
 * KHWebView with KHJsApi as "jsObj".
 */
public class MainActivity extends BaseWebActivity
{
  /** CAMERA_TYPE of a photo picked from the album (AdvancedImageUploadAlbumActivity); others use the camera. */
  static final int ALBUM_ACTION = 0x0080C001;

  private KHJsApi mKHJsApi;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    SharedPreferences.Editor editor = getSharedPreferences(KHJsApi.spName, Context.MODE_PRIVATE).edit();
    for (String key : new String[] {"env", "aid", "sid", "ouid", "ownerId", "recommenderNo"}) {
      if (intent.getStringExtra(key) != null) {
        editor.putString(key, intent.getStringExtra(key));
      }
    }
    if (intent.getStringExtra("recommenderNo") != null) {
      editor.putString("recommenderNoOrigin", intent.getStringExtra("recommenderNo"));
    }
    editor.commit();

    mWebView = new KHWebView(this);
    mKhWebView = mWebView;
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.setWebViewClient(new WebViewClient());
    mKHJsApi = new KHJsApi(this, mWebView);
    mWebView.addJavascriptInterface(mKHJsApi, "jsObj");
    setContentView(mWebView);
    String env = getSharedPreferences(KHJsApi.spName, Context.MODE_PRIVATE).getString("env", "uat_out");
    String url = mKHJsApi.getSdkProperties("entryUrl." + env);
    if (url != null) {
      mWebView.loadUrl(url);
    }
  }

  /** carmeraPlugin: JSON with the upload screen's extras (CAMERA_TYPE, PHOTO_TYPE, img_type, user_id, url, CK_Key). */
  public void startCamera(String argStr)
    throws JSONException
  {
    JSONObject json = new JSONObject(argStr);
    int action = json.optInt("CAMERA_TYPE", 8437760);
    Intent intent = new Intent(this, action == ALBUM_ACTION ? AdvancedImageUploadAlbumActivity.class : AdvancedImageUploadCameraActivity.class);
    intent.putExtra("CAMERA_TYPE", action);
    for (String key : new String[] {"PHOTO_TYPE", "img_type", "user_id", "url", "CK_Key"}) {
      intent.putExtra(key, json.optString(key));
    }
    AdvancedImageUploadCameraActivity.mKhWebView = mKhWebView;
    AdvancedImageUploadAlbumActivity.mKhWebView = mKhWebView;
    startActivityForResult(intent, 1);
  }

  /** videoPlugin: checks the channel of this owner, then opens the video session. */
  public void startVideo(String argStr)
  {
    final String ownerId = getSharedPreferences(KHJsApi.spName, Context.MODE_PRIVATE).getString("ownerId", "");
    PAKHVideoSdk.checkChannel(getApplicationContext(), ownerId, "1", ownerId, new String[] {ownerId}, getPackageName(),
        new PAKHVideoSdk.CheckChannelCallback() {
          @Override
          public void checkPassed()
          {
            PAKHVideoSdk.openVideo(MainActivity.this, new Intent(), 0);
          }

          @Override
          public void checkFailed()
          {
            runOnUiThread(new Runnable() {
              public void run()
              {
                Toast.makeText(getApplicationContext(), "video check failed", Toast.LENGTH_LONG).show();
              }
            });
          }
        });
  }
}
