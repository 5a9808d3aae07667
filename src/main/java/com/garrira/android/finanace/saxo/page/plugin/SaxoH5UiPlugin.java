/*
 * Extends the default third-party H5 page UI by laying a white loading frame with an icon and a
 * message over the web view's parent. After a delay posted to the UI thread, it checks the frame
 * and then either shows progress or sets a flag. Flag 2 is read only at that delayed run, so its
 * state at that moment picks the branch. A close button is added to the title view whether or not
 * a web view exists.
 */
package com.garrira.android.finanace.saxo.page.plugin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;

public class SaxoH5UiPlugin extends DefaultThirdH5UiPlugin {

    public SaxoH5UiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);

        mFlag.addFlag(4);
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View uiPresentation = super.onCreateView(contentView, inflater, container, savedInstanceState);

        if (mWebView != null) {
            // Flag 1 is cleared before the frame goes up and is set again only by the delayed
            // run's else branch.
            mFlag.clearFlag(1);
            // cover the web view with a loading frame while the page starts
            EmbedFrameBuilder.of(1).
                    addFlag(EmbedFrameBuilder.flagTwo).
                    setViewProvider(new EmbedDynamicFrame.ViewFactory() {
                        @Override
                        public View getView(LayoutInflater inflater, View parent,
                                            View.OnClickListener listener,
                                            EmbedFrameBuilder frameOperator) {
                            // Inflated without a root; the builder places the returned view into
                            // the web view's parent.
                            View frameViews = inflater.inflate(R.layout.embed_stock_enter_loading, null);

                            ImageView ivIcon = (ImageView) frameViews.findViewById(R.id.iv_icon);
                            TextView tvMsg = (TextView) frameViews.findViewById(R.id.tv_msg);
                            View layContent = frameViews.findViewById(R.id.lay_content);

                            // The centring, zero top margin and 50 dp bottom padding apply only
                            // when lay_content sits in a FrameLayout; otherwise the layout file's
                            // placement is kept.
                            if (layContent.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layContent.getLayoutParams();
                                params.gravity = Gravity.CENTER;
                                params.topMargin = 0;

                                layContent.setPadding(0, 0, 0, DensityUtil.dip2px(50.0F));
                            }

                            ivIcon.setImageResource(R.drawable.icon_saxo);
                            tvMsg.setText("即将进入海外账户理财专区…");
                            frameViews.setBackgroundColor(Color.WHITE);
                            return frameViews;
                        }
                    }).into((View) mWebView.getParent());

            // This runs later rather than now, and by then the fragment may be detached or the web
            // view gone, hence the guards before touching either.
            GlobalApp.getApp().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getTaskVC() != null && getTaskVC().getActivity() != null
                            && mWebView != null) {
                        EmbedFrameBuilder.hasFrameFlag((View) mWebView.getParent(), 150);

                        // With flag 2 set, flag 3 is added and the progress view is shown; without
                        // it, flag 1 is restored instead.
                        if (mFlag.hasFlag(2)) {
                            mFlag.addFlag(3);
                            showProgress(true, null);
                        } else {
                            mFlag.addFlag(1);
                        }
                    }
                }
            }, 900L);
        }

        // Independent of the web view branch, so a title view gets its close button even when no
        // web view exists.
        if (mTitleView != null) {
            ViewUtils.addCloseButton(mTitleView, true);
        }
        return uiPresentation;
    }
}
