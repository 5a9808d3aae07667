/*
 * Lets an object store a BackModel and hand it back.
 */
package com.garrira.android.v2.base.component.jump.backtag;

public interface BackModelHolder {
  void setBackModel(BackModel model);
  BackModel getBackModel();
}
