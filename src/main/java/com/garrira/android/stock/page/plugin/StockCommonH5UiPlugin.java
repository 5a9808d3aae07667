/*
 * Adds a close button to the title bar of a stock web page once the base view has been created,
 * but only when both the title view and the web view exist.
 */
package com.garrira.android.stock.page.plugin;

import android.os.Bundle;
import android.view.View;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;

public class StockCommonH5UiPlugin extends DefaultThirdH5UiPlugin {

    public StockCommonH5UiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTitleView != null && mWebView != null) {
            ViewUtils.addCloseButton(mTitleView, true);
        }
    }
}
