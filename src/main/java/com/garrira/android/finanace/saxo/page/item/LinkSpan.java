/*
 * Makes a piece of text clickable so it opens a URL under a title. A click is first offered to an
 * optional listener, which is held weakly. The span navigates itself only when no listener is set,
 * the listener has been collected, or it returns false. The link is drawn in a fixed color with no
 * underline.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.ref.WeakReference;

public class LinkSpan extends ClickableSpan {

    private String title;
    private String url;
    private WeakReference<OnSpanClickListener> adapterRef;

    public LinkSpan(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        NBSEventTraceEngine.onClickEventEnter(widget, this);
        // If the listener is missing or returns false, the span clears the view's pressed state
        // and opens the URL. The activity used is resolved from the widget, with the top activity
        // as the fallback.
        boolean handled = adapterRef == null || adapterRef.get() == null ? false : adapterRef
                .get().onSpanClick(widget, LinkSpan.this);
        if (!handled) {
            widget.setPressed(false);
            NavigationFacade.forwardToProtocolsWithUrl(
                    ViewUtils.resolveActivity(widget, GlobalApp.topActivity), this.title, url);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color comes from the top activity's resources, so this assumes one is set whenever
        // the text is drawn.
        ds.setColor(GlobalApp.topActivity.getResources().getColor(
                R.color.color_weak_3));
        ds.setUnderlineText(false);
    }

    /**
     * Passing null leaves any earlier listener in place. The span is returned so calls can be
     * chained.
     */
    public LinkSpan setAdapter(OnSpanClickListener adapter) {
        if (adapter != null) {
            adapterRef = new WeakReference<LinkSpan.OnSpanClickListener>(adapter);
        }
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    public interface OnSpanClickListener {
        boolean onSpanClick(View widget, LinkSpan item);
    }
}
