/*
 * Inflates its own layout into the base bar, then switches between the refresh button and a
 * spinner. startRefresh hides the button and shows the spinner, stopRefresh does the reverse, and
 * the refreshing flag lets the page ask whether a reload is under way before ending it.
 */
package com.brirovo.sdk.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brirovo.sdk.R;

/**
 * Title bar of the account-opening page: back button, title, and a refresh button that turns into
 * a spinner while the page reloads.
 */
public class RefreshTitleBar extends BaseTitleBar {

    private ImageButton refreshButton;
    private ProgressBar refreshProgress;
    private boolean refreshing;

    public RefreshTitleBar(Context context) {
        this(context, null);
    }

    public RefreshTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate with this bar as root adds the layout's views to the bar, so the findViewById
        // calls below can find the button and spinner.
        inflate(context, R.layout.kwlopen_title_bar_refresh, this);
        initBaseView(context, attrs);
        refreshButton = (ImageButton) findViewById(R.id.brirovo_demo_titlebar_ibtn_right_more);
        refreshProgress = (ProgressBar) findViewById(R.id.pb_title_refresh);
    }

    public void setRightImg(int resId) {
        refreshButton.setImageResource(resId);
    }

    public void setRefreshLis(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefresh() {
        refreshing = true;
        // INVISIBLE rather than GONE keeps the button's space in the layout while the spinner
        // shows.
        refreshButton.setVisibility(View.INVISIBLE);
        refreshProgress.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        refreshing = false;
        // The spinner is GONE afterwards, so it takes no room once the button is back.
        refreshProgress.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
    }
}
