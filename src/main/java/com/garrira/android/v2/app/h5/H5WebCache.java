/*
 * Static, process-wide web state: a shared list of page entries holding a URL and a title, plus a
 * weak reference to the current WebView that starts out empty.
 */
package com.garrira.android.v2.app.h5;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class H5WebCache
{
  public static List<WebPageEntry> entries = new ArrayList<>();
  public static WeakReference<WebView> currentWebView = new WeakReference<>(null);

  public static void bindWebView(WebView webView)
  {
  }

  public static class WebPageEntry
  {
    public String url;
    public String title;
  }
}
