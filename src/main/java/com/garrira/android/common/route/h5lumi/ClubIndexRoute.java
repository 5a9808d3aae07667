/*
 * Opens the club index H5 page with pull-down refresh and bottom tab bar settings, but only when
 * the caller's context is a FragmentActivity; the page data is fixed and nothing is read from the
 * URL.
 */
package com.garrira.android.common.route.h5lumi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.v2.LumiClubH5PluginV2;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubIndexRoute extends JumpHandler {
  @Override
  public boolean requiresLogin() {
    return super.requiresLogin();
  }

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    return null;
  }

  @Override
  public void open(Context from, Bundle arguments){
    // Any other context, such as an application context, makes open do nothing; this check also
    // ensures that the Activity cast below holds.
    if (from instanceof FragmentActivity) {
      JSONObject jpo = new JSONObject();
      try {
        jpo.put("webUrl", "https://ms.site.example/mres/lumi/main/index.html");
        jpo.put("naviBarStyle","0");
        jpo.put("refreshType","3");
        jpo.put("pullDownCallBack","pullDown");
        jpo.put("bottomTabBarStatus","1");
        jpo.put("localParams","loginInfo");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      H5PageBuilder.of((Activity) from)
          .setTitleStyleWhite(true)
          .setUseRootActivity(true)
          .setPageData(jpo)
          .setDefaultTaskPlugin(LumiClubH5PluginV2.class)
          .launch();
    }
  }
}
