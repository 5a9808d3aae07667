/*
 * Extends the web view so that each change in scroll position passes the new vertical offset to at
 * most one listener.
 */
package com.pingan.anydoor.hybrid.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garnonia.hyperion.core.hfhybird.HFWebView;

/**
 * WebView that reports vertical scroll changes to a listener.
 */
public class RYMManifestWebView extends HFWebView {

    public interface ScrollListener {
        public void onScrolled(int y);
    }

    /**
     * The public field and the setter both assign this listener. Setting it to null stops the
     * callbacks.
     */
    public ScrollListener mScrollInterface;

    public RYMManifestWebView(Context context) {
        super(context);
    }

    public RYMManifestWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is forwarded, and horizontal scrolling is not reported.
        if (mScrollInterface != null)
            mScrollInterface.onScrolled(t);
    }

    public void setOnCustomScroolChangeListener(ScrollListener l) {
        mScrollInterface = l;
    }
}
