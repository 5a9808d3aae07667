package com.pingan.anydoor.nativeui.frame;

import android.view.MotionEvent;
import android.view.View;

final class ADMaskView$3 implements View.OnTouchListener {
    private ADMaskView maskView;

    ADMaskView$3(ADMaskView view) {
        this.maskView = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Cancels the ball animation and drops its reference.
        this.maskView.stopBallAnim();
        // false leaves the touch unconsumed.
        return false;
    }
}
