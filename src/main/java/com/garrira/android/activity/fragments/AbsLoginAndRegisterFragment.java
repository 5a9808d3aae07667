/*
 * Abstract base for login and register screen fragments: it holds register and login mode flags
 * for subclasses, lets callers set register mode and read login mode, and makes subclasses supply
 * their scroll view.
 */
package com.garrira.android.activity.fragments;

import com.garrira.android.ui.LoginAndRegisterScrollView;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;

/**
 * 登陆注册界面的统一接口
 */
public abstract class AbsLoginAndRegisterFragment extends GarriraBaseUIFragment {

    protected boolean registerMode;
    protected boolean loginMode;

    public void setRegisterMode(boolean mode) {
        this.registerMode = mode;
    }

    public boolean getLoginMode() {
        return loginMode;
    }

    public abstract LoginAndRegisterScrollView getScrollView();

}
