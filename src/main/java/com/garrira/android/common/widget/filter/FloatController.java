/*
 * Base for a float panel controller that owns one FloatMaskFrame, passed in or created by attach,
 * and registers itself as that frame's mask state listener. On show it asks the subclass for a
 * FloatProvider, retrying on each show until one is returned, then binds the data with the
 * builder. When the mask reaches state 5 or 7 the frame is set to GONE.
 */
package com.garrira.android.common.widget.filter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.MaskFrame;

public abstract class FloatController<T, L extends FloatBuilder> implements MaskFrame.MaskStateListener {

    protected FloatMaskFrame<T, L> floatFrame = null;
    /**
     * Stays true until createProvider returns non-null, so the provider is set on the frame once.
     */
    protected boolean providerPending = true;

    public FloatController(FloatMaskFrame<T, L> frame) {
        floatFrame = frame;
        if(floatFrame != null) {
            bindFrame(floatFrame);
        }
    }

    /**
     * Does nothing if a frame exists or the parent is not a FrameLayout or RelativeLayout; then
     * floatFrame stays null and show, hide and the getters do nothing or return null or false.
     */
    public void attach(ViewGroup parent) {
        if(floatFrame == null && parent != null) {
            ViewGroup.MarginLayoutParams params = null;
            if(parent instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }else if(parent instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            if(params != null) {
                floatFrame = new FloatMaskFrame<>(parent.getContext());
                parent.addView(floatFrame, params);
                bindFrame(floatFrame);
            }
        }
    }

    protected void bindFrame(FloatMaskFrame<T, L> frame){
        floatFrame.setMaskVisibleListener(this);
    }

    @Override
    public void onStateChanged(MaskFrame maskframe, int last, int current, boolean isMoving) {
        // hide the frame once the mask reaches one of its gone states
        if(current == 5 || current == 7){
            ViewUtils.setVisibilityIfChanged(maskframe, View.GONE);
        }
    }

    public void hide() {
        if(floatFrame != null && floatFrame.isMaskVisible()) {
            floatFrame.refresh();
        }
    }

    public void show(T data, L builder) {
        if(providerPending && floatFrame != null) {
            FloatProvider<T> provider = createProvider();
            providerPending = (provider == null);
            if(!providerPending) {
                floatFrame.setFloatProvider(provider);
            }
        }
        if(floatFrame != null) {
            floatFrame.bindFloat(data, builder);
        }
    }

    public boolean isShowing() {
        return floatFrame == null ? false : floatFrame.isMaskVisible();
    }

    public View getFloatContent() {
        return floatFrame == null ? null : floatFrame.getFloatContent();
    }

    public FloatMaskFrame<T, L> getFrame() {
        return floatFrame;
    }

    /** The state the float panel shows now: its data. */
    public T getCurrentState() {
        return getFloatData();
    }

    public T getFloatData() {
        return floatFrame == null ? null : floatFrame.getFloatData();
    }

    /**
     * Called from show while no provider is set; returning null makes the next show ask again.
     */
    protected abstract FloatProvider<T> createProvider();
}
