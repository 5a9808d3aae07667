/*
 * Starts LumiProductDetailActivity with arguments made from the productcode and tradetype URL
 * parameters, and passes the bundle from createBundle to JumpRouter.
 */
package com.garrira.android.common.route.h5lumi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.lumiworld.LumiProductDetailActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class ProductDetailRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    HashMap<String, String> params = parsedUrl.params;
    String productCode   = params.get("productcode");
    String tradeType    = params.get("tradetype");
    // A null is returned unless both productcode and tradetype appear in the URL.
    return (productCode != null && tradeType != null) ? LumiProductDetailActivity.newArguments(productCode, tradeType) : null;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    JumpRouter.with(from)
        .withBundle(arguments)
        .startActivity(LumiProductDetailActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
  }
}
