package com.jalvirex.mobile.account_pa.activity;

import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.util.ArrayList;

/** Base of the screens that host a KHWebView and its JS bridge. */
public class BaseWebActivity extends BaseActivitry
{
  protected KHWebView mWebView;
  protected KHWebView mKhWebView;
  protected ArrayList<String> historyUrls = new ArrayList<String>();
}
