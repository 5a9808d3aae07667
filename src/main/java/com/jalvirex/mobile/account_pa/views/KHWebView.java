package com.jalvirex.mobile.account_pa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** WebView of the account-opening pages; callJSDirectly runs a script in the page on the UI thread. */
public class KHWebView extends WebView
{
  public KHWebView(Context context)
  {
    super(context);
  }

  public KHWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void callJSDirectly(final String script)
  {
    post(new Runnable() {
      @Override
      public void run()
      {
        loadUrl("javascript:" + script);
      }
    });
  }
}
