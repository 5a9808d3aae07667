/*
 * Opens the club list H5 page filtered by trade type, category, point range, authority type and
 * sort order. createBundle copies those lowercase URL parameters into a Bundle. open reads the
 * same keys back and nests the values under lastPageData in the page JSON, using camel-case names.
 * Integer filters use -1 to mean not given, and open leaves such fields out.
 */
package com.garrira.android.common.route.h5lumi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.v2.LumiClubH5PluginV2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubListRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    Bundle arguments = new Bundle();
    HashMap<String, String> params = parsedUrl.params;
    String tradeType = params.get("tradetype");
    String categoryId = params.get("categoryid");
    String maxPoints = params.get("maxpoints");
    String minPoints = params.get("minpoints");
    String authorityType = params.get("authoritytype");
    String sortType = params.get("sorttype");

    if(StringUtils.isNotEmpty(tradeType)){
      arguments.putString("tradetype", tradeType);
    }
    if(StringUtils.isNotEmpty(sortType)){
      arguments.putString("sorttype", sortType);
    }
    // Example: categoryid=12 stores 12, while a missing or empty categoryid stores -1; -1 is also
    // the fallback passed to the parse.
    arguments.putInt("categoryid", StringUtils.isNotEmpty(categoryId) ? StringUtils.parseInt(categoryId, -1) : -1);
    arguments.putInt("maxpoints", StringUtils.isNotEmpty(maxPoints) ? StringUtils.parseInt(maxPoints, -1) : -1);
    arguments.putInt("minpoints", StringUtils.isNotEmpty(minPoints) ? StringUtils.parseInt(minPoints, -1) : -1);
    if(StringUtils.isNotEmpty(authorityType)){
      arguments.putString("authoritytype", authorityType);
    }
    return arguments;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    String tradeType = arguments.getString("tradetype");
    String sortType = arguments.getString("sorttype");
    // getInt returns 0 for an absent key, so a bundle not built by createBundle would send 0
    // values rather than omitting them.
    int categoryId = arguments.getInt("categoryid");
    int maxPoints = arguments.getInt("maxpoints");
    int minPoints = arguments.getInt("minpoints");
    String authorityType = arguments.getString("authoritytype");
    JSONObject lpo = new JSONObject();
    JSONObject jpo = new JSONObject();
    try {
      if(sortType != null)
        lpo.put("sortType",sortType);
      if(tradeType != null)
        lpo.put("tradeType",tradeType);
      // A literal -1 in the URL is dropped here too, since it cannot be told apart from the
      // missing marker.
      if(categoryId != -1)
        lpo.put("categoryId",categoryId);
      if(maxPoints != -1)
        lpo.put("maxPoints",maxPoints);
      if(minPoints != -1)
        lpo.put("minPoints",minPoints);
      if(authorityType != null)
        lpo.put("authorityType",authorityType);

      jpo.put("webUrl", "bundle://hybrid/lumi/main/list.html");
      jpo.put("refreshType","0");
      jpo.put("naviBarStyle","0");
      jpo.put("localParams","loginInfo");
      // A JSONException in this block is only logged, and the page still launches with whatever
      // was set.
      jpo.put("lastPageData",lpo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    H5PageBuilder.of((Activity) from)
        .setDefaultTaskPlugin(LumiClubH5PluginV2.class)
        .setPageData(jpo)
        .setTitleStyleWhite(true)
        .setUseRootActivity(true)
        .launch();
  }
}
