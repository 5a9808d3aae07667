package com.pingan.pavideo.jni;

/**
 * Stand-in for the video SDK's engine front (a device library that can't be had): device health
 * flags, and call status reports handed to the listener set on PAEngine.
 */
public class LDEngineDemo {
    public static boolean voiceHealthyFlag = true;
    public static boolean videoHealthyFlag = true;

    public static void outputAVCallStatus(int code, Object obj) {
        if (PAEngine.listener != null) {
            PAEngine.listener.outputAVCallStatus(code, obj);
        }
    }
}
