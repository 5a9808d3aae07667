package com.garrira.android.common.activity;

import service.garrira.common.PageHandler;

/**
 * A page that takes channel handlers: they run when a message arrives on the channel and the page
 * comes back to the front.
 */
public interface IControllerCallback {
    void registerChannel(String channel, PageHandler handler);
}
