/*
 * Opens the club search H5 page preset with category, point range, authority type, search text and
 * template. createBundle copies the lowercase URL parameters into a Bundle and stores the three
 * integer filters as -1 when they are absent or empty. open reads those keys back, drops unset
 * values and nests the rest under lastPageData in camel case.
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

public class LumiSearchRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    Bundle arguments = new Bundle();
    HashMap<String, String> params = parsedUrl.params;
    String categoryId = params.get("categoryid");
    String maxPoints = params.get("maxpoints");
    String minPoints = params.get("minpoints");
    String authorityType = params.get("authoritytype");
    String searchText = params.get("searchtext");
    String searchTemplate = params.get("searchtemplate");

    // Example: maxpoints=500 with no minpoints gives maxpoints 500 and minpoints -1, so only
    // maxPoints reaches the page.
    arguments.putInt("categoryid", StringUtils.isNotEmpty(categoryId) ? StringUtils.parseInt(categoryId, -1) : -1);
    arguments.putInt("maxpoints", StringUtils.isNotEmpty(maxPoints) ? StringUtils.parseInt(maxPoints, -1) : -1);
    arguments.putInt("minpoints", StringUtils.isNotEmpty(minPoints) ? StringUtils.parseInt(minPoints, -1) : -1);
    if(StringUtils.isNotEmpty(authorityType)){
      arguments.putString("authoritytype", authorityType);
    }
    // String filters are stored only when non-empty, so the null checks in open are what skip
    // them.
    if(StringUtils.isNotEmpty(searchText)){
      arguments.putString("searchtext", searchText);
    }
    if(StringUtils.isNotEmpty(searchTemplate)){
      arguments.putString("searchtemplate", searchTemplate);
    }
    return arguments;
  }

  @Override
  public void open(Context from, Bundle arguments){
    // getInt yields 0 for an absent key, so the -1 markers exist only in bundles built by
    // createBundle.
    int categoryId = arguments.getInt("categoryid");
    int maxPoints = arguments.getInt("maxpoints");
    int minPoints = arguments.getInt("minpoints");
    String authorityType = arguments.getString("authoritytype");
    String searchText = arguments.getString("searchtext");
    String searchTemplate = arguments.getString("searchtemplate");

    JSONObject lpo = new JSONObject();
    JSONObject jpo = new JSONObject();
    try {
      if(categoryId != -1)
        lpo.put("categoryId",categoryId);
      if(maxPoints != -1)
        lpo.put("maxPoints",maxPoints);
      if(minPoints != -1)
        lpo.put("minPoints",minPoints);
      // String fields use null as their missing marker, since createBundle never stores an empty
      // string.
      if(authorityType != null)
        lpo.put("authorityType",authorityType);
      if(searchText != null)
        lpo.put("searchText",searchText);
      if(searchTemplate != null)
        lpo.put("searchTemplate",searchTemplate);

      jpo.put("webUrl", "bundle://hybrid/lumi/main/search.html");
      jpo.put("naviBarStyle","0");
      jpo.put("refreshType","0");
      jpo.put("localParams","loginInfo");
      jpo.put("lastPageData",lpo);
      // Unlike the other club routes here, the launch sits inside the try, so a JSONException
      // while building the page data means no page opens.
      H5PageBuilder.of((Activity) from)
          .setDefaultTaskPlugin(LumiClubH5PluginV2.class)
          .setPageData(jpo)
          .setTitleStyleWhite(true)
          .setUseRootActivity(true)
          .launch();
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

}
