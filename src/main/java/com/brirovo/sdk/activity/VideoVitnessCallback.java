/*
 * Routes Handler messages into VideoVitness: what 1 checks status and volume, what 2 updates the
 * call timer. Returning false lets the Handler's own handleMessage run as well.
 */
package com.brirovo.sdk.activity;

import android.os.Handler;
import android.os.Message;

import com.bairuitech.util.BaseMethod;

class VideoVitnessCallback implements Handler.Callback {
    final VideoVitness outer;

    VideoVitnessCallback(VideoVitness outer) {
        this.outer = outer;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.outer.CheckVideoStatus();
                this.outer.updateVolume();
                break;
            case 2:
                // The post-increment shows the current count, then adds one.
                this.outer.mTxtTime.setText(BaseMethod.getTimeShowString(this.outer.videocallSeconds++));
        }
        return false;
    }
}
