/*
 * Opens the details of one pay card plan: createBundle maps the planid and plantype URL parameters
 * to KEY_PLAN_ID and KEY_PLAN_TYPE, and open passes that bundle to PayCardPlanDetailFragment
 * hosted in PayCardActivity.
 */
package com.garrira.android.common.route.paycard;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardPlanDetailFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class PayCardPlanDetailRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    Bundle arguments = new Bundle();
    HashMap<String, String> params = parsedUrl.params;
    String tradeplanid = params.get("planid");
    String planType = params.get("plantype");
    // Both values are stored even when absent, so a URL lacking either one yields a null entry
    // rather than no entry.
    arguments.putString("KEY_PLAN_TYPE", planType);
    arguments.putString("KEY_PLAN_ID", tradeplanid);
    return arguments;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    JumpRouter.with(from)
        .withBundle(arguments)
        .toFragment(PayCardPlanDetailFragment.class)
        .inActivity(PayCardActivity.class);
  }
}
