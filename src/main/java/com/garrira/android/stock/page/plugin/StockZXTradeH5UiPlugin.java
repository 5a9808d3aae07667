/*
 * Customizes the stock trading H5 page. A right-side button opens the broker list, and the title
 * area becomes two lines: the main line keeps the fragment's original title, and a smaller
 * subtitle follows titles the web page reports. Received titles are pushed onto mTitleStack
 * together with their URLs, and back navigation in onKeyBack can pop entries. The subtitle logic
 * needs installSubTitle, which onViewCreated runs only when both the title view and the web view
 * exist.
 */
package com.garrira.android.stock.page.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.page.StockBrokerListFragment;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.garrira.android.v2.app.third.base.webview.TitleChromeClient;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.LinkedList;

/**
 * 股票交易的h5
 * 
 */
public class StockZXTradeH5UiPlugin extends DefaultThirdH5UiPlugin {
    TextView mMainTitle;
    TextView mSubTitle;
    /**
     * A flat list of pairs, with a title at each even index and its page URL at the following odd
     * index; two pages give [tA, uA, tB, uB].
     */
    LinkedList<CharSequence> mTitleStack = new LinkedList<CharSequence>();
    /**
     * Starts false. While it is false, received titles change the subtitle only when the main
     * title is blank, and going back leaves the stack untouched.
     */
    private boolean mEnableSubTitleChanged = false;

    public StockZXTradeH5UiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        if (mTitleView != null && mWebView != null) {
            // Captured before installSubTitle replaces the title, so web titles equal to it are
            // recognized and skipped.
            final CharSequence originalTitle = mTitleView.getTitleTv().getText();
            mTitleView.setRightText("券商管理");
            mTitleView.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            mTitleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    tryGotoBrokerManager();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // 主标题副标题的设置
            ViewUtils.addCloseButton(mTitleView, true);
            installSubTitle(mTitleView, originalTitle);
            mWebView.setWebChrome(new TitleChromeClient() {
                @Override
                public boolean onReceivedTitle(WebView webView, String title) {
                    boolean result;
                    // A non-blank title that differs from the original is consumed here and
                    // returns true, even when the subtitle is left unchanged; any other title goes
                    // to the default handling.
                    if (mSubTitle != null && !StringUtils.isBlank(title) && !title.equals(String.valueOf(originalTitle))) {
                        if (mEnableSubTitleChanged || (mMainTitle != null && StringUtils.isBlank(mMainTitle.getText()))) {
                            changeSubTitle(webView.getUrl(), title);
                        }
                        result = true;
                    } else {
                        result = super.onReceivedTitle(webView, title);
                    }
                    return result;
                }
            });
        }
    }

    private void installSubTitle(TitleView titleView, CharSequence originalTitle) {
        Context context = titleView.getContext();
        LinearLayout subTitleContainer = new LinearLayout(context);
        subTitleContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams commonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commonParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams height = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        height.gravity = Gravity.CENTER_HORIZONTAL;
        // main title
        mMainTitle = new TextView(context);
        mMainTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mMainTitle.setTextSize(18);
        mMainTitle.setTextColor(0xFF13334D);
        mMainTitle.setText(originalTitle);
        mMainTitle.setMaxLines(1);
        mMainTitle.setSingleLine(true);
        mMainTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Filters run inside setText, so titles longer than 12 characters are cut to 12.
        mMainTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        subTitleContainer.addView(mMainTitle, commonParams);
        // sub title
        mSubTitle = new TextView(context);
        mSubTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mSubTitle.setTextSize(12);
        mSubTitle.setTextColor(0xFF13334D);
        mSubTitle.setMaxLines(1);
        mSubTitle.setSingleLine(true);
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        mSubTitle.setVisibility(View.GONE);
        subTitleContainer.addView(mSubTitle, height);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        subTitleContainer.setLayoutParams(param);
        titleView.setCustomTitle(subTitleContainer);
    }

    private void changeSubTitle(String url, CharSequence title) {
        CharSequence subTitle = null;
        try {
            // A null title signals back navigation: the loop walks the pairs from newest to
            // oldest, comparing each stored URL with the current one.
            if (title == null) {
                int found = -1;
                for (int i = mTitleStack.size() - 1; i > 0; i -= 2) {
                    CharSequence hisUrl = mTitleStack.get(i);
                    if (TextUtils.equals(String.valueOf(hisUrl), url)) {
                        // found is the title index of the newest matching pair. A match in the
                        // first pair gives 0, which the check below treats like no match.
                        found = i - 1;
                        break;
                    }
                }
                if (found > 0) {
                    // Removes entries from the end down to found, inclusive: [tA, uA, tB, uB] with
                    // URL uB gives found 2 and leaves [tA, uA].
                    for (int i = mTitleStack.size() - 1; i >= found; i--) {
                        mTitleStack.remove(i);
                    }
                }
                // 返回subtitle
                int lastIndex = mTitleStack.size();
                subTitle = (lastIndex > 0) ? mTitleStack.get(lastIndex - 1) : null;
            } else {
                mTitleStack.add(title);
                mTitleStack.add(url);
                subTitle = title;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A blank subtitle is hidden and the main title goes back to 18sp. A visible one shrinks
        // the main title to 15sp, unless the main title is empty; then the text moves to the main
        // line at 18sp.
        if (StringUtils.isBlank(subTitle)) {
            mSubTitle.setVisibility(View.GONE);
            mMainTitle.setTextSize(18);
        } else {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(View.VISIBLE);
            mMainTitle.setTextSize(15);
            if (StringUtils.isBlank(mMainTitle.getText())) {
                mMainTitle.setText(subTitle);
                mSubTitle.setVisibility(View.GONE);
                mMainTitle.setTextSize(18);
            }
        }
    }

    private void tryGotoBrokerManager() {
        // The broker list opens, and the statistic is recorded, only when the trade URL
        // configuration is present; otherwise a failure toast is shown.
        if (!TradeUtils.isSecuUrlEmpty()) {
            JumpRouter.with(getTaskVC().getActivity())
                .arguments(StockBrokerListFragment.createArguments(3, 3))
                .fragment(StockBrokerListFragment.class)
                .start(CommonActivity.class);
            StatTracker.trackTitled(getScreenName(), "broker_manager");
        } else {
            Toasts.showText("获取券商配置信息失败！");
        }
    }

    @Override
    public boolean onKeyBack(boolean back) {
        boolean handled = false;
        // Back first steps through the web history and reports the key as handled; only without
        // history does the default back handling run.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            if (mEnableSubTitleChanged && mSubTitle != null) {
                changeSubTitle(mWebView.getUrl(), null);
            }
            handled = true;
        }
        return handled || super.onKeyBack(back);
    }
}
