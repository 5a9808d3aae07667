/*
 * Buffers Bundle messages that EventBus2 delivers and hands them to per-key page handlers only
 * when flush is called. register queues a handler under a channel and subscribes the hub to that
 * channel. Each delivered message becomes a RouteInfo in pendingCalls and sets pending. flush then
 * offers each call's extras to the handlers queued under the call's url, drops handlers that
 * return true, and empties the call list.
 */
package com.garrira.android.v2.base.component;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import service.garrira.common.EventBus2;
import service.garrira.common.PageHandler;
import service.garrira.common.RouteInfo;

public class ChannelHub implements EventBus2.Listener {
    public boolean pending = false;
    /**
     * Handler queues keyed by channel id; flush looks them up by each RouteInfo's url.
     */
    public Map<String, LinkedBlockingQueue<PageHandler>> queuesByKey = new HashMap<>();
    public LinkedBlockingQueue<RouteInfo> pendingCalls = new LinkedBlockingQueue<>();

    @Override
    public void channel(String channelId, EventBus2.EventType sticky, Object msg) {
        // The cast throws ClassCastException for any non-Bundle payload; a null payload passes
        // through.
        enqueue(channelId, sticky, (Bundle) msg);
    }

    public void flush() {
        if(pending) {
            Iterator<RouteInfo> it = pendingCalls.iterator();
            while(it.hasNext()) {
                RouteInfo routeInfo = it.next();
                LinkedBlockingQueue<PageHandler> pagesQueue = queuesByKey.get(routeInfo.url);
                if(pagesQueue != null && pagesQueue.size() > 0) {
                    Iterator<PageHandler> page = pagesQueue.iterator();
                    while (page.hasNext()) {
                        PageHandler handler = page.next();
                        try {
                            // A handler that returns true has consumed the message and leaves the
                            // queue; false keeps it for later messages, and an exception is
                            // printed and also keeps it.
                            if (handler.handleArguments(routeInfo.extras)) {
                                page.remove();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The call is dropped even when no handler was queued for its url, so such a
                // message is lost rather than kept for a later register.
                it.remove();
            }

            pending = false;
        }
    }

    public void register(String channelId, PageHandler listener) {
        LinkedBlockingQueue<PageHandler> pagesHandlerQueue = queuesByKey.get(channelId);
        if(pagesHandlerQueue == null) {
            pagesHandlerQueue = new LinkedBlockingQueue<>();
            queuesByKey.put(channelId, pagesHandlerQueue);
        }

        // Duplicates are judged by page name, not identity, so a second handler instance for the
        // same page is ignored.
        boolean hasExist = false;
        for(PageHandler handler : pagesHandlerQueue) {
            if(listener.getPageName().equals(handler.getPageName())) {
                hasExist = true;
            }
        }

        if(!hasExist) {
            pagesHandlerQueue.add(listener);
            EventBus2.getInstance().subscribe(channelId, this);
        }
    }

    /**
     * Removes the handlers from every queue, but leaves the channel subscriptions and any
     * now-empty queues in place.
     */
    public void unregister(List<PageHandler> handlers) {
        for(PageHandler pageHandler : handlers) {
            for(Map.Entry<String, LinkedBlockingQueue<PageHandler>> entry : queuesByKey.entrySet()) {
                LinkedBlockingQueue<PageHandler> handlerQueue = entry.getValue();
                if(handlerQueue.contains(pageHandler)) {
                    handlerQueue.remove(pageHandler);
                }
            }
        }
    }

    /**
     * Unsubscribes from every channel that has a queue, then drops all queues; pendingCalls and
     * pending are left as they are.
     */
    public void clear() {
        for(String channel : queuesByKey.keySet()) {
            EventBus2.getInstance().unsubscribe(channel, this);
        }
        queuesByKey.clear();
    }

    public void enqueue(String channelId, EventBus2.EventType sticky, Bundle msg) {
        // The sticky flag is ignored; delivery waits for the next flush.
        pending = true;
        RouteInfo routeInfo = new RouteInfo(channelId, msg);
        pendingCalls.add(routeInfo);

    }
}
