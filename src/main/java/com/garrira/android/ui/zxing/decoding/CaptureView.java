/*
 * Implemented by the scan screen; the handler calls drawViewfinder once when created, and
 * handleDecode with the read code.
 */
package com.garrira.android.ui.zxing.decoding;

import android.os.Handler;

import com.garrira.android.ui.zxing.view.ViewfinderView;
import com.google.zxing.Result;

/** The screen a scan reports to. */
public interface CaptureView {
    void handleDecode(Result result);

    ViewfinderView getViewfinderView();

    Handler getHandler();

    void drawViewfinder();
}
