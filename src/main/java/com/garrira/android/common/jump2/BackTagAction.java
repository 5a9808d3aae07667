/*
 * Turns a parsed jump URL into a bundle of verification result fields and delivers it as the
 * argument of a "BACK" tag to the back-stack manager for the topmost activity. The open method
 * takes a Bundle, and the one built by createBundle carries these seven keys.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;

import java.util.HashMap;

public class BackTagAction extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        HashMap<String, String> params = parsedUrl.params;
        Bundle bundle;
        // An empty query yields a null bundle, so a null argument is what reaches the BACK tag.
        if (params.size() == 0) {
            bundle = null;
        }
        else {
            bundle= new Bundle();
            // Each key is copied under the same name, and a key absent from the URL is stored as
            // null.
            bundle.putString("serialno", params.get("serialno"));
            bundle.putString("authno", params.get("authno"));
            bundle.putString("verifyflag", params.get("verifyflag"));
            bundle.putString("verifytime", params.get("verifytime"));
            bundle.putString("errorcode", params.get("errorcode"));
            bundle.putString("partyno", params.get("partyno"));
            bundle.putString("signature", params.get("signature"));
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle data) {
        //顶层页面为FragmentActivity时才执行back action
        Activity activity = GarriraApplication.topActivity;
        // Nothing happens when the top activity is null or is not a FragmentActivity, because
        // instanceof is false in both cases.
        if (activity instanceof FragmentActivity) {

            BackStackManager.handleBack((FragmentActivity)activity, BackModel.ofTag("BACK").setArgument(data));
        }
    }
}
