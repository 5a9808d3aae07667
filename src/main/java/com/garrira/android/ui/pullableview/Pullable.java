package com.garrira.android.ui.pullableview;

/**
 * Content of a pullable group that tells itself whether it sits at its top (a pull down may start)
 * or at its bottom (a pull up may start).
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
