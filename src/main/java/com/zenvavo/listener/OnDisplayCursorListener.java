package com.zenvavo.listener;

import com.zenvavo.common.ChartCursor;

/**
 * Told when a slide or a pinch changes the window of data that a chart shows.
 */
public interface OnDisplayCursorListener {

    void onCursorChanged(ChartCursor cursor, int displayFrom, int displayNumber);
}
