/*
 * Opens the user's pay card plan list in PayCardActivity at a chosen page: createBundle turns the
 * selectedindex URL parameter into the PLAN_LIST_PAGE_INDEX integer, and open hands the bundle to
 * MyPayCardPlanListFragment.
 */
package com.garrira.android.common.route.paycard;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.MyPayCardPlanListFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class PayCardPlanListRoute extends JumpHandler {

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    Bundle arguments = new Bundle();
    HashMap<String, String> params = parsedUrl.params;
    // Example: selectedindex=2 stores 2; 0 is the fallback passed for a missing or unreadable
    // value.
    int selectedIndex = NumberUtils.parseInt(params.get("selectedindex"), 0);
    arguments.putInt("PLAN_LIST_PAGE_INDEX", selectedIndex);
    return arguments;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    JumpRouter.with(from)
        .toFragment(MyPayCardPlanListFragment.class)
        .withBundle(arguments)
        .inActivity(PayCardActivity.class);
  }
}
