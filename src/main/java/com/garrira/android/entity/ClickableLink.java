package com.garrira.android.entity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrira.android.component.navigation.RouteFacade;

/**
 * A link span over an agreement title: a click opens the page at url with that title as a
 * protocol page.
 */
public class ClickableLink extends ClickableSpan {

    private final String title;
    private final String url;

    public ClickableLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            RouteFacade.openProtocol((Activity) context, title, url, false);
        }
    }
}
