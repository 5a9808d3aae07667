/*
 * Base for quote request classes, holding their Context and an enabled flag that the two-argument
 * constructor sets. Its postEvent sends an event_ui_Ans QHTEvent carrying only a function id on
 * the default EventBus.
 */
package com.zalderel.quote.request;

import android.content.Context;

import com.zenvatix.lib.event.QHTEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseQuery {

    public Context context;

    public boolean enabled = true;
    private boolean initialized = true;

    public BaseQuery(Context ctx) {
        context = ctx;
    }

    public BaseQuery(Context ctx, boolean eventHasHandled) {
        this(ctx);
        this.enabled = eventHasHandled;
    }

    public static void postEvent(String funcId) {
        QHTEvent eventBo = new QHTEvent("event_ui_Ans");
        eventBo.setFuncId(funcId);
        EventBus.getDefault().post(eventBo);
    }

}
