package com.jalvirex.mobile.account_pa.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Base of the account-opening screens: keeps the open ones so that exitApp() can close them all. */
public class BaseActivitry extends Activity
{
  public static List<Activity> activities = new ArrayList<Activity>();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    activities.add(this);
  }

  @Override
  protected void onDestroy()
  {
    activities.remove(this);
    super.onDestroy();
  }

  public void exitApp()
  {
    for (Activity activity : new ArrayList<Activity>(activities)) {
      if (!activity.isFinishing()) {
        activity.finish();
      }
    }
    activities.clear();
    finish();
  }
}
