/*
 * Opens the pay card plan settings: createBundle turns the plantype and from URL parameters into
 * arguments, and open hands them to the shared PayCardSettingNavigator instance.
 */
package com.garrira.android.common.route.paycard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.app.finance.util.PayCardSettingNavigator;

import java.util.HashMap;

public class PayCardSettingRoute extends JumpHandler {

  /**
   * Fetched once per route object, when the object is constructed.
   */
  PayCardSettingNavigator router = PayCardSettingNavigator.getInstance();

  @Override
  public Bundle createBundle(ParsedUrl parsedUrl) {
    Bundle arguments = new Bundle();
    HashMap<String, String> params = parsedUrl.params;
    String planType = params.get("plantype");
    String from = params.get("from");
    // Example: from=success adds IS_SETTING_FROM_SUCCESS as true; any other value, or no value,
    // leaves the flag out.
    if(TextUtils.equals("success", from)){
      arguments.putBoolean("IS_SETTING_FROM_SUCCESS", true);
    }
    arguments.putString("SALARY_SETTING_FROM", from);
    // The page index is fixed at 1, whatever the URL says.
    arguments.putInt("PLAN_LIST_PAGE_INDEX", 1);
    arguments.putString("KEY_PLAN_TYPE", planType);
    return arguments;
  }

  @Override
  public void open(Context from, Bundle arguments) {
    router.openPlanSetting(from, arguments);
  }
}
