package com.jalvirex.mobile.account_pa.js;

import com.jalvirex.mobile.account_pa.activity.BaseWebActivity;
import com.jalvirex.mobile.account_pa.views.KHWebView;

/** Base of the JS bridges: the hosting screen and its web view. */
public class BaseWebViewJsApi
{
  protected BaseWebActivity mBaseWebActivity;
  protected KHWebView mKhWebView;

  public BaseWebViewJsApi(BaseWebActivity activity, KHWebView khWebView)
  {
    mBaseWebActivity = activity;
    mKhWebView = khWebView;
  }
}
