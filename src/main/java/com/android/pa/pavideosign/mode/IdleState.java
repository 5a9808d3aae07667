/*
 * The starting state before any step: enter and exit do nothing, and every message is left to the
 * base class.
 */
package com.android.pa.pavideosign.mode;

import android.os.Message;

/**
 * Description：初始状态：未开始状态
 */

public class IdleState extends VideoState {

    public IdleState(VideoStateMachine machine) {
        super(machine);

    }


    public void enter() {
    }


    public void exit() {
    }

    @Override
    public boolean handleMessage(Message msg) {

        return super.handleMessage(msg);
    }


}
