package com.garrira.android.v2.app.finance.ui.fragment.insurance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.garrira.android.v2.app.third.base.webview.WebClient;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;

public class ThirdInsuranceH5UIPlugin extends DefaultThirdH5UiPlugin {
    public static final String TAG = ThirdInsuranceH5UIPlugin.class.getName();

    public ThirdInsuranceH5UIPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
        // Sets flag value 4 on the inherited mFlag during construction, before onCreateView runs.
        mFlag.setFlag(4);
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(contentView, inflater, container, savedInstanceState);

        // Installed after super.onCreateView, so it replaces any client the base class set on
        // mWebView.
        mWebView.setWebClient(new WebClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Handle Insurance Tel
                if (url.startsWith("tel:")) {
                    // NEW_TASK lets the dial intent start even if the launching context is not an
                    // activity. The WebView itself never loads the tel: URL.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    ThirdInsuranceH5UIPlugin.this.getTaskVC().startActivity(intent);
                } else if (url.startsWith("garrira://")) {
                    // 我的保险列表从首页的账户tab打开
                    if (url.startsWith("garrira://myinsurancelist")) {
                        HomeJumpBuilder.create(ThirdInsuranceH5UIPlugin.this.getTaskVC().getActivity()).
                            setTab(NaviTab.NAVI_ACCOUNT).setUrl(url).start();
                    } else {
                        JumpRouter.route(ThirdInsuranceH5UIPlugin.this.getTaskVC().getActivity(), url);
                    }

                } else {return super.shouldOverrideUrlLoading(view, url);}

                return true;
            }
        });

        return contentView;
    }
}
