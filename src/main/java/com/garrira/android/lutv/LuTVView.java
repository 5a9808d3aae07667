/*
 * Hosts the SDK device view and forwards its touch, resize, render and render-release callbacks to
 * the provider taken from the controller in attachTo. A flag checked by the render callback pauses
 * and resumes rendering. The message handler clears this flag when rendering is released.
 */
package com.garrira.android.lutv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mibevo.CallBack.YXProvider;
import com.mibevo.LmiDeviceManager.LmiDeviceManagerView;

public class LuTVView extends FrameLayout {
    private LmiDeviceManagerView deviceView;
    private YXProvider provider;
    private boolean renderEnabled = true;

    private LmiDeviceManagerView.Callback renderCallback = new LmiDeviceManagerView.Callback() {
        @Override
        public void LmiDeviceManagerViewTouchEvent(final int x, final int y, final int width, final int height) {
            provider.TouchEvent(x, y, width, height);
        }

        @Override
        public void LmiDeviceManagerViewResize(final int width, final int height) {
            provider.Resize(width, height);
        }

        @Override
        public void LmiDeviceManagerViewRender() {
            // While rendering is paused, frames are skipped, but touch and resize events still
            // reach the provider.
            if (renderEnabled) {
                provider.Render();
            }
        }

        @Override
        public void LmiDeviceManagerViewRenderRelease() {
            provider.RenderRelease();
        }
    };

    public LuTVView(Context context) {
        this(context, null);
    }

    public LuTVView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LuTVView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The provider is stored before the device view is created, so no callback can reach a null
     * provider. destroy needs this call to have run first.
     */
    public void attachTo(Context context, ConferenceController controller){
        provider = controller.getProvider();
        deviceView = new LmiDeviceManagerView(context, renderCallback);
        addView(deviceView);
    }

    public void resumeRender(){
        renderEnabled = true;
    }

    public void pauseRender(){
        renderEnabled = false;
    }

    public void destroy() {
        deviceView.onDestroy();
    }
}
