package com.garrira.android.v2.base.component.jump.backtag;

/**
 * A BackTag support mainly use to listen back
 */
public interface BackTargetFragment {

  /**
   * Checked before the fragment's own tag when backToTarget looks for a fragment that matches the
   * model.
   */
  String getBackCustomTag();

  void setBackCustomTag(String backTag);

  /**
   * onBackToTarget
   * You can receive the BackModel and refresh your fragment's view.
   * @see BackModel#getRefreshModel()
   */
  void onBackToTarget(BackModel model);
}
