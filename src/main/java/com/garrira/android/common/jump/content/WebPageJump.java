/*
 * Opens a web page from a jump URL. createBundle URL-decodes the url and optional title parameters
 * as UTF-8. open copies them under ThirdH5Fragment's keys, attaches a UI plugin class, and starts
 * CommonActivity hosting ThirdH5Fragment.
 */
package com.garrira.android.common.jump.content;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.PinganBankEAccountUiPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 跳转到H5(web)页面
 */
public class WebPageJump extends JumpHandler {
    @Override
    public Bundle createBundle(final ParsedUrl url) {
        Bundle bundle = new Bundle();
        final HashMap<String, String> params = url.params;
        String urlStr = params.get("url");
        String title = params.get("title");
        // If decoding throws, for example on a malformed escape such as %zz, the exception is
        // printed and the bundle is returned without url or title.
        try {
            String decodeUrl = URLDecoder.decode(urlStr, "UTF-8");
            // The title is optional: when it is absent, null is stored instead of being decoded.
            String decodeTitle = title == null ? null : URLDecoder.decode(title, "UTF-8");
            bundle.putString("url", decodeUrl);
            bundle.putString("title", decodeTitle);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    @Override
    public void open(final Context context, final Bundle bundle) {
        String url = bundle.getString("url");
        String title = bundle.getString("title");
        // Nothing is opened without a url, so a failed decode in createBundle ends here.
        if (StringUtils.isNotEmpty(url)) {
            Bundle newBundle = new Bundle();
            newBundle.putString(ThirdH5Fragment.TITLE_KEY, title);
            newBundle.putString(ThirdH5Fragment.URL_KEY, url);
            // The plugin is passed as a Class object, which is Serializable, under key_ui_plugin.
            newBundle.putSerializable("key_ui_plugin", PinganBankEAccountUiPlugin.class);

            JumpRouter.from(context).withBundle(newBundle).withFragment(ThirdH5Fragment.class).startActivity(CommonActivity.class);
        }
    }

}
