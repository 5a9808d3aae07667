package cards;

import android.os.Message;

class CardRecoActivity$4 implements Runnable {
    final CardRecoActivity activity;

    CardRecoActivity$4(CardRecoActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends message 1001 so the work runs on mHandler's thread, not this one.
     */
    public void run() {
        Message msg = this.activity.mHandler.obtainMessage(1001);
        msg.sendToTarget();
    }
}
