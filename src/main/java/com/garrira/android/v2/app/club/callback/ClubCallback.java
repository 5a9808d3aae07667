package com.garrira.android.v2.app.club.callback;

/**
 * Told how the club's checks (app upgrade, club state) ended; a caller overrides the steps it
 * goes on from.
 */
public abstract class ClubCallback {

    /** The club pages can be opened. */
    public void onReady() {
    }

    /** A club check has finished. */
    public void onCallback() {
    }

    /** An upgrade the club needed has been offered to the user. */
    public void onUpgradeHandled() {
    }

    /** The app version passed the club's upgrade check. */
    public void onCheckPassed() {
    }
}
