/*
 * Hosts a third-party insurance H5 page in a WebView and bridges its hash navigation into the app
 * router. In onCreate it reads a page tag, a product category and an entry URL from the fragment
 * arguments. It strips the entry URL's fragment and registers router rules that map that base URL
 * plus fixed hash suffixes to a handler name chosen by the category. In onViewCreated it hides the
 * title, exposes a JavaScript bridge and installs a WebView client that injects an onhashchange
 * hook on every page start. Each hash change then offers the decoded current URL to Router.open,
 * and the WebView is stopped when a rule handles it. The client also turns tel: links into a call
 * dialog and hands .pdf requests to PdfDownloadUtil, while an overlaid close button and the back
 * key both go through a confirm-exit dialog.
 */
package com.garrira.android.v2.app.third.insurance.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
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
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.garrira.android.v2.app.third.base.webview.ThirdWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CommonInsuranceUiPlugin extends DefaultThirdH5UiPlugin {


    private static final String TAG = CommonInsuranceUiPlugin.class.getSimpleName();

    /**
     * Page tag handed to Router.open from the hash callback; onCreate overwrites it from the
     * arguments and restores this default when the argument is missing or empty.
     */
    private String mCurrentPage = "current_page_product_detail";

    /**
     * Decoded entry URL used as the base of every registered rule; registerRouter trims its
     * fragment in place, so it must run before any register* helper appends a suffix.
     */
    private String mCurrentEntryUrl = "";

    public CommonInsuranceUiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
    }

    private void registerRouter(String productCategory) {
        String entryTag = "";
        if (StringUtils.isNotEmpty(mCurrentEntryUrl) && mCurrentEntryUrl.contains("#")) {
            if (mCurrentEntryUrl.lastIndexOf("#") < mCurrentEntryUrl.length() - 1) {
                entryTag = mCurrentEntryUrl.substring(mCurrentEntryUrl.lastIndexOf("#") + 1);
            }
            mCurrentEntryUrl = mCurrentEntryUrl.substring(0, mCurrentEntryUrl.lastIndexOf("#"));
        }

        // An empty, null or unrecognised category registers no category rules.
        if (StringUtils.isNotEmpty(productCategory)) {
            if (ProductCategory.TRAVELINSURANCE.getCode().equals(productCategory)) {
                registerTravelInsRouter();
            } else if (ProductCategory.SHUANGBAO.getCode().equals(productCategory)) {
                registerShuangBaoRouter();
            } else if (ProductCategory.YINBAO.getCode().equals(productCategory)) {
                registerYinbaoRouter();
            } else if (ProductCategory.KANGSHOUBAO.getCode().equals(productCategory)) {
                registerKangshoubaoRouter();
            } else if (ProductCategory.ZHUYUANXIAN.getCode().equals(productCategory)) {
                registerZhuyuanxianRouter();
            }
        }

        if (StringUtils.isNotEmpty(entryTag)) {
            if (entryTag.equals("car_insurance_gift_ads")) {
                registerCarInsuranceGiftAdsRouter();
            }
        }
    }

    /**
     * Each category helper adds three rules, base URL plus "#travel_ins_ads", "#redeem_list2" and
     * "#pro_list", all targeting the current activity class and differing only in handler name.
     */
    private void registerShuangBaoRouter() {
        String adUrl = mCurrentEntryUrl + "#travel_ins_ads";
        String redeemUrl = mCurrentEntryUrl + "#redeem_list2";
        String proListUrlSuffix = mCurrentEntryUrl + "#pro_list";
        registerSingleRouter(adUrl, "handler_shuangbao", getTaskVC().getActivity().getClass());
        registerSingleRouter(redeemUrl, "handler_shuangbao", getTaskVC().getActivity().getClass());
        registerSingleRouter(proListUrlSuffix, "handler_shuangbao", getTaskVC().getActivity().getClass());
    }

    private void registerYinbaoRouter() {
        registerSingleRouter(mCurrentEntryUrl + "#travel_ins_ads", "handler_yinbao", getTaskVC().getActivity().getClass());
        registerSingleRouter(mCurrentEntryUrl + "#redeem_list2", "handler_yinbao", getTaskVC().getActivity().getClass());
        registerSingleRouter(mCurrentEntryUrl + "#pro_list", "handler_yinbao", getTaskVC().getActivity().getClass());
    }

    private void registerTravelInsRouter() {
        String adUrl = mCurrentEntryUrl + "#travel_ins_ads";
        String redeemUrl = mCurrentEntryUrl + "#redeem_list2";
        String proListUrlSuffix = mCurrentEntryUrl + "#pro_list";
        registerSingleRouter(adUrl, "handler_travel_in", getTaskVC().getActivity().getClass());
        registerSingleRouter(redeemUrl, "handler_travel_in", getTaskVC().getActivity().getClass());
        registerSingleRouter(proListUrlSuffix, "handler_travel_in", getTaskVC().getActivity().getClass());
    }

    private void registerKangshoubaoRouter() {
        String adUrl = mCurrentEntryUrl + "#travel_ins_ads";
        String redeemUrl = mCurrentEntryUrl + "#redeem_list2";
        String proListUrlSuffix = mCurrentEntryUrl + "#pro_list";
        registerSingleRouter(adUrl, "handler_kangshoubao", getTaskVC().getActivity().getClass());
        registerSingleRouter(redeemUrl, "handler_kangshoubao", getTaskVC().getActivity().getClass());
        registerSingleRouter(proListUrlSuffix, "handler_kangshoubao", getTaskVC().getActivity().getClass());
    }

    private void registerZhuyuanxianRouter() {
        String adUrl = mCurrentEntryUrl + "#travel_ins_ads";
        String redeemUrl = mCurrentEntryUrl + "#redeem_list2";
        String proListUrlSuffix = mCurrentEntryUrl + "#pro_list";
        registerSingleRouter(adUrl, "handler_zhuyuanxian", getTaskVC().getActivity().getClass());
        registerSingleRouter(redeemUrl, "handler_zhuyuanxian", getTaskVC().getActivity().getClass());
        registerSingleRouter(proListUrlSuffix, "handler_zhuyuanxian", getTaskVC().getActivity().getClass());
    }

    private void registerCarInsuranceGiftAdsRouter() {
        String adUrl = mCurrentEntryUrl + "#travel_ins_ads";
        String redeemUrl = mCurrentEntryUrl + "#redeem_list2";
        String proListUrlSuffix = mCurrentEntryUrl + "#pro_list";
        registerSingleRouter(adUrl, "car_insurance_gift_ads", getTaskVC().getActivity().getClass());
        registerSingleRouter(redeemUrl, "car_insurance_gift_ads", getTaskVC().getActivity().getClass());
        registerSingleRouter(proListUrlSuffix, "car_insurance_gift_ads", getTaskVC().getActivity().getClass());
    }

    /**
     * Builds a target for the given activity class and a rule keyed by the exact URL, attaches the
     * handler name, and adds it through the static Router.addRule, so the rule lives in shared
     * router state rather than in this plugin.
     */
    private void registerSingleRouter(String url, String handler, Class<? extends Activity> cls) {
        final RouteTarget productDetailTarget = new RouteTarget()
                .setActivityClass(cls);
        final RouteRule productDetailRule = new RouteRule(url).setRouterTarget(productDetailTarget);
        productDetailRule.setHandler(handler);
        Router.addRule(productDetailRule);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String productCategory = "";
        if (getTaskVC().getArguments() != null) {
            // getString returns null for a missing key; the empty check below then restores the
            // default page tag, and registerRouter tolerates a null category.
            mCurrentPage = getTaskVC().getArguments().getString("key_current_page");
            productCategory = getTaskVC().getArguments().getString("productCategory");
            // getMatchUrl returns "" for a null or empty argument or a failed decode, so
            // mCurrentEntryUrl is never null here.
            mCurrentEntryUrl = getMatchUrl(getTaskVC().getArguments().getString("key_current_entry_url"));
        }
        mCurrentPage = StringUtils.isEmpty(mCurrentPage) ? "current_page_product_detail" : mCurrentPage;
        registerRouter(productCategory);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        // The bridge name "hashIntercept" must match the object referenced by the script injected
        // in onPageStarted.
        mWebView.addJavascriptInterface(new HashInterceptCallBack(), "hashIntercept");
        mWebView.setWebClient(new ThirdWebViewClient() {
            @Override
            public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
                boolean isIntercept = super.onPageStarted(view, url, favicon);
                // Re-injected on each page start because a new page load replaces the window and
                // its previous onhashchange handler.
                view.loadUrl("javascript:window.onhashchange = function() { hashIntercept.callback(); };");
                return isIntercept;
            }

            @Override
            public boolean shouldHandleUrl(WebView view, String url) {
                return super.shouldHandleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,final String url) {
                Logger.error(TAG, "jvWebViewShouldOverrideUrlLoading url = " + url);
                boolean handled = false;
                // The tel: check uses the decoded URL, while the fallback passes the raw url to
                // the base client.
                String matchUrl = getMatchUrl(url);
                if (matchUrl.startsWith("tel:")) {
                    handled = true;
                    // Takes everything after the first ':' as the number: "tel:400%20123" decodes
                    // to "tel:400 123", giving "400 123".
                    final String phone = matchUrl.substring(matchUrl.indexOf(":") + 1, matchUrl.length());
                    AlertHelper.newBuilder(getTaskVC().getActivity())
                            .setMessage(phone)
                            .setButtons("取消", "呼叫")
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder builder, int which) {
                                    switch (which) {
                                        // Only a which value of 4 places the call; any other value
                                        // does nothing.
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

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if(StringUtils.isNotEmpty(url)){
                    // Case-insensitive suffix test on the raw URL, so a PDF link with a query
                    // string after ".pdf" does not match.
                    if (url.toLowerCase().endsWith(".pdf")) {
                        final WebView webView = view;
                        final String pdfUrl = getMatchUrl(url);
                        // shouldInterceptRequest is not called on the UI thread, so navigation and
                        // opening the PDF are posted to the view; the request itself still falls
                        // through to super.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Steps back one history entry when possible before opening the
                                // PDF externally.
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                }
                                PdfDownloadUtil.openPdf(getTaskVC().getActivity(), pdfUrl);
                            }
                        });
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        addCloseView();
    }

    /**
     * 添加关闭按钮
     */
    private void addCloseView() {
        // android.R.id.content is the activity's content root, so the button overlays the whole
        // activity rather than the fragment's own layout.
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
            // Fixed height of 44dp and a 45dp left margin, converted to pixels for the current
            // display density.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , DensityUtil.dpToPx(getTaskVC().getActivity(), 44));
            layoutParams.leftMargin = DensityUtil.dpToPx(getTaskVC().getActivity(), 45);
            ((ViewGroup) content).addView(closeBtn, layoutParams);
        }
    }

    /**
     * 关闭页面
     */
    private void closeContainer() {
        // The dialog always dismisses itself; only which value 4 stops the WebView and then
        // finishes the activity, and any other value just closes the dialog.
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
                                getTaskVC().stopWebView();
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
     * Returning true consumes every back press, so the WebView history is never walked back here
     * and leaving always needs the confirm dialog.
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
        // URL-decodes as UTF-8, so "%23" becomes '#' and '+' becomes a space; on a malformed
        // escape the exception is printed and "" is returned.
        String matchUrl = "";
        if (StringUtils.isNotEmpty(url)) {
            try {
                matchUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return matchUrl;
    }

    public class HashInterceptCallBack {
        @JavascriptInterface
        public void callback() {
            getTaskVC().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String matchUrl = getMatchUrl(mWebView.getUrl());
                    Logger.info(TAG,"callback !" + matchUrl);
                    boolean handled = Router.open(getTaskVC(), matchUrl, mCurrentPage, null);
                    if(handled){
                        Logger.info(TAG,"router handle success!");
                        getTaskVC().stopWebView();
                    }
                }
            });
        }
    }

}
