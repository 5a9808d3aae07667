/*
 * Routes to one of three LuJinBao screens, depending on whether this user has seen the
 * introduction and on the "ljbstate" parameter. A per-user flag in SharedPrefsHelper marks the
 * first visit. The first call saves the flag and opens the introduction bundle from
 * LjbIntroduceUiPlugin.getBundle. Later calls open the LuJinBaoUiPlugin H5 page when ljbstate is
 * "1" and LuJinBaoAutoTransferFragment otherwise. The two JumpRouter paths both use the
 * From_Bottom_Activity_Theme and request code 1.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.LjbIntroduceUiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.app.myaccount.ui.fragment.LuJinBaoAutoTransferFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class LuJinBaoJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = parsedUrl.params;
        String from = params.get("from");
        String ljbState = params.get("ljbstate");
        // A missing or empty "from" becomes "other", so open always finds a value to forward.
        from = StringUtils.isEmpty(from) ? "other" : from;
        bundle.putString("from", from);
        // It is stored with putSerializable, but the value is a String, so open reads it back with
        // getString.
        bundle.putSerializable("ljbstate", ljbState);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // The key includes the user id, so each user gets a separate introduction flag.
        String ljbIntroduceKey = "ljb_introduce_key_" + GlobalApp.user.getUserId();
        boolean notFirst = SharedPrefsHelper.getInstance().getBoolean2(ljbIntroduceKey);
        if (notFirst) {
            // Only the exact string "1" selects the H5 page; null or any other value opens the
            // auto-transfer fragment.
            if ("1".equals(bundle.getString("ljbstate"))) {
                H5PageBuilder.of((Activity) context).setPageData(LuJinBaoUiPlugin.buildLastPageData()).setUseRootActivity(true).setUiPlugin(LuJinBaoUiPlugin.class).launch();
            } else {
                JumpRouter.with(context)
                        .withFragment(LuJinBaoAutoTransferFragment.class)
                        .withBundle(bundle)
                        .withTheme(R.style.From_Bottom_Activity_Theme)
                        .withRequestCode(1)
                        .start(RootControllerActivity.class);
            }
        } else {
            // The flag is saved before the introduction launches, so the next call goes to the
            // other branches even if this launch does not complete.
            SharedPrefsHelper.getInstance().saveBoolean(ljbIntroduceKey, true);
            Bundle lujinbaoBundle = LjbIntroduceUiPlugin.getBundle();
            // The introduction bundle carries the same from and ljbstate values as the incoming
            // bundle.
            lujinbaoBundle.putString("from", bundle.getString("from"));
            lujinbaoBundle.putString("ljbstate", bundle.getString("ljbstate"));
            JumpRouter.with(context)
                    .withBundle(lujinbaoBundle)
                    .withTheme(R.style.From_Bottom_Activity_Theme)
                    .withRequestCode(1)
                    .start(RootControllerActivity.class);
        }
    }
}
