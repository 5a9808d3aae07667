package com.pingan.anydoor.nativeui.msgcenter;

import android.view.View;

import com.garnonia.hyperion.core.hflog.HFLogger;

/**
 * Listens for layout changes on one child of the owner; position 0 marks the child whose height
 * becomes messageListHeight.
 */
final class MsgCenterView$1 implements View.OnLayoutChangeListener {
    private MsgCenterView owner;
    private int position;

    MsgCenterView$1(MsgCenterView msgCenterView, int i) {
        this.owner = msgCenterView;
        this.position = i;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int viewHeight = bottom - top;
        HFLogger.i("MsgCenterView", "OnLayoutChangeListener:" + viewHeight);
        // This adds on every layout change, so a view laid out twice is counted twice.
        this.owner.totalListHeight += viewHeight;
        if (this.position == 0) {
            // Later layouts of the same child overwrite this value.
            this.owner.messageListHeight = viewHeight;
        }
    }
}
