package com.garrira.android.util;

import android.content.Context;

import extra.view.TitleView;

/**
 * The title of the security-question pages for the step they were opened at ("SkipIntoIndex"):
 * 0 set up, 1 change, 2 reset.
 */
public class SecurityTitleUtil {
    private static final String[] TITLES = {"设置安全保护问题", "修改安全保护问题", "重置安全保护问题"};

    public static void setSecurityTitle(Context context, int skipIntoIndex, TitleView titleView) {
        if (titleView != null && skipIntoIndex >= 0 && skipIntoIndex < TITLES.length) {
            titleView.setTitle(TITLES[skipIntoIndex]);
        }
    }
}
