/*
 * Receives call-failure and participants-ready events from the conference message handler.
 */
package com.garrira.android.lutv;

public interface CallStateListener {
    void onCallFailed();
    void onParticipantsReady();
}
