/*
 * Builds the expandable footer of the pull-up list. It is an inflated layout holding an arrow, a
 * spinner and a hint text, placed in a bottom-gravity container whose content height starts at
 * zero and is set directly as the finger drags. setState switches between three states (0 idle, 1
 * ready to release, 2 loading), swapping arrow and spinner, rotating the arrow and changing the
 * hint string. The list reads the height back through getFooterHeight to decide when to load and
 * how far to scroll back.
 */
package com.pingan.anydoor.nativeui.msgcenter.xlistview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;

public final class XListFooterView extends LinearLayout {

    /**
     * The states are plain ints 0, 1 and 2, and setState's switch uses the same literal values, so
     * the two must stay in step.
     */
    private static int STATE_NORMAL = 0;
    private static int STATE_READY = 1;
    private static int STATE_REFRESHING = 2;

    private LinearLayout contentView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintTextView;
    private int mState = STATE_NORMAL;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    /**
     * Milliseconds for each arrow flip, up or down.
     */
    private static final int ROTATE_DURATION = 180;

    public XListFooterView(Context context) {
        super(context);
        initView(context);
    }

    private XListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Zero height keeps the footer collapsed until setFooterHeight grows it.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // The context is cast to Activity, so this view must be created with an Activity context;
        // if the inflated layout is null the child lookups below are skipped and setState later
        // does nothing.
        contentView = (LinearLayout)JarResources.inflate((Activity)context, R.layout.xlistview_footer, null);
        if (null != contentView) {
            arrowImage = (ImageView) contentView.findViewById(R.id.xlistview_footer_arrow);
            // Arrow and spinner get the same 30dp left margin so the spinner takes the arrow's
            // place when they swap.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowImage
                    .getLayoutParams();
            params.leftMargin = CommonTools.dp2px(getContext(), 30.0F);
            arrowImage.setLayoutParams(params);

            hintTextView = (TextView) contentView.findViewById(R.id.xlistview_footer_hint_textview);
            progressBar = (ProgressBar) contentView.findViewById(R.id.xlistview_footer_progressbar);
            RelativeLayout.LayoutParams paramsProcess = (RelativeLayout.LayoutParams)progressBar
                    .getLayoutParams();
            paramsProcess.leftMargin = CommonTools.dp2px(getContext(), 30.0F);
            progressBar.setLayoutParams(paramsProcess);
        }
        addView(contentView, lp);
        // Bottom gravity keeps the content pinned to the bottom edge while its height changes.
        setGravity(Gravity.BOTTOM);

        // Rotation pivots on the arrow's center; fillAfter holds the end angle, -180 after
        // flipping up and 0 after flipping back down.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(ROTATE_DURATION);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(ROTATE_DURATION);
        rotateDownAnimation.setFillAfter(true);
    }

    /**
     * Negative heights clamp to zero; the list passes current height plus a drag delta, so a
     * height of 20 with a delta of -35 would otherwise give -15.
     */
    public void setFooterHeight(int footerHeight) {
        if (footerHeight < 0) {
            footerHeight = 0;
        }
        if (null != contentView) {
            LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
            layoutParams.height = footerHeight;
            contentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the laid-out height, so a value just set is seen only after the next layout pass; 0
     * if inflation failed.
     */
    public int getFooterHeight() {
        if (contentView != null) {
            return contentView.getHeight();
        }
        return 0;
    }

    /**
     * A repeat of the current state is ignored, as is any call while views or resources are
     * missing; then mState is not updated, so the next call compares against the older state.
     */
    public void setState(int state) {
        HFLogger.i("state---"+state+"mState==="+mState);
        if (state == mState) {
            return ;}
        if (arrowImage == null || progressBar == null || hintTextView == null
            || JarResources.getResources() == null) {
            return;
        }
        // Only loading shows the spinner; both other states show the arrow.
        if (state == STATE_REFRESHING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case 0:
                // Ready to idle flips the arrow back down; loading to idle clears any leftover
                // rotation so the arrow shows unrotated.
                if (mState == STATE_READY) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (mState == STATE_REFRESHING) {
                    arrowImage.clearAnimation();
                }
                hintTextView.setText(JarResources.getResources().getString(
                        R.string.rym_pull_to_refresh_pull_label));
                break;
            case 1:
                // Entering ready clears any earlier animation and flips the arrow up.
                if (mState != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintTextView.setText(JarResources.getResources().getString(
                            R.string.rym_pull_to_refresh_release_label));
                }
                break;
            case 2:
                hintTextView.setText(JarResources.getResources().getString(
                        R.string.rym_pull_to_refresh_refreshing_label));
                break;
            default:
        }
        // Recorded last so the branches above can compare the new state with the previous one.
        mState = state;
    }
}
