/*
 * Shows a single web page or document in a WebView, with the source chosen from the fragment
 * arguments. Inline HTML in "content" wins over "url". A url ending in ".pdf" goes to the PDF
 * utility, an http or https url loads directly, and anything else is fetched as a path under
 * "/mobile" on the host; the response is then rendered as JSON contract HTML or as raw, optionally
 * wrapped, HTML. A progress indicator starts in onViewCreated and is closed by onPageFinished or
 * by each failure branch. When the back button is turned off, a four-tab bottom bar routes taps
 * through the back stack manager.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.navi.BottomBar;
import com.garrira.android.navi.NaviItem;
import com.garrira.android.navi.TabClickListener;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.DynamicUrlApi;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import extra.view.TitleView;

import java.util.ArrayList;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GarriraWebViewFragment extends GarriraBaseFragmentV2 implements TabClickListener {
    public static final String TAG = GarriraWebViewFragment.class.getSimpleName();
    private WebView webView;
    private TitleView titleView;
    private String title;
    private String url;
    private String content;
    private String productCategory;
    private BottomBar bottomBar;
    /**
     * Parsed by Color.parseColor in onCreateView, so it must stay a valid color string.
     */
    private String backgroundColor = "#EBEBEB";
    /**
     * When false, the title's left view is hidden and the bottom bar is shown with its tabs.
     */
    private boolean isNeedBackBtn = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.garrira_webview_layout, null);
        titleView = (TitleView) contentView.findViewById(R.id.title_view);
        Bundle b = getArguments();
        if (b != null) {
            // A missing key keeps the default of true, so the back button shows unless a caller
            // turns it off.
            isNeedBackBtn = b.getBoolean("isNeedBackBtn", true);
            title = b.getString("title");
            url = b.getString("url");
            content = b.getString("content");
            productCategory = b.getString("productCategory");
            //去掉标题的《》
            if (StringUtils.isNotEmpty(title) && title.startsWith("《")) {
                title = title.substring(1);
            }
            // Checked separately from the leading mark, so "《Terms》" becomes "Terms" and "《Terms"
            // also becomes "Terms".
            if (StringUtils.isNotEmpty(title) && title.endsWith("》")) {
                title = title.substring(0, title.length() - 1);
            }
            // The title is set only when arguments exist; without them the title view keeps
            // whatever it had.
            titleView.setTitle(title);
        }
        webView = (WebView) contentView.findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.parseColor(backgroundColor));
        webView.getSettings().setJavaScriptEnabled(true);
        // The loadData and loadUrl paths have no other place that closes the progress indicator,
        // so they depend on this callback.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgress();
            }
        });
        bottomBar = (BottomBar) contentView.findViewById(R.id.bottombar);
        if (!isNeedBackBtn) {
            titleView.getLeftTextView().setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            addBottomBarItems(this);
        }
        return contentView;
    }

    private void addBottomBarItems(TabClickListener tabClickListener) {
        // Parallel arrays indexed by tab position; the loop reads normalTiltes[i] for every i of
        // selectedTitles, so both arrays must keep the same length.
        int[] selectedTitles = new int[]{R.string.bottom_home_press,
                R.string.bottom_finance_press,
                R.string.bottom_member_press,
                R.string.bottom_account_press,
        };
        int[] normalTiltes = new int[]{
                R.string.bottom_home_normal,
                R.string.bottom_finance_normal,
                R.string.bottom_member_normal,
                R.string.bottom_account_normal,
        };
        ArrayList<NaviItem> itemList = new ArrayList<>(selectedTitles.length);
        int length = selectedTitles.length;
        for (int i = 0; i < length; i++) {
            NaviItem item = new NaviItem();
            // The indexes run 0 to 3, the same values onTabClick maps to back tags.
            item.setIndex(i);
            item.setNormalText(normalTiltes[i]);
            item.setSelectedText(selectedTitles[i]);
            item.setTabClickListener(tabClickListener);
            itemList.add(item);
        }
        bottomBar.setItemsIconResource(itemList);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every branch below either closes the progress at once or leaves it to onPageFinished or
        // to the contract callback.
        startProgress();
        // When both content and url are given, only content is shown.
        if (StringUtils.isNotEmpty(content)) {
            webView.loadData(content, "text/html; charset=UTF-8", null);
        } else if (StringUtils.isNotEmpty(url)) {
            loadContent();
        } else {
            closeProgress();
            Toasts.showText("加载数据失败");
        }
        GarriraUtils.fixedWebViewInnerBug(webView);
    }

    private void loadContent() {
        if (url.toLowerCase().endsWith(".pdf")) {
            PdfDownloadUtil.openPdf(getActivity(), url);
            // The PDF is not loaded into the WebView, so onPageFinished never fires and the
            // progress must be closed here.
            closeProgress();
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            loadContract();
        }
    }

    /**
     * Treats url as a server path, so "/contract/1" requests "/mobile/contract/1" from
     * UrlBuilder.hostUrl. Every error status closes the progress before showing its message.
     */
    private void loadContract() {
        DynamicUrlApi api = ApiClient.requestAt(UrlBuilder.hostUrl, DynamicUrlApi.class);
        String contractPath = "/mobile" + url;
        api.getByUrl(contractPath, new ResponseCallback() {
            @Override
            public void callback(String url, String result, NetResponse netResponse) {
                Logger.debug(TAG, "contract call back result = " + result + ", status = " + netResponse.getStatus());
                //脱网
                if (netResponse.getStatusCode() == -101) {
                    closeProgress();
                    Toasts.showText("网络连接有问题，请检查手机是否联网");
                } else if (netResponse.getStatusCode() == 401) {
                    closeProgress();
                    HttpErrorHandler.showLoginExpiredDialog(getActivity(), netResponse.getStatusCode(), netResponse.getMessage());
                } else if (netResponse.getStatusCode() != 200) {
                    closeProgress();
                    Toasts.showText("加载数据失败");
                } else {
                    // First pass only checks resultId: a JSON body whose resultId isn't "00" stops
                    // here. A non-JSON body, or JSON without resultId, throws and falls through to
                    // the second pass.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean isSuccess = "00".equals(jsonObject.getString("resultId"));
                        if (!isSuccess){
                            closeProgress();
                            Toasts.showText("加载数据失败");
                            return;
                        }
                    } catch (JSONException e) {
                        // 解析失败时由下面的分支按原文加载
                    }
                    try {
                        // Any JSON body reaches this point with a passing or absent resultId;
                        // optString yields "" when "contract" is missing, so an empty page is
                        // loaded.
                        JSONObject jsonObject = new JSONObject(result);
                        //返回内容不是 JSON 时按原文加载合同
                        String contract = jsonObject.optString("contract");
                        webView.loadData(contract, "text/html; charset=UTF-8", null);
                    } catch (JSONException e) {
                        // Non-JSON bodies are unescaped and loaded as they are, unless
                        // FinanceUtils counts productCategory as an other product type, in which
                        // case the body is wrapped in a full HTML page.
                        if(!FinanceUtils.isOtherProductType(productCategory)){
                            webView.loadDataWithBaseURL(null, unescapeContent(result), "text/html", "utf-8", null);
                        }else{
                            // The wrapper fixes the viewport at device width with zoom disabled,
                            // pads the body in a tab-content div and gives tables a fixed layout
                            // with black cell borders; the div, body and html are closed below.
                            String header="<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, " + "initial-scale=1,maximum-scale=1.0,user-scalable=no\"/>"+
                				    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"+
                				    "<style>"+
                				   "* {margin:0; padding:0;}"+
                				   "body {"+
                				   "font-family: Arial, Helvetica, STHeiti;"+
                				   "color: #333;"+
                				   "background-color: #fff;"+
                				   "}"+
                				    ".tab-content {"+
                				   "font-size: 14px;"+
                				   "line-height: 180%;"+
                				   "padding:20px 5%;"+
                				   "width:90%;"+
                				   "}"+
                					".tab-content img {"+
                				   "width:100%;"+
                				   "margin:20px 0;"+
                				   "}"+
                					" table { table-layout:fixed; word-break: break-all; overflow:hidden; border-top:1px solid #000;border-left:1px solid #000;}"+
                					"  table td {border-right:1px solid #000;border-bottom:1px solid #000;} td{width:auto !important;}"+
                				   "</style>"+
                				    "</head>"+
                				    "<body><div class=\"tab-content\">";
                			String contractContext=header+unescapeContent(result)+"</div></body></html>";
                			webView.loadDataWithBaseURL(null, contractContext, "text/html", "utf-8", null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 合同反转义
     */
    private String unescapeContent(String content) {
        String result = "";
        if (!StringUtils.isEmpty(content)) {
            if (content.contains("\\u003c")) {
                try {
                    result = (String) new JSONTokener(content).nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "";
                }
            } else {
                result = content;
            }

        }

        return result;
    }

    @Override
    public void onTabClick(int index) {
        // Indexes outside 0 to 3 leave the back tag unset, yet handleBack is still called.
        BackModel backModel = new BackModel();
        switch (index) {
            case 0:
                backModel.setBackTag(BackModel.naviMainTag);
                break;
            case 1:
                backModel.setBackTag(BackModel.naviInvestTag);
                break;
            case 2:
                backModel.setBackTag(BackModel.naviDiscoveryTag);
                break;
            case 3:
                backModel.setBackTag(BackModel.naviAccountTag);
                break;
            default:
                break;
        }
        BackStackManager.handleBack(getActivity(), backModel);
    }

    @Override
    public void onDestroy() {
        // Dismisses the shared loading indicator so it doesn't outlive this fragment.
        LoadingHelper.getInstance().dismiss(getActivity());
        super.onDestroy();
    }
}
