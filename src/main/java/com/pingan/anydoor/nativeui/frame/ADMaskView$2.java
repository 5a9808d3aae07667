package com.pingan.anydoor.nativeui.frame;

import android.view.MotionEvent;
import android.view.View;

final class ADMaskView$2 implements View.OnTouchListener {
    private ADMaskView maskView;

    ADMaskView$2(ADMaskView view) {
        this.maskView = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Cancels whichever centerAnim is current at touch time.
        this.maskView.centerAnim.cancelSequence();
        // false leaves the touch unconsumed.
        return false;
    }
}
