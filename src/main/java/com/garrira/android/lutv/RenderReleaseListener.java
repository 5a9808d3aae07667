/*
 * Told after the message handler has released rendering and paused the view.
 */
package com.garrira.android.lutv;

public interface RenderReleaseListener {
    void onRenderRelease();
}
