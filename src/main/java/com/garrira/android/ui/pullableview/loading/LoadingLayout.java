/*
 * Builds its views in code in the constructor: a padded, centred row holding a RelativeLayout,
 * where the image and the progress bar sit centred on top of each other, followed by the label.
 * The base class's state calls land in the overrides here. These rotate the image with the pull,
 * swap it for the progress bar while refreshing and set the label by state and edge. onReset
 * restores the starting look and also runs at the end of the constructor; the layout's height is
 * the trigger distance that the pull view reads through getContentSize.
 */
package com.garrira.android.ui.pullableview.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase.PullFrom;
import com.garrira.android.ui.pullableview.PullToRefreshBase.ScrollDirection;

/**
 * The loading layout of the pull-to-refresh views: in a row, an indicator that turns with the pull
 * (a spinner takes its place while refreshing) and a label for the state, styled from the
 * PullToRefresh attributes when given. Hosts resize the three views through their public fields,
 * which they know under two sets of names.
 */
public class LoadingLayout extends com.garrira.android.ui.pullableview.layout.LoadingLayout {

    /** In a RelativeLayout. */
    public final ImageView mHeaderImage;
    /** In the same RelativeLayout as the image. */
    public final ProgressBar mHeaderProgress;
    /** In the LinearLayout row. */
    public final TextView mHeaderText;
    /**
     * These are the same three objects as the fields above, assigned in the same statements.
     */
    public final ImageView headerIcon;
    public final ProgressBar headerLargeIcon;
    public final TextView headerContent;

    public LoadingLayout(Context context, PullFrom mode, ScrollDirection scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // 16dp on every side, for example 48px at density 3.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        RelativeLayout indicator = new RelativeLayout(context);
        headerIcon = mHeaderImage = new ImageView(context);
        headerLargeIcon = mHeaderProgress = new ProgressBar(context);
        // Hidden with GONE until onRefreshing shows it.
        mHeaderProgress.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        indicator.addView(mHeaderImage, lp);
        indicator.addView(mHeaderProgress, new RelativeLayout.LayoutParams(lp));
        headerContent = mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        row.addView(indicator);
        row.addView(mHeaderText);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Drawable drawable = null;
        // attrs is null when a container passes none, as PullableViewContainer.attach does, and
        // then only the default drawable applies.
        if (attrs != null) {
            drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
                setBackgroundDrawable(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
            }
            if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
                mHeaderText.setTextColor(attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor));
            }
        }
        // Falls back to the default resource when the attribute is unset or attrs is null.
        setLoadingDrawable(drawable != null ? drawable : getResources().getDrawable(getDefaultDrawableResId()));
        // Sets the starting look: an upright, visible image, a hidden spinner and the pull label
        // for this edge.
        onReset();
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.ptr_loading_indicator;
    }

    @Override
    protected void setLoadingDrawable(Drawable imageDrawable) {
        mHeaderImage.setImageDrawable(imageDrawable);
    }

    @Override
    protected void onPull(float scaleOfLayout) {
        // The rotation follows the pull up to the trigger and then stays at 180 degrees: a scale
        // of 0.5 gives 90, and 1.11 gives 180.
        mHeaderImage.setRotation(Math.min(1f, scaleOfLayout) * 180f);
    }

    @Override
    protected void onPullToRefresh() {
        // Only a footer made for PULL_FROM_END shows the pull-up label; every other mode shows the
        // pull-down label.
        mHeaderText.setText(mMode == PullFrom.PULL_FROM_END ? R.string.ptr_pull_up_label : R.string.ptr_pull_down_label);
    }

    @Override
    protected void onRefreshing() {
        // INVISIBLE keeps the image's space in the indicator, so the row does not change size when
        // the spinner appears.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.ptr_refreshing_label);
    }

    @Override
    protected void onReleaseToRefresh() {
        mHeaderText.setText(R.string.ptr_release_label);
    }

    @Override
    protected void onReset() {
        mHeaderImage.setRotation(0f);
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.GONE);
        onPullToRefresh();
    }

    @Override
    public int getContentSize() {
        // This is 0 before the first layout, which makes PullToRefreshBase fall back to its 60dp
        // trigger. An INVISIBLE layout is still laid out, so its height does get measured.
        return getHeight();
    }
}
