/*
 * Starts LumiDetailActivity through JumpRouter with no arguments; both the URL parameters and the
 * bundle passed to open are ignored.
 */
package com.garrira.android.common.route.h5lumi;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.lumiworld.detail.LumiDetailActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class LumiDetailRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    // Nothing is parsed from the URL, so the bundle is null.
    return null;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    JumpRouter.with(from)
        .inActivity(LumiDetailActivity.class);
  }
}
