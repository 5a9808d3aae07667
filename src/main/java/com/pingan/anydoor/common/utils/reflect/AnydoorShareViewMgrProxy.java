package com.pingan.anydoor.common.utils.reflect;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.hybrid.view.title.PASharePopupWindow;

/**
 * The share button a plugin page gets once its H5 hands over share data: a small button at the
 * page's lower right that opens the share popup. Back first takes the button away.
 */
public final class AnydoorShareViewMgrProxy {

    private ImageView shareView;
    private Activity activity;
    private Bundle shareData;

    public void addShareView(Activity activity, ViewGroup container) {
        if (shareView != null || container == null) {
            return;
        }
        this.activity = activity;
        shareView = new ImageView(activity);
        shareView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_share_wx_selector));
        int size = CommonTools.dp2px(activity, 48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM);
        shareView.setVisibility(View.GONE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PASharePopupWindow popup = new PASharePopupWindow(AnydoorShareViewMgrProxy.this.activity);
                popup.setPASharePopWindowListener(new PASharePopupWindow.PopWindowListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh and personal info stay with the title's menu.
                    }

                    @Override
                    public void onMyInfo() {
                    }

                    @Override
                    public void trackEvent(String category, String action) {
                        TalkingDataTracker.setTalkingData(category, action, null);
                    }
                });
                popup.updateShareEntity(shareData);
                popup.finalShow();
                popup.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
            }
        });
        container.addView(shareView, params);
    }

    /** Share data from the page: the button shows while there is some. */
    public void updateShareEntity(Bundle bundle) {
        shareData = bundle;
        if (shareView != null) {
            shareView.setVisibility(bundle == null || bundle.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void updatePluginUid(String pluginUid) {
        if (shareView != null) {
            shareView.setContentDescription(pluginUid);
        }
    }

    /** True when the button was showing and is now taken away. */
    public boolean withdrawShareView() {
        if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void release() {
        if (shareView != null && shareView.getParent() instanceof ViewGroup) {
            ((ViewGroup) shareView.getParent()).removeView(shareView);
        }
        shareView = null;
        activity = null;
    }
}
