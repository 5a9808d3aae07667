/*
 * Hosts a travel-insurance H5 page in a WebView, with fixed argument keys for the page tag and
 * entry URL. onCreate reads those arguments, decodes the entry URL, strips its fragment and
 * registers two router rules under the handler "handler_travel_in". The ad hash goes to an
 * activity class looked up through BusFacade, and the redeem hash goes to the current activity
 * class. onViewCreated hides the title, installs a WebView client that injects an onhashchange
 * hook on each page start and turns tel: links into a call dialog, then overlays a close button.
 * That button and the back key both go through a confirm-exit dialog.
 */
package com.garrira.android.v2.app.third.travelins.plugin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.insurance.R;
import com.garrira.android.router.Router;
import com.garrira.android.router.RouteRule;
import com.garrira.android.router.RouteTarget;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.garrira.android.v2.app.third.base.webview.ThirdWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TravelInsUiPlugin extends DefaultThirdH5UiPlugin {

    /**
     * Public page tags and argument keys, so launching code can fill the fragment arguments that
     * onCreate reads with matching keys.
     */
    public static final String CURRENT_PAGE_PRODUCT_DETAIL = "travel_ins_product_detail";
    public static final String CURRENT_PAGE_INVEST_DETAIL = "travel_ins_invest_detail";
    public static final String KEY_CURRENT_PAGE = "travel_ins_page";
    public static final String KEY_CURRENT_ENTRY_URL = "travel_entry_url";
    /**
     * Falls back to CURRENT_PAGE_PRODUCT_DETAIL whenever the argument is missing or empty.
     */
    private String mCurrentPage = CURRENT_PAGE_PRODUCT_DETAIL;
    /**
     * Decoded entry URL; registerRouter trims its fragment in place before using it as the rule
     * base.
     */
    private String mCurrentEntryUrl = "";

    public TravelInsUiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
    }

    private void registerRouter() {
        // 子链接注册路由
        if (StringUtils.isNotEmpty(mCurrentEntryUrl) && mCurrentEntryUrl.contains("#")) {
            mCurrentEntryUrl = mCurrentEntryUrl.substring(0, mCurrentEntryUrl.lastIndexOf("#"));
        }
        String adUrl = mCurrentEntryUrl + "#travel_ins_ads";
        String redeemUrl = mCurrentEntryUrl + "#redeem_list2";
        // The ad target class is resolved by name through BusFacade, unlike the redeem rule, which
        // reopens the current activity class.
        final RouteTarget welfareTarget = new RouteTarget()
                .setActivityClass(BusFacade.getTargetClass("AccountInvestActivityForH5"));
        final RouteRule welfareRule = new RouteRule(adUrl).setRouterTarget(welfareTarget);
        welfareRule.setHandler("handler_travel_in");
        // Router.addRule is static, so both rules go into shared router state rather than into
        // this plugin.
        Router.addRule(welfareRule);

        final RouteTarget redeemTarget = new RouteTarget()
                .setActivityClass(getTaskVC().getActivity().getClass());
        final RouteRule redeemRule = new RouteRule(redeemUrl).setRouterTarget(redeemTarget);
        redeemRule.setHandler("handler_travel_in");
        Router.addRule(redeemRule);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getTaskVC().getArguments() != null) {
            // getString returns null for a missing key; the empty check below restores the default
            // tag.
            mCurrentPage = getTaskVC().getArguments().getString(KEY_CURRENT_PAGE);
            // getMatchUrl yields "" for a missing URL or a failed decode, so mCurrentEntryUrl
            // never becomes null.
            mCurrentEntryUrl = getMatchUrl(getTaskVC().getArguments().getString(KEY_CURRENT_ENTRY_URL));
        }
        mCurrentPage = StringUtils.isEmpty(mCurrentPage) ? CURRENT_PAGE_PRODUCT_DETAIL : mCurrentPage;
        registerRouter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        mWebView.addJavascriptInterface(new HashInterceptPlaceholder(), "hashIntercept");
        mWebView.setWebClient(new ThirdWebViewClient() {
            @Override
            public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
                boolean isIntercept = super.onPageStarted(view, url, favicon);
                // Re-injected on every page start because each new page load replaces the window's
                // previous onhashchange handler.
                view.loadUrl("javascript:window.onhashchange = function() { hashIntercept.callback(); };");
                return isIntercept;
            }

            @Override
            public boolean shouldHandleUrl(WebView view, String url) {
                return super.shouldHandleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,final String url) {
                Logger.error("AAA", "jvWebViewShouldOverrideUrlLoading url = " + url);
                boolean handled = false;
                // The tel: check runs on the decoded URL, while the fallback hands the raw url to
                // the base client.
                String matchUrl = getMatchUrl(url);
                if (matchUrl.startsWith("tel:")) {
                    handled = true;
                    // Everything after the first ':' is the number: "tel:400%20123" decodes to
                    // "tel:400 123", giving "400 123".
                    final String phone = matchUrl.substring(matchUrl.indexOf(":") + 1, matchUrl.length());
                    AlertHelper.newBuilder(getTaskVC().getActivity())
                            .setMessage(phone)
                            .setButtons("取消", "呼叫")
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder builder, int which) {
                                    switch (which) {
                                        // Only a which value of 4 places the call; other values
                                        // leave the dialog without action.
                                        case 4:
                                            DeviceUtils2.callPhone(getTaskVC().getActivity(), phone);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .show();
                }else{
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }
        });
        addCloseView();
    }

    /**
     * 添加关闭按钮
     */
    private void addCloseView() {
        // Adds the button to android.R.id.content, the activity's content root, so it overlays the
        // whole activity with a 44dp height and a 45dp left margin.
        View content = getTaskVC().getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        if (content instanceof ViewGroup) {
            final TextView closeBtn = (TextView)getTaskVC().getActivity().getLayoutInflater().inflate(R.layout.travel_ins_close, null);
            closeBtn.setTypeface(GlobalApp.iconFont);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeContainer();
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , DensityUtil.dpToPx(getTaskVC().getActivity(), 44));
            layoutParams.leftMargin = DensityUtil.dpToPx(getTaskVC().getActivity(), 45);
            ((ViewGroup) content).addView(closeBtn, layoutParams);
        }
    }

    /**
     * 关闭页面
     */
    private void closeContainer() {
        // The dialog always dismisses itself; only which value 4 finishes the activity, and any
        // other value just closes the dialog.
        AlertHelper.newBuilder(getTaskVC().getActivity())
                .setTitle("提示")
                .setMessage("确定退出吗？")
                .setButtons("取消", "确定")
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int which) {
                        builder.dismiss();
                        switch (which) {
                            case 4:
                                getTaskVC().getActivity().finish();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Returning true consumes every back press, so WebView history is not walked back and exiting
     * always asks for confirmation.
     */
    @Override
    public boolean onKeyBack(boolean isTouch) {
        closeContainer();
        return true;
    }

    /**
     * 获取解码之后的url
     *
     * @param url String
     * @return 解码过后的url
     */
    private String getMatchUrl(String url) {
        // Decodes as UTF-8, so "%23" becomes '#' and '+' a space; a malformed escape is printed
        // and "" is returned.
        String matchUrl = "";
        if (StringUtils.isNotEmpty(url)) {
            try {
                matchUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return matchUrl;
    }

    private class HashInterceptPlaceholder {

    }

}
