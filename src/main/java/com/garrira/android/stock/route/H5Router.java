/*
 * Turns a parsed jump URL into a Bundle holding scene, title and url, then opens the URL-decoded
 * page in ThirdH5Fragment inside CommonActivity. The scene picks the UI plugin class stored under
 * key_ui_plugin: hot gets the hot-page plugin and every other value, including null, gets the
 * common one. The keys createBundle writes are the ones open reads back.
 */
package com.garrira.android.stock.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.page.plugin.StockCommonH5UiPlugin;
import com.garrira.android.stock.page.plugin.StockHotH5UiPlugin;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

/**
 * Router for opening stock H5 pages with scene-specific UI plugins.
 */
public class H5Router extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        // A missing query parameter comes back as null and is stored as null, so open has to cope
        // with absent values.
        HashMap<String, String> params = parsedUrl.params;
        Bundle options = new Bundle();
        options.putString("scene", params.get("scene"));
        options.putString("title", params.get("title"));
        options.putString("url", params.get("url"));
        return options;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String scene = bundle.getString("scene");
        String title = bundle.getString("title");
        String url = bundle.getString("url");

        // With an empty url nothing is opened. Otherwise the incoming bundle is extended in place,
        // so the raw scene, title and url keys travel along with the decoded ones.
        if (StringUtils.isNotEmpty(url)) {
            url = StringUtils.urlDecode(url);
            if ("hot".equals(scene)) {
                bundle.putSerializable("key_ui_plugin", StockHotH5UiPlugin.class);
            }
            else {
                bundle.putSerializable("key_ui_plugin", StockCommonH5UiPlugin.class);
            }
            bundle.putString(ThirdH5Fragment.TITLE_KEY, StringUtils.urlDecode(title));
            bundle.putString(ThirdH5Fragment.URL_KEY, url);
            JumpRouter.with(context).bundle(bundle).target(ThirdH5Fragment.class).start(CommonActivity.class);
        }
    }
}
