/*
 * Forwards to an investment list URL, logging the user in first when needed. createBundle copies
 * host, listtype and sortid from the query. open rebuilds an in-app URL from them and hands it to
 * JumpRouter. If the current user is not valid, that happens only after a login round trip.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

/**
 * 投资列表跳转，未登录时先登录
 */
public class UserListJumpHandler extends JumpHandler
{
    @Override
    public Bundle createBundle(ParsedUrl uri)
    {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = uri.params;
        bundle.putString("host", params.get("host"));
        bundle.putString("listtype", params.get("listtype"));
        bundle.putString("sortid", params.get("sortid"));
        return bundle;
    }

    @Override
    public void open(final Context context, final Bundle bundle)
    {
        // After a login with result code 1, open runs again with the same arguments and re-checks
        // the user; any other result ends the jump.
        if (!FinanceUtils.isCurrentUserValid())
        {
            // 登录并跳转
            LoginNavigator.openLoginPage(context, new LoginStateListener()
            {
                @Override
                public void onLoginResult(LoginResult result)
                {
                    if(result.resultCode == 1) {
                        open(context, bundle);
                    }
                }

                @Override
                public String getPageName()
                {
                    return UserListJumpHandler.class.getName();
                }
            });
        }
        else
        {
            // A registered interceptor that returns true stops the jump here. With no interceptor,
            // or one that returns false, the list opens.
            if (GlobalApp.user.getInterceptor() == null || !GlobalApp.user.getInterceptor().intercept(context, 1))
            {
                // 已登录则跳转
                StringBuilder uriBuilder = new StringBuilder();
                uriBuilder.append("garrira://").append(bundle.getString("host"));
                uriBuilder.append("?").append("listtype=").append(bundle.getString("listtype"));
                String sortId = bundle.getString("sortid");
                if (StringUtils.isNotEmpty(sortId))
                {
                    uriBuilder.append("&sortid=").append(sortId);
                }
                String uri = uriBuilder.toString();

                // Jumps from the top activity, not from the context passed to open.
                JumpRouter.jump(GlobalApp.topActivity, uri);
            }

        }
    }
}
