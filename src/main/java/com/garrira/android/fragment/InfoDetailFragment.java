/*
 * Shows a news item's web page from the launch arguments and adds a share button for logged-in
 * users. The share button builds a Share from the same arguments and hands it to
 * InfoDetailActivity, which sends and reports it. A stats request decides both whether the host
 * reports shares and whether a header with a points count appears for five seconds.
 */
package com.garrira.android.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import cn.sharesdk.customize.Share;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.entity.InfoStatsResponse;
import com.garrira.android.util.TickTimer;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.myaccount.request.ApiCallRequests;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import garrira.android.fragment.GarriraWebViewFragment;

public class InfoDetailFragment extends GarriraWebViewFragment implements View.OnClickListener {
    private View headView;
    /**
     * All four are read from the launch arguments in initContent and reused when building the
     * Share.
     */
    private String title, imageUrl, abstractText, url;
    /**
     * Sent in the Share and read back by InfoDetailActivity through getSubjectId when it reports a
     * share.
     */
    private String subjectId;

    @Override
    public void initTitle() {
        titleBar.setTitle("热点资讯");
        titleBar.setLeftVisible(true);
        titleBar.setRightButtonResource(R.drawable.share);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The NBS trace enter and exit calls are paired on both the login return path and
                // the normal path.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A logged-out user is sent to the login page and nothing is shared.
                if (!GarriraApplication.user.isLoggedIn()) {
                    LoginNavigator.openLoginPage((Context) getActivity());
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Share share = new Share();
                share.title = title;
                share.site = getString(R.string.app_name);
                share.text = abstractText;
                share.imageUrl = imageUrl;
                share.url = url;
                share.subjectId = subjectId;
                FragmentActivity activity = getActivity();//InfoDetailActivity
                // The Share is only handed on when the host is InfoDetailActivity; any other host
                // ignores the tap.
                if (activity != null && activity instanceof InfoDetailActivity) {
                    InfoDetailActivity detailActivity = (InfoDetailActivity) activity;
                    detailActivity.showShare2(share);
                }

                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void initContent() {
        // Keys read: page, title, icon, subjectId and abstractText; any missing key leaves its
        // field null.
        url = getArguments().getString("page");
        title = getArguments().getString("title");
        imageUrl = getArguments().getString("icon");
        subjectId = getArguments().getString("subjectId");
        abstractText = getArguments().getString("abstractText");

        // The stats request starts before the page load and does not depend on it.
        loadInfoStats();

        if (!StringUtils.isEmpty(url)) {
            // With no URL nothing is loaded and progress never starts; otherwise the page skips
            // the cache so each visit fetches it again.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(url);
            startProgress();
        }
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {

    }

    @Override
    public void onPageLoaded() {
        // The progress started in initContent is closed here.
        closeProgress();
    }

    @Override
    public void onUrlLoading(String url) {

    }

    /**
     * No view id is handled; the switch only falls to default between the trace calls.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public String getSubjectId() {
        return subjectId;
    }

    /**
     * Requests the item's stats, controls the host's share reporting and, on success, briefly
     * shows a header with the count.
     */
    private void loadInfoStats() {
        ApiCallRequests.cancelAk(UrlBuilder.buildParams(""), new ResponseCallback() {
            @Override
            public void callback(String tag, String responseString, NetResponse res) {
                final InfoStatsResponse r = new InfoStatsResponse();
                r.resolveResponse(responseString);
                final int count = r.getCount();
                final FragmentActivity activity = getActivity();
                // With no activity, meaning the fragment is detached, nothing happens; otherwise
                // the host is cast to InfoDetailActivity and share reporting is enabled unless the
                // count is -1.
                if (activity == null) return;
                ((InfoDetailActivity)activity).setShareEnabled(count != -1);
                // A failed response or a count of -1 adds no header.
                if (!r.isOK() || count == -1)return;
                // The header work is posted to the UI thread, because the views are changed inside
                // this callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        headerStub.setLayoutResource(R.layout.stub_info_detail_head);
                        // A ViewStub inflates only once, so this path relies on loadInfoStats
                        // running once per initContent.
                        headView = headerStub.inflate();
                        ((TextView) headView.findViewById(R.id.tv_info_detail_num)).setText(count + CouponTextUtils.getPointsName());
                        // 5000 ms in total with 1000 ms ticks; the ticks do nothing, and only
                        // onFinish acts after about five seconds.
                        new TickTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                // When the timer ends, the refresh header, the refresh footer and
                                // the info header are all hidden.
                                refreshView.getHeaderLayout().setVisibility(View.GONE);
                                refreshView.getFooterLayout().setVisibility(View.GONE);
                                headView.setVisibility(View.GONE);
                            }
                        }.start();
                    }
                });
            }
        });
    }
}
