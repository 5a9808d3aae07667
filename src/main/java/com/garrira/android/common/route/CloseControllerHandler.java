/*
 * Closes the visible page in answer to a close jump. createBundle copies the URL's actionkey
 * parameter into the bundle as actionKey, and open compares it, ignoring case, against the
 * CloseMode keys. For either mode the first visible fragment is closed, through CommonH5TaskPlugin
 * when it is a GarriraRootViewController and otherwise by a simulated back key on its activity.
 * The new-user-list mode then also opens the new-user finance list; an unknown or missing
 * actionKey does nothing.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.List;

import service.garrira.controller.GarriraRootViewController;

public class CloseControllerHandler extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        bundle.putString("actionKey", url.params.get("actionkey"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String actionKey = bundle.getString("actionKey");
        Fragment fragment = findVisibleFragment(context);
        // The call is made on the constant key, so a null actionKey simply matches neither branch.
        if (CloseMode.POP_CURRENT_CONTROLLER.getKey().equalsIgnoreCase(actionKey)) {
            if (fragment != null) {
                if (fragment instanceof GarriraRootViewController) {
                    CommonH5TaskPlugin.closeContainer((GarriraRootViewController) fragment);
                } else {
                    if (fragment.getActivity() != null) {
                        GarriraUtils.invokeKeyBack(fragment.getActivity(), true);
                    }
                }
            }
        } else if (CloseMode.CLOSE_TO_NEW_USER_LIST.getKey().equalsIgnoreCase(actionKey)) {
            if (fragment != null) {
                if (fragment instanceof GarriraRootViewController) {
                    CommonH5TaskPlugin.closeContainer((GarriraRootViewController) fragment);
                } else {
                    if (fragment.getActivity() != null) {
                        GarriraUtils.invokeKeyBack(fragment.getActivity(), true);
                    }
                }

                // Opens from GlobalApp.topActivity rather than the given context, and only when a
                // visible fragment was found and closed.
                JumpRouter.openUrl(GlobalApp.topActivity, "garrira://financelist?listtype=newuser_v3");
            }
        }
    }

    /**
     * Returns the first non-null, visible fragment in the support fragment manager's list, or null
     * when the context is not a FragmentActivity or no fragment is visible.
     */
    private Fragment findVisibleFragment(Context context) {
        if (context != null && context instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible()) {
                        return fragment;
                    }
                }
            }
        }
        return null;
    }
}
