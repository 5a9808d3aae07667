package com.garrira.android.v2.fund.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.v2.base.component.jump.JumpRouter;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

public class AboutWebLauncher {

    /**
     * Opens webUrl in a web page hosted by GarriraRootViewController inside RootControllerActivity.
     * FLAG_ACTIVITY_SINGLE_TOP reuses that activity when it is already on top. webUrl is spliced
     * into the JSON text as is, so it must not contain a double quote or backslash.
     */
    public static void openGoldAbout(Context context, String webUrl) {
        String data = "{\"webViewLoadType\":\"1\",\"refreshType\":\"0\",\"webUrl\":\"" + webUrl + "\",\"naviBarTitle\":\"关于陆黄金\"}";
        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        bundle.putString("LAST_PAGE_DATA", data);
        JumpRouter.from(context).withBundle(bundle).open(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * This is the same launch as openGoldAbout; only the navigation bar title differs.
     */
    public static void openFundAbout(Context context, String webUrl) {
        String data = "{\"webViewLoadType\":\"1\",\"refreshType\":\"0\",\"webUrl\":\"" + webUrl + "\",\"naviBarTitle\":\"关于货基宝\"}";
        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
        bundle.putString("LAST_PAGE_DATA", data);
        JumpRouter.from(context).withBundle(bundle).open(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
