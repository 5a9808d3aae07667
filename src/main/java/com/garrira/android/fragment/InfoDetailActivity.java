/*
 * Hosts InfoDetailFragment and handles its sharing. The fragment hands a Share to showShare2,
 * which stores it and opens the share panel; onStartShare then sends that stored Share to the
 * chosen platform. After a share, afterShareSuccess reports the fragment's subjectId and the
 * channel to the server, unless the fragment has turned reporting off through setShareEnabled.
 */
package com.garrira.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.sharesdk.customize.Share;
import cn.sharesdk.customize.ShareBaseActivity;
import cn.sharesdk.customize.ShareResponse;
import cn.sharesdk.customize.ShareUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.v2.app.myaccount.request.ApiCallRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class InfoDetailActivity extends ShareBaseActivity{
    /**
     * Set by showShare2; onStartShare sends whatever is stored here, so showShare2 must run first.
     */
    private Share share;
    /**
     * Starts true; InfoDetailFragment sets it false when its stats count is -1, which stops share
     * reporting.
     */
    private boolean shareEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only when the activity was started with extras, which go to
        // JumpRouter with the fragment class.
        if (getIntent() != null && getIntent().getExtras() != null && getSupportFragmentManager() != null) {
            JumpRouter.from(this).setExtras(getIntent().getExtras())
                    .addFragment(InfoDetailFragment.class);
        }
    }

    @Override
    public void afterShareSuccess(Platform platform) {
        // Each check below returns quietly, so a disabled flag, a missing manager or a missing
        // fragment all mean no report.
        if (!shareEnabled) return;
        FragmentManager fm = getSupportFragmentManager();
        if (null == fm) return;
        // The fragment is looked up by its simple class name as the tag; if none is found under
        // that tag, nothing is reported.
        InfoDetailFragment fragment = (InfoDetailFragment) fm.findFragmentByTag(InfoDetailFragment.class.getSimpleName());
        if (null == fragment) return;
        reportShare(fragment.getSubjectId(), ShareUtil.getSNSChannel(platform));
    }

    /**
     * The activity passes itself three times to the share panel, in the roles ShareUtil gives
     * those arguments.
     */
    public void showShare2(Share share) {
        this.share = share;
        ShareUtil.getInstance().showShare(this, this, this);
    }

    /**
     * Sends subjectId and channel with a loading dialog that closes on every response; a message
     * is shown only for an OK result whose subCode is "00" or "01".
     */
    public void reportShare(String subjectId, String snsChannel) {
        LoadingHelper.getInstance().show(this);
        Map params = new HashMap();
        params.put("subjectId", subjectId);
        params.put("snsChannel", snsChannel);
        ApiCallRequests.submitAk(UrlBuilder.buildParams(params.toString()), new ResponseCallback() {
            @Override
            public void callback(String tag, String responseString, NetResponse res) {
                LoadingHelper.getInstance().dismiss(InfoDetailActivity.this);
                ShareResponse r = new ShareResponse();
                r.resolveResponse(responseString);
                if (r.isOK() && ("00".equals(r.subCode)||"01".equals(r.subCode))) {
                    ResponseHandler.create(InfoDetailActivity.this, 1).showMessage(r.message);
                }
            }
        });
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }
    @Override
    public void onStartShare(Platform platform) {
        // For WeChat, compared without case, the share is reported before it is sent and
        // super.onStartShare is skipped; other platforms call super first and are not reported
        // here.
        if(Wechat.NAME.equalsIgnoreCase(platform.getName())){
            afterShareSuccess(platform);
            ShareUtil.getInstance().shareDirectly(platform, share);
        }else{
            super.onStartShare(platform);
            ShareUtil.getInstance().shareDirectly(platform, share);
        }
    }
}
