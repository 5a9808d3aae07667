package com.garrira.android.common.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import service.garrira.common.PageHandler;

/**
 * Fragment page: takes the back key before its host and hands channel handlers to its controller,
 * or else to its host activity.
 */
public class BaseFragment2 extends Fragment implements IControllerCallback {
    protected IControllerCallback mCallback;

    public void setCallback(IControllerCallback callback) {
        this.mCallback = callback;
    }

    /**
     * @return true when this page took the back key
     */
    public boolean onKeyBack(boolean isSystem) {
        return false;
    }

    /**
     * @return true when this page took the volume-down key
     */
    public boolean onKeyVolumeDown() {
        return false;
    }

    @Override
    public void registerChannel(String channel, PageHandler handler) {
        IControllerCallback target = mCallback != null ? mCallback
                : getActivity() instanceof IControllerCallback ? (IControllerCallback) getActivity() : null;
        if (target != null) {
            target.registerChannel(channel, handler);
        }
    }

    /**
     * Shows this fragment over the whole window of the manager's activity; back removes it.
     */
    public void showDialog(FragmentManager fm, String tag) {
        fm.beginTransaction().add(android.R.id.content, this, tag).addToBackStack(tag).commitAllowingStateLoss();
    }
}
