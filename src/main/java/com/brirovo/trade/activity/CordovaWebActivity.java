/*
 * Opens trading web pages in a Cordova web view screen with a styled title bar. The static show,
 * showTrade, showTrans and showRecord helpers look up the company's SecuUrlEntity in
 * QHTConfig.secuUrlMap and a path suffix in tradeH5Map, then join them with UrlBuilder. The
 * finished address and title travel as intent extras to this activity. When a lookup comes back
 * null, most helpers show a short toast and start nothing. onCreate reads the two extras back,
 * binds the views, styles the title bar and loads the URL.
 */
package com.brirovo.trade.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.R;
import com.brirovo.trade.url.UrlBuilder;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.view.RefreshTitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.engine.SystemWebView;

public class CordovaWebActivity extends TradeBaseActivity {

    /**
     * Extra names written by every show overload and read back in onCreate; both sides must use
     * the same key or mUrl and mTitle arrive null.
     */
    private static final String KEY_URL = "keyUrl";
    private static final String KEY_TITLE = "keyTitle";

    /**
     * Type codes for showTrans and showRecord: showTrans builds a page only for TYPE_ORDER and
     * TYPE_MATCHED, while showRecord maps all four to a RECORD_* suffix.
     */
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_MATCHED = 1;
    public static final int TYPE_TRANS = 2;
    public static final int TYPE_STATE = 3;

    /**
     * Replaced in onCreate by the intent extra; initTitleBar runs a regex matcher on it, so it
     * must be non-null by then.
     */
    private String mUrl = "";

    private String mTitle = "";

    /**
     * Resolves the title string resource and delegates to the String overload.
     */
    public static void show(Context context, int titleResId, String url) {
        show(context, context.getResources().getString(titleResId), url);
    }

    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Builds a buy or sell page for one security. buyOrSell 2 selects the SELL_URL suffix; any
     * other value, for example 1 or 0, selects BUY_URL. A missing company entry or suffix shows
     * the data-null toast and returns before any activity starts.
     */
    public static void showTrade(Context context, String secuCode, String market, int buyOrSell, int companyId) {

        Resources resources = context.getResources();
        SecuUrlEntity urlItem = QHTConfig.getInstance().secuUrlMap.get(companyId);
        String url = "";
        String title = resources.getString(R.string.brirovo_demo_title_trade);
        // 2 为卖出，其余按买入处理
        if (buyOrSell == 2) {
            String sellSuffix = QHTConfig.getInstance().tradeH5Map.get("SELL_URL");
            if (urlItem != null && sellSuffix != null) {
                url = UrlBuilder.buildSecuUrl(urlItem.TRADE_URL, sellSuffix, companyId, secuCode, market);
            } else {
                Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            String buySuffix = QHTConfig.getInstance().tradeH5Map.get("BUY_URL");
            if (urlItem != null && buySuffix != null) {
                url = UrlBuilder.buildSecuUrl(urlItem.TRADE_URL, buySuffix, companyId, secuCode, market);
            } else {
                Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The account code comes from the current company entity, not from the companyId argument,
        // and is appended with '&' as a further query parameter.
        url+= "&cuacctCode="+QHTConfig.getInstance().getCurCompanyEntity().getCuacctCode();
        show(context, title, url);
    }


    /**
     * TYPE_ORDER uses the CAPITAL_TRANS_URL suffix and TYPE_MATCHED uses CAPITAL_WITHDRAW_URL;
     * both are built with buildBaseUrl, without a security code or market.
     */
    public static void showTrans(Context context, int type, int companyId) {
        Resources resources = context.getResources();
        SecuUrlEntity urlItem = QHTConfig.getInstance().secuUrlMap.get(companyId);
        String url = "";
        String title = resources.getString(R.string.brirovo_demo_title_trade_trans);
        switch (type) {
            case TYPE_ORDER:
                String orderSuffix = QHTConfig.getInstance().tradeH5Map.get("CAPITAL_TRANS_URL");
                if (urlItem != null && orderSuffix != null) {
                    url = UrlBuilder.buildBaseUrl(urlItem.TRADE_URL, orderSuffix, companyId);
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case TYPE_MATCHED:
                String matchedSuffix = QHTConfig.getInstance().tradeH5Map.get("CAPITAL_WITHDRAW_URL");
                if (urlItem != null && matchedSuffix != null) {
                    url = UrlBuilder.buildBaseUrl(urlItem.TRADE_URL, matchedSuffix, companyId);
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        show(context, title, url);
    }

    /**
     * Always uses the current company's id. A missing SecuUrlEntity returns with no toast. url
     * starts as the RECORD_ORDER_URL suffix, so a type outside 0 to 3 falls back to the
     * order-record suffix with an empty title.
     */
    public static void showRecord(Context context, int type) {
        int companyId = QHTConfig.getInstance().getCurCompanyEntity().getCompanyId();

        SecuUrlEntity urlItem = QHTConfig.getInstance().secuUrlMap.get(companyId);
        if (urlItem == null) {
            return;
        }
        Resources resources = context.getResources();
        String tradeUrl = urlItem.TRADE_URL;
        String orderSuffix = QHTConfig.getInstance().tradeH5Map.get("RECORD_ORDER_URL");
        String url = orderSuffix;
        String title = "";
        switch (type) {
            case TYPE_ORDER:
                title = resources.getString(R.string.brirovo_query_record_order);
                String recordOrderSuffix = QHTConfig.getInstance().tradeH5Map.get("RECORD_ORDER_URL");
                url = recordOrderSuffix;
                break;
            case TYPE_MATCHED:
                title = resources.getString(R.string.brirovo_query_record_matched);
                String recordMatchedSuffix = QHTConfig.getInstance().tradeH5Map.get("RECORD_MATCHED_URL");
                url = recordMatchedSuffix;
                break;
            case TYPE_TRANS:
                title = resources.getString(R.string.brirovo_query_record_trans);
                String recordTransSuffix = QHTConfig.getInstance().tradeH5Map.get("RECORD_TRANS_URL");
                url = recordTransSuffix;
                break;
            case TYPE_STATE:
                title = resources.getString(R.string.brirovo_query_record_state);
                String recordStateSuffix = QHTConfig.getInstance().tradeH5Map.get("RECORD_STATE_URL");
                url = recordStateSuffix;
                break;
        }
        // A null suffix from tradeH5Map means nothing starts, and no message is shown.
        if (url != null) {
            url = UrlBuilder.buildBaseUrl(tradeUrl, url, companyId);
            show(context, title, url);
        }
    }

    /**
     * Numeric page codes: 2 sign-up, 3 buy, 4 capital, 5 order query, 6 transfer, 7 phone
     * verification; 1 sets nothing and opens an empty URL with an empty title. Codes 3 and 4 go
     * through buildSecuUrl with empty secuCode and market; the others use buildBaseUrl.
     */
    public static void show(Context context, int type, int companyId) {
        Resources resources = context.getResources();
        SecuUrlEntity urlItem = QHTConfig.getInstance().secuUrlMap.get(companyId);
        String url = "";
        String title = "";

        switch (type) {
            case 1:

                break;
            case 2:
                title = resources.getString(R.string.brirovo_demo_title_add_company);
                String signSuffix = QHTConfig.getInstance().tradeH5Map.get("SIGN_URL");
                if (urlItem != null && signSuffix != null) {
                    url = UrlBuilder.buildBaseUrl(urlItem.TRADE_URL, signSuffix, companyId);
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 3:
                title = resources.getString(R.string.brirovo_demo_title_trade);
                String buySuffix = QHTConfig.getInstance().tradeH5Map.get("BUY_URL");
                if (urlItem != null && buySuffix != null) {
                    url = UrlBuilder.buildSecuUrl(urlItem.TRADE_URL, buySuffix, companyId, "", "");
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 4:
                title = resources.getString(R.string.brirovo_demo_title_trade_capital);
                String capitalSuffix = QHTConfig.getInstance().tradeH5Map.get("CAPITAL_URL");
                if (urlItem != null && capitalSuffix != null) {
                    url = UrlBuilder.buildSecuUrl(urlItem.TRADE_URL, capitalSuffix, companyId, "", "");
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 5:
                title = resources.getString(R.string.brirovo_demo_title_trade_query);
                String orderSuffix = QHTConfig.getInstance().tradeH5Map.get("RECORD_ORDER_URL");
                if (urlItem != null && orderSuffix != null) {
                    url = UrlBuilder.buildBaseUrl(urlItem.TRADE_URL, orderSuffix, companyId);
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 6:
                title = resources.getString(R.string.brirovo_demo_title_trade_trans);
                String transSuffix = QHTConfig.getInstance().tradeH5Map.get("CAPITAL_TRANS_URL");
                if (urlItem != null && transSuffix != null) {
                    url = UrlBuilder.buildBaseUrl(urlItem.TRADE_URL, transSuffix, companyId);
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 7:
                title = resources.getString(R.string.brirovo_demo_title_phone_ver);
                String phoneSuffix = QHTConfig.getInstance().tradeH5Map.get("PHONE_VER_URL");
                if (urlItem != null && phoneSuffix != null) {
                    url = UrlBuilder.buildBaseUrl(urlItem.TRADE_URL, phoneSuffix, companyId);
                } else {
                    Toast.makeText(context, R.string.brirovo_demo_msg_data_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        show(context, title, url);
    }

    /**
     * bundle 包含传递的参数
     */
    public static void show(Context context, String title, String url, Bundle bundle) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        // putExtras runs after the url and title extras, so a bundle that holds keyUrl or keyTitle
        // replaces them.
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sets or clears only the translucent-status bit with a mask and leaves the other window flags
     * unchanged; the window changes only when setAttributes writes the modified params back.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before the findViewById calls, and mUrl and
        // mTitle must be read before initTitleBar and loadUrl use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brirovo_demo_web);
        systemWebView = (SystemWebView) findViewById(R.id.cordovaWebView);
        mUrl = getIntent().getStringExtra(KEY_URL);
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        // initViews assigns titleBar, which initTitleBar dereferences, so it has to run first.
        initViews();
        initTitleBar();
        loadUrl(mUrl);

    }

    private void initTitleBar() {
        // -1 marks a style value as unset. The background colour falls back to colorPrimary.
        // titleBarRes is applied after the colour, so a background resource wins when both are
        // set.
        if (titleBarLeftRes != -1) {
            titleBar.setLeftImg(titleBarLeftRes);
        }
        if (titleBarRightRes != -1) {
            titleBar.setRightImg(titleBarRightRes);
        }
        if (titleBarColor != -1) {
            titleBar.setBackgroundColor(titleBarColor);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        if (titleBarRes != -1) {
            titleBar.setBackgroundResource(titleBarRes);
        }
        if (titleTextColor != -1) {
            titleBar.setTitleTextColor(titleTextColor);
        }
        // 地址含 IP 时标题追加测试标记
        Pattern patternTest = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        Matcher matcherTest = patternTest.matcher(mUrl);
        if (matcherTest.find()) {
            mTitle += getResources().getString(R.string.brirovo_demo_title_test);
        }
        titleBar.setTitleText(mTitle);
        // A refresh starts the title bar animation, reloads the current page in the web view and
        // shows the progress dialog; the trace-engine enter and exit calls bracket the handler.
        titleBar.setRefreshLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                titleBar.startRefresh();
                systemWebView.reload();
                // 加载dialog
                progressDialog(CordovaWebActivity.this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Binds the refreshing title bar from the layout; it must run after setContentView.
     */
    public void initViews() {
        titleBar = (RefreshTitleBar) findViewById(R.id.brirovo_demo_titlebar1111);
    }

    @Override
    public void onBackPressed() {
        // Adds nothing beyond the default back behaviour.
        super.onBackPressed();
    }
}
