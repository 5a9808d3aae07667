/*
 * Opens a third-party H5 page whose address is everything after the url= key in the jump URL.
 * createBundle stores that address in a field and open reads it, so the two must run in that order
 * on the same instance.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.insurance.plugin.CommonInsuranceUiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 三方H5通用跳转
 */

public class ThirdH5JumpHandler extends JumpHandler {

    private String url;

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        //解析url,不存入parsedUrl.params中.
        //garrira://thirdh5?needlogin=true&reuse=false&url=https://www.example/index
        if (parsedUrl != null && StringUtils.isNotEmpty(parsedUrl.url)) {
            // The regex matches url= only at the start or right after "?" or "&", so a key such as
            // "returnurl=" is skipped. Limit 2 keeps the nested URL's own "&" parameters inside
            // the address.
            String[] arr_url = parsedUrl.url.split("(^|[?&])url=", 2);
            if (arr_url.length > 1) {
                url = arr_url[1];   //需要跳转的url地址
            }else{
                // Without a url= key the whole jump URL is loaded. A null parsedUrl or empty url
                // leaves the previous value in place.
                url = parsedUrl.url;
            }
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // The incoming Bundle is not used. The page gets fresh arguments: the UI plugin class, the
        // stored URL and the navigation label.
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("key_ui_plugin", CommonInsuranceUiPlugin.class);
        bundle1.putString(ThirdH5Fragment.URL_KEY, url);
        bundle1.putString(ThirdH5Fragment.NAVI_KEY, "关闭");
        JumpRouter.with(context)
                .arguments(bundle1)
                .fragment(ThirdH5Fragment.class)
                .start(CommonActivity.class);
    }
}
