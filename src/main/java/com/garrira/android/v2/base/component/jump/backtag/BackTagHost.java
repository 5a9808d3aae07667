/*
 * Screens that BackStackManager stacks, matches by back tag and can finish.
 */
package com.garrira.android.v2.base.component.jump.backtag;

/**
 * A BackTag host
 */
public interface BackTagHost {

  boolean hasBackTag(String tag);

  void registeBackTag(String tag, boolean customTag);

  void finish();

  boolean isAlive();

  void setAlive(boolean alive);
}
