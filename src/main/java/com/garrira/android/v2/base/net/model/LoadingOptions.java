/*
 * Chainable settings for a loading indicator: the hosting activity, an enabled flag that starts
 * true, an integer style that starts at zero, and an optional mask view. Every setter returns
 * this, so several settings can be applied in one expression.
 */
package com.garrira.android.v2.base.net.model;

import android.app.Activity;
import android.content.Context;

import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

public class LoadingOptions {
  private Activity activity;
  private boolean enabled = true;

  private int style;

  private GarriraMaskView maskView;

  public LoadingOptions() {

  }

  public LoadingOptions(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }

  public LoadingOptions setActivity(Activity activity) {
    this.activity = activity;
    return this;
  }

  /**
   * Only an Activity context is kept.
   */
  public LoadingOptions setContext(Context context) {
    // Any context that is not an Activity, including null, clears a previously set activity
    // instead of keeping it.
    return setActivity(context instanceof Activity ? (Activity) context : null);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public LoadingOptions setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  /**
   * Alias of setEnabled, so showing the loading and enabling it are the same flag.
   */
  public LoadingOptions setShowLoading(boolean showLoading) {
    return setEnabled(showLoading);
  }

  public int getStyle() {
    return style;
  }

  public LoadingOptions setStyle(int style) {
    this.style = style;
    return this;
  }

  public LoadingOptions setMaskView(GarriraMaskView maskView) {
    this.maskView = maskView;
    return this;
  }

  public GarriraMaskView getMaskView() {
    return maskView;
  }
}
