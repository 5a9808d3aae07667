package com.pingan.pavideo.main;

/**
 * Stand-in for the video SDK's call status listener (the video SDK can't be had).
 */
public interface IAVCallStatusListener {
    void outputAVCallStatus(int code, Object obj);
}
