/*
 * Three tab callbacks: show with a Bundle, double click, and a boolean check given a
 * HomeJumpModel.
 */
package com.garrira.android.v2.base.listener;

import android.os.Bundle;

import com.garrira.android.v2.base.component.jump.HomeJumpModel;

public interface HomeTabListener {

    void onTabShow(Bundle param);

    void onDoubleClicked();

    boolean onInterceptShow(HomeJumpModel jumpModel);

}
