/*
 * The cleanup state. On entry it releases the video through the machine, stops the connecting
 * sound and hides the progress indicator; it handles no messages of its own.
 */
package com.android.pa.pavideosign.mode;

import com.android.pa.pavideosign.util.MediaUtils;

/**
 * Description：释放视频资源，停止提示音，关闭进度框
 */

public class RecyclerState extends VideoState {

    public RecyclerState(VideoStateMachine machine) {
        super(machine);

    }
    @Override
    public void enter() {
        mMachine.releaseVideo();
        MediaUtils.getMediaUtil().stopMedia();
        mMachine.dissmissProgress();
    }


    public void exit() {
    }
}
