/*
 * Shows a Saxo account's total assets, market value of holdings and cash balance, and keeps them
 * current through a scheduled request. `ensureUI` builds the views and calls `updateAccount(null,
 * true)`. That call fills placeholders and starts `requestAccount(false)`. The request callback
 * feeds a loaded account back into `updateAccount(..., false)`, so a result never triggers another
 * request. A finger-triggered pull refresh calls `requestAccount(true)`. The `account` field is
 * shared state: `updateAccount` writes it and the click listener reads it to choose which URL to
 * open.
 */
package com.garrira.android.finanace.saxo.page;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.finanace.saxo.model.SaxoStepTask;
import com.garrira.android.finance.R;
import com.garrira.android.ui.RefreshLayout;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.saxo.SaxoAccount;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.app.common.ui.fragment.RefreshUiFragment;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.CommonWebUiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.math.BigDecimal;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class SaxoAssetsFragment extends RefreshUiFragment {
    
    /**
     * Stays null until a request delivers an account, so clicks made before the first load do
     * nothing apart from click tracing.
     */
    SaxoAccount account = null;
    TextView titleText;
    TextView subtitleText;
    
    TextView totalView;
    TextView holdView;
    TextView availableView;
    
    TextView totalDesView;
    TextView holdDesView;
    TextView availableDesView;
    TextView updateTimeView;
    /**
     * One listener serves both the login row and the title bar's right button and tells them apart
     * only by view id, so any other view given this listener takes the recharge-help branch.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (R.id.lay_login_hold == v.getId()) {
                // Needs a loaded account with a non-blank login URL; otherwise the click is
                // ignored.
                if (SaxoAssetsFragment.this.account != null && !StringUtils.isBlank(SaxoAssetsFragment.this.account.saxoLoginUrl)) {
                	SaxoFlowHelper.trackEvent(getScreenName(), "saxo_entry");
                	SaxoFlowHelper.openUrl(getActivity(), SaxoAssetsFragment.this.account.saxoLoginUrl);
                }
            } else {
                if (SaxoAssetsFragment.this.account != null && !StringUtils.isBlank(SaxoAssetsFragment.this.account.rechargeHelpUrl)) {
                    try {
                    	SaxoFlowHelper.trackEvent(getScreenName(), "rechange_help");
                    	// Page data for the H5 page: load type and refresh type are fixed strings,
                    	// the web URL is the account's recharge help URL and the bar title is a
                    	// fixed label.
                    	JSONObject j = new JSONObject();
                        j.put("webViewLoadType", "1");
                        j.put("refreshType", "0");
                        j.put("webUrl", SaxoAssetsFragment.this.account.rechargeHelpUrl);
                        j.put("naviBarTitle", "充值说明");
                        // Any exception from building the JSON or launching the page is printed
                        // and swallowed, so a failure leaves the user on this screen with no
                        // message.
                        H5PageBuilder.of(SaxoAssetsFragment.this.getActivity()).setPageClass(GarriraRootViewController.class)
                            .setUiPlugin(CommonWebUiPlugin.class).setPageData(j).setTitleStyleWhite(true).setUseRootActivity(true).launch();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    @Override
    public String getScreenName() {
    	return "saxo_account";
    }
    
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false and added to the container explicitly further down.
        View main = inflater.inflate(R.layout.saxo_assets_fragment, container, false);
        View linkBtn = main.findViewById(R.id.lay_login_hold);
        linkBtn.setOnClickListener(this.onClickListener);
        holdView = (TextView) main.findViewById(R.id.tv_asset_hold);
        availableView = (TextView) main.findViewById(R.id.tv_asset_avaiable);
        totalView = (TextView) main.findViewById(R.id.tv_asset_total);
        
        holdDesView = (TextView) main.findViewById(R.id.tv_asset_hold_des);
        availableDesView = (TextView) main.findViewById(R.id.tv_asset_avaiable_des);
        totalDesView = (TextView) main.findViewById(R.id.tv_asset_total_des);
        updateTimeView = (TextView) main.findViewById(R.id.tv_update_time);
        container.addView(main);
        // The right-hand text button shares the click listener and, having a different id from the
        // login row, goes to the recharge-help branch.
        titleView.setRightText("充值帮助");
        titleView.setRightOnClickListener(this.onClickListener);
        initTitle(titleView, "盛宝银行");
        ViewUtils.setDefaultTitleBarStyle(this.getActivity(), titleView);
        // Must come after the view lookups because it writes into those views; with a null account
        // and true it shows placeholders and then starts the first request.
        updateAccount(null, true);
    }
    
    /**
     * Replaces the standard title with a vertical two-line group centred in the title bar; the
     * subtitle starts hidden and `setSubtitle` later toggles it and resizes the title.
     */
    private void initTitle(TitleView titleView, CharSequence label) {
        Context context = titleView.getContext();
        LinearLayout titleViewGroup = new LinearLayout(context);
        titleViewGroup.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleTextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextLP.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams subTitleTextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subTitleTextLP.gravity = Gravity.CENTER_HORIZONTAL;
        
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(18);
        titleText.setTextColor(0xFF13334D);
        titleText.setText(label);
        titleText.setMaxLines(1);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // The length filter applies to text set after this point, while the label set above is not
        // filtered; for example the subtitle "盛宝账号:" plus a client ID has 5 fixed characters,
        // leaving room for at most 7 characters of the ID.
        titleText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
        titleViewGroup.addView(titleText, titleTextLP);
        subtitleText = new TextView(context);
        subtitleText.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleText.setTextSize(12);
        subtitleText.setTextColor(0xFF697D91);
        subtitleText.setMaxLines(1);
        subtitleText.setSingleLine(true);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
        subtitleText.setVisibility(View.GONE);
        titleViewGroup.addView(subtitleText, subTitleTextLP);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleViewGroup.setLayoutParams(titleLP);
        titleView.setCustomTitle(titleViewGroup);
    }
    
    /**
     * A blank value hides the subtitle and restores the title to 18sp; a non-blank value shows the
     * subtitle and shrinks the title to 15sp so both lines fit.
     */
    private void setSubtitle(CharSequence s) {
        if (StringUtils.isBlank(s)) {
            this.subtitleText.setVisibility(View.GONE);
            this.titleText.setTextSize(18);
        } else {
            this.subtitleText.setText(s);
            this.subtitleText.setVisibility(View.VISIBLE);
            this.titleText.setTextSize(15);
            // with no title, the subtitle takes the title's place
            if (StringUtils.isBlank(this.titleText.getText())) {
                this.titleText.setText(s);
                this.subtitleText.setVisibility(View.GONE);
                this.titleText.setTextSize(18);
            }
        }
    }
    
    @Override
    public void onRefreshPositionChanged(RefreshLayout refreshable, int state, int oldPos,
                                         int newPos) {
    }
    
    @Override
    public void onRefreshStarted(RefreshLayout refreshable, boolean fingerTriggered) {
        // Only refreshes pulled by the user fetch data; refreshes started in code return without a
        // request.
        if (fingerTriggered) {
            requestAccount(true);
        }
    }
    
    /**
     * `state` true means "request afterwards". Placeholders are written only for a null account
     * with `state` true, as in the first call from `ensureUI`. A null account with false changes
     * nothing.
     */
    private void updateAccount(SaxoAccount account, boolean state) {
        String defaultLabel = "美元";
        if (account != null || !state) {
        } else {
            this.totalView.setText("--");
            this.availableView.setText("--");
            this.holdView.setText("--");
            updateLabels("%s(%s)", defaultLabel, "--");
            this.setSubtitle(null);
        }
        // A non-null account replaces the stored one; the subtitle changes only when `clientID` is
        // non-empty, otherwise the previous subtitle stays.
        if (account != null) {
            if (!StringUtils.isBlank(account.currency)) {
                defaultLabel = account.currency;
            }
            this.account = account;
            if (!TextUtils.isEmpty(account.clientID)) {
                this.setSubtitle("盛宝账号:" + account.clientID);
            }
            // Each amount is parsed with a null fallback; a parsed value is shown through the
            // two-decimal formatter, an unparsable string is shown as received, and a blank result
            // becomes "--".
            BigDecimal totalValue = NumberUtils.parseDecimal(account.totalValue, null);
            BigDecimal holdValue = NumberUtils.parseDecimal(account.holdShareValue, null);
            BigDecimal availableValue = NumberUtils.parseDecimal(account.cashBalance, null);
            String v1;
            if (totalValue == null) {
                v1 = account.totalValue;
            } else {
                v1 = NumberUtils.getFormatter(2, true).format(totalValue);
            }
            String v2;
            if (holdValue == null) {
                v2 = account.holdShareValue;
            } else {
                v2 = NumberUtils.getFormatter(2, true).format(holdValue);
            }
            String v3;
            if (availableValue == null) {
                v3 = account.cashBalance;
            } else {
                v3 = NumberUtils.getFormatter(2, true).format(availableValue);
            }
            this.totalView.setText(StringUtils.isBlank(v1) ? "--" : v1);
            this.availableView.setText(StringUtils.isBlank(v3) ? "--" : v3);
            this.holdView.setText(StringUtils.isBlank(v2) ? "--" : v2);
            // The currency comes from the account when non-blank, otherwise the default label; a
            // blank update date is shown as "--".
            updateLabels("%s(%s)", defaultLabel, StringUtils.isBlank(account.accountUpdateDate) ? "--" : account.accountUpdateDate);
        }
        // The callback passes false here, so applying a loaded account never schedules another
        // request.
        if (state) {
            this.requestAccount(false);
        }
    }
    
    /**
     * Each label is built as `format` applied to a fixed caption and the currency; for example
     * "%s(%s)" with currency "HKD" gives the caption followed by "(HKD)". The update-time line
     * uses its own fixed format and ignores `format`.
     */
    private void updateLabels(String format, String currency, String accountUpdateDate) {
        this.totalDesView.setText(String.format(format, "总资产", currency));
        this.availableDesView.setText(String.format(format, "可用余额", currency));
        this.holdDesView.setText(String.format(format, "持仓总市值", currency));
        this.updateTimeView.setText(String.format("更新时间:%s", accountUpdateDate));
    }
    
    private void requestAccount(boolean nd) {
        // The task is registered under id 3, and the callback looks it up by the same id, so the
        // two numbers must stay equal.
        RequestBuilder.create(new SaxoStepTask(this.getActivity())).setTag(nd ? null : "")
            .addTask(3, "saxo_assets").executeWith(true, new RequestListenerAdapter() {
                @Override
                public void onLoadFailure(RequestScheduler scheduler, boolean isRefresh) {
                    // Applies the result only if task 3 exists and has succeeded. The refresh
                    // indicator is stopped in every case.
                    RequestTask task = scheduler
                        .findTask(3);
                    SaxoAccount tmp = null;
                    if (task != null && task.isSucceeded()) {
                        // Assumes the task's result is a `SaxoAccount`; any other type would throw
                        // a `ClassCastException` here.
                        tmp = (SaxoAccount) task.getResult();
                    }
                    if (tmp != null) {
                        SaxoAssetsFragment.this.updateAccount(tmp, false);
                    }
                    SaxoAssetsFragment.this.stopRefresh();
                }
            });
    }
}
