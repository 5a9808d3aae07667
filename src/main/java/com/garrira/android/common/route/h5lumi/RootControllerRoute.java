/*
 * Opens RootControllerActivity on a page given by code, type and title. createBundle copies the
 * three URL parameters unchanged, including nulls. open URL-decodes the title before
 * PageJumpRouter builds the activity's bundle.
 */
package com.garrira.android.common.route.h5lumi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.net.URLDecoder;
import java.util.HashMap;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.PageJumpRouter;

public class RootControllerRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    Bundle arguments = new Bundle();
    HashMap<String, String> params = parsedUrl.params;
    String title = params.get("title");
    String code = params.get("code");
    String type = params.get("type");

    arguments.putString("title",title);
    arguments.putString("code",code);
    arguments.putString("type",type);
    return arguments;
  }

  @Override
  public void open(Context from, Bundle arguments) {

    try {
      String code = arguments.getString("code");
      String type = arguments.getString("type");
      String title = arguments.getString("title");
      // Example: "Hot%20deals" decodes to "Hot deals" and a plus sign becomes a space; a null or
      // empty title becomes "".
      String titleDecode = StringUtils.isEmpty(title) ? "" : URLDecoder.decode(title, "utf-8");
      JumpRouter.with(from)
          .withBundle(PageJumpRouter.buildScratchBundle(code, type, titleDecode))
          .startActivity(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    } catch (Exception e) {
      // A malformed escape in the title throws before the jump, so no activity is started.
      e.printStackTrace();
    }
  }
}
