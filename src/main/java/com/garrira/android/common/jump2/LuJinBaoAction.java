package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 陆金宝页面跳转
 */
public class LuJinBaoAction extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle data) {

        // The arguments "807", null and "2" are passed as they stand.
        LaunchConfig launchConfig = ProductRegistry.findProductWithAccount("807", null, "2");
        if(launchConfig != null && launchConfig.tabRoot) {
            // 通过url直接跳转到投资详情页面
            final String projectId = "30098220";
            StringBuilder builder = new StringBuilder("garrira://accountinvestdetail?");
            builder.append("&").append("productid=").append(projectId).
                    append("&").append("productcategory=807").
                    append("&").append("productcode=\"\"").
                    append("&").append("skiprequest=1");
            // Both branches cast the context, so it must be an Activity.
            JumpRouter.openUrl((Activity)context, builder.toString());
        }else {
            // 使用H5页面打开
            H5PageBuilder.of((Activity)context).
                    setPageData(LuJinBaoUiPlugin.buildLastPageData()).
                    setUseRootActivity(true).
                    setUiPlugin(LuJinBaoUiPlugin.class).
                    launch();
        }
    }

}
