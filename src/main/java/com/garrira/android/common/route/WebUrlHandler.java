/*
 * Routes a jump to an in-app web page. createBundle normalizes the parsed URL for this handler's
 * jumpType and keeps its url parameter. open decodes that URL, checks it with isUrlAllowed and, if
 * it is allowed, launches a GarriraRootViewController H5 page with the common web UI plugin and a
 * white title. Subclasses can adjust the page builder through configureWebUi before launch.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.jump.UrlParser;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.CommonWebUiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class WebUrlHandler extends JumpHandler {
    /**
     * These host suffixes are used when the commonwebWhiteList config is missing or empty. A
     * leading dot limits a match to subdomains: a.alpha.example passes, alpha.example does not.
     */
    private static final String[] defaultHosts = new String[]{
            ".alpha.example", ".beta.example", ".gamma.example", ".delta.example", "epsilon.alpha.example", "m.zeta.example"
    };

    @Override
    public Bundle createBundle(ParsedUrl url) {
        UrlParser.getInstance().normalizeJumpUrl(url, jumpType);

        Bundle bundle = new Bundle();
        String webUrl = url.params.get("url");
        bundle.putString("url", webUrl);

        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        String url = bundle.getString("url");
        // An empty url, or a context that is not a FragmentActivity, ends the jump silently,
        // because the H5 builder is given a FragmentActivity.
        if (StringUtils.isEmpty((CharSequence) url) ||!(context instanceof FragmentActivity)) {
            return;
        }

        try {
            // The URL is decoded as UTF-8 before both the whitelist check and loading. Any decode
            // or JSON error is caught and logged below, and nothing opens.
            final String currentUrl = URLDecoder.decode(url, "UTF-8");
            if (isUrlAllowed(currentUrl, jumpType)) {
                JSONObject data = new JSONObject();
                data.put("webViewLoadType", "1");
                data.put("refreshType", "0");
                data.put("webUrl", currentUrl);

                H5PageBuilder pageBuilder = H5PageBuilder.of((FragmentActivity) context)
                        .setPageClass(GarriraRootViewController.class)
                        .setUiPlugin(CommonWebUiPlugin.class)
                        .setPageData(data)
                        .setTitleStyleWhite(true)
                        .setUseRootActivity(true);

                configureWebUi(pageBuilder, currentUrl);

                pageBuilder.launch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty here; a subclass can override it to change the builder for a given URL before it is
     * launched.
     */
    protected void configureWebUi(H5PageBuilder pageBuilder, String currentUrl) {
    }

    // Only browser jumps are checked against the host whitelist; the remote list replaces the defaults when present.
    public static boolean isUrlAllowed(String url, JumpType jumpType) {
        String hostsJson = ConfigStorage.getString("commonwebWhiteList");
        Gson gson = new Gson();
        ArrayList<String> hostsList = (ArrayList<String>) NBSGsonInstrumentation.fromJson(gson, hostsJson, ArrayList.class);
        String[] hostNames;
        if (hostsList != null && hostsList.size() > 0) {
            hostNames = hostsList.toArray(new String[hostsList.size()]);
        } else {
            hostNames = defaultHosts;
        }

        boolean allow = true;
        if (jumpType == JumpType.JUMP_TYPE_BROWSER) {
            allow = false;
            // A malformed URL, or one whose host matches no entry, stays rejected, because allow
            // is cleared before parsing and an exception skips the loop.
            try {
                URL parseUrl = new URL(url);

                String urlHost = parseUrl.getHost();
                for (String host : hostNames) {
                    // Only the host is compared, by suffix: host pay.beta.example passes against
                    // .beta.example, and the scheme, port and path are not checked.
                    if (urlHost.endsWith(host)) {
                        allow = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return allow;
    }

}
