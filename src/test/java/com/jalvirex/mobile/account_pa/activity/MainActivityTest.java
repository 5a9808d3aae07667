/*
 * Builds MainActivity with launch extras and checks what it does with them and with its KHJsApi
 * bridge. The extras are stored in the KHJsApi.spName preferences, the entry page loads with the
 * bridge attached, and bridge calls store values, run JavaScript callbacks and start other
 * screens. Each test starts a fresh activity through start() and takes the bridge from the web
 * view's shadow under "jsObj".
 */
package com.jalvirex.mobile.account_pa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadCameraActivity;
import com.jalvirex.mobile.account_pa.js.KHJsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest
{
  /**
   * Supplies the six extras the activity reads at start; the tests read only ownerId and env back.
   */
  private MainActivity start()
  {
    Intent intent = new Intent().putExtra("env", "pro").putExtra("aid", "a1").putExtra("sid", "s1")
        .putExtra("ouid", "android").putExtra("ownerId", "owner1").putExtra("recommenderNo", "r9");
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  @Test
  public void startStoresExtrasAndLoadsEntryPageWithBridge()
  {
    MainActivity activity = start();
    assertEquals("owner1", activity.getSharedPreferences(KHJsApi.spName, Context.MODE_PRIVATE).getString("ownerId", null));
    assertEquals("pro", activity.getSharedPreferences(KHJsApi.spName, Context.MODE_PRIVATE).getString("env", null));
    ShadowWebView web = Shadows.shadowOf(activity.mWebView);
    assertTrue(web.getJavascriptInterface("jsObj") instanceof KHJsApi);
    // The entry page is loaded from localhost:8080, whatever env is passed.
    assertEquals("http://localhost:8080/account/index.html", web.getLastLoadedUrl());
  }

  @Test
  public void bridgeKeepsValuesAnswersCallbacksAndOpensPages()
  {
    MainActivity activity = start();
    KHJsApi api = (KHJsApi) Shadows.shadowOf(activity.mWebView).getJavascriptInterface("jsObj");
    api.setSPKeyValue("phoneNum", "123");
    assertEquals("123", api.getSpString("phoneNum"));

    // execCallback posts its loadUrl to the main looper, so the looper is idled first. The
    // apostrophe is escaped for the single-quoted argument, so "it's" becomes 'it\'s'.
    api.execCallback("cb", "it's");
    ShadowLooper.idleMainLooper();
    assertEquals("javascript:cb('it\\'s')", Shadows.shadowOf(activity.mWebView).getLastLoadedUrl());

    // The URL comes from the "url" field of the third argument's JSON and is passed on as the
    // "url" extra of CommonWebActivity.
    api.webViewPlugin("", "", "{\"url\":\"http://localhost/u\"}");
    Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("http://localhost/u", next.getStringExtra("url"));
  }

  @Test
  public void cameraPluginStartsPhotoUpload()
  {
    MainActivity activity = start();
    KHJsApi api = (KHJsApi) Shadows.shadowOf(activity.mWebView).getJavascriptInterface("jsObj");
    // The method name is carmeraPlugin as declared; url and CK_Key from the JSON are passed
    // unchanged into the camera screen's extras.
    api.carmeraPlugin("", "", "{\"img_type\":\"4\",\"url\":\"http://localhost/up\",\"CK_Key\":\"k=v\"}");
    Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals(AdvancedImageUploadCameraActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("http://localhost/up", next.getStringExtra("url"));
    assertEquals("k=v", next.getStringExtra("CK_Key"));
  }

  @Test
  public void webViewPluginWithoutUrlOpensNothing()
  {
    MainActivity activity = start();
    KHJsApi api = (KHJsApi) Shadows.shadowOf(activity.mWebView).getJavascriptInterface("jsObj");
    // With no "url" field, no screen is started.
    api.webViewPlugin("", "", "{\"title\":\"t\"}");
    assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
  }
}
