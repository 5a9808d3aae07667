/*
 * A WebView whose every constructor first runs the matching superclass constructor and then
 * removes the searchBoxJavaBridge_ JavaScript interface on the API levels checked in
 * removeSearchBoxBridge. Pages loaded into any instance, however it was inflated or created,
 * therefore can't reach that object by name on those releases.
 */
package com.garrira.android.v2.app.common.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GarriraWebView extends WebView {
  public GarriraWebView(Context context) {
    super(context);
    removeSearchBoxBridge();
  }

  public GarriraWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    removeSearchBoxBridge();
  }

  public GarriraWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    removeSearchBoxBridge();
  }

  public GarriraWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
    super(context, attrs, defStyle, privateBrowsing);
    removeSearchBoxBridge();
  }

  /**
   * Removes the searchBoxJavaBridge_ javascript interface on API levels 11 to 16.
   */
  @SuppressLint("NewApi")
  private void removeSearchBoxBridge() {
    // JELLY_BEAN_MR1 is API 17 and this bound is exclusive, so removal happens on 11 through 16;
    // on all other levels nothing is called.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      removeJavascriptInterface("searchBoxJavaBridge_");
    }
  }
}
