package com.mibevo.LmiDeviceManager;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * The surface the video client renders into. The native renderer is not rebuilt: this view
 * reports its size, touches and draws to the callback, which hands them to the client.
 */
public class LmiDeviceManagerView extends View {

    /** What the view reports to the video client. */
    public interface Callback {
        void LmiDeviceManagerViewTouchEvent(int x, int y, int width, int height);

        void LmiDeviceManagerViewResize(int width, int height);

        void LmiDeviceManagerViewRender();

        void LmiDeviceManagerViewRenderRelease();
    }

    private final Callback callback;

    public LmiDeviceManagerView(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        callback.LmiDeviceManagerViewResize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        callback.LmiDeviceManagerViewTouchEvent((int) event.getX(), (int) event.getY(), getWidth(), getHeight());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        callback.LmiDeviceManagerViewRender();
    }

    public void onDestroy() {
        callback.LmiDeviceManagerViewRenderRelease();
    }
}
