/*
 * Opens the panic-buying H5 page with a fixed title and pull-down refresh, using the club task
 * plugin, the white title style and the root activity; nothing is read from the URL.
 */
package com.garrira.android.common.route.h5lumi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.v2.LumiClubH5PluginV2;

import org.json.JSONException;
import org.json.JSONObject;

public class PanicBuyingRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    return null;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    // A JSONException is only logged, and the page still launches with the keys set so far.
    JSONObject jpo = new JSONObject();
    try {
      jpo.put("webUrl", "bundle://hybrid/lumi/main/panic-buying.html");
      jpo.put("naviBarTitle","大家都在抢");
      jpo.put("refreshType","3");
      jpo.put("pullDownCallBack","pullDown");
      jpo.put("localParams","loginInfo");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // from must be an Activity for this cast to succeed.
    H5PageBuilder.of((Activity) from)
        .setDefaultTaskPlugin(LumiClubH5PluginV2.class)
        .setPageData(jpo)
        .setTitleStyleWhite(true)
        .setUseRootActivity(true)
        .launch();
  }
}
