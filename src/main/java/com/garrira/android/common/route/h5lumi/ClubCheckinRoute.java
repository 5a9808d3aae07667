/*
 * Opens the club check-in H5 page: open builds a fixed page-data JSON object and hands it to
 * H5PageBuilder with the club task plugin, the white title style and the root-activity option.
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

public class ClubCheckinRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    return null;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    // A JSONException is only logged, so the page still launches with whatever keys were already
    // set.
    JSONObject jpo = new JSONObject();
    try {
      jpo.put("webUrl", "https://ms.site.example/mres/lumi/main/checkin.html");
      jpo.put("naviBarTitle","签到");
      jpo.put("localParams","loginInfo");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The cast requires from to be an Activity.
    H5PageBuilder.of((Activity) from)
        .setDefaultTaskPlugin(LumiClubH5PluginV2.class)
        .setPageData(jpo)
        .setTitleStyleWhite(true)
        .setUseRootActivity(true)
        .launch();
  }
}
