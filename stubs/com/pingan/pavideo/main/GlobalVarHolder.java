package com.pingan.pavideo.main;

/**
 * Stand-in for the video SDK's shared call settings (the video SDK can't be had).
 */
public class GlobalVarHolder {
    /** Volume ratio below which the volume warning is sent. */
    public static double volumeRange = 0.2;
    public static String callTo;
    public static String account;
    public static String SBCIP;
    public static String SBCPort;
}
