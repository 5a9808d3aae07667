package com.pingan.paeauth;

/**
 * Mutable statics read by the consumer. TIPS_SHOW_GAP 5 sends a tip on the 5th, 10th, 15th failing
 * frame. A detection queue of size 1 makes the producer drop frames while one is waiting.
 */
class Config {
    /**
     * maximum capacity of the detection queue
     */
    public static int DETECTION_BLOCKING_DEQUE_MAX_SIZE = 1;
    /**
     * the maximum number of live detection cache queue
     */
    public static int LIVE_BLOCKING_DEQUE_MAX_SIZE = 3;
    /**
     * image quality detection step
     */
    public static int QUALITY_ANLYSE_GAP = 1;
    /**
     * the number of times the feature detection failed
     */
    public static int DETECTION_FAIL_COUNT = 8;
    /**
     * a warning tip is shown once every this many failed frames
     */
    public static int TIPS_SHOW_GAP = 5;
    /**
     * optimal image data number requirements
     */
    public static int BEST_IMAGE_COUNT_LIMIT = 1;
    /**
     * SDK time limit
     */
    public static int SDK_PASS_TIME_LIMIT = 11000;
    /**
     * sample detection time limit
     */
    public static int SAMPLE_PASS_TIME_LIMIT = 10000;
    /**
     * due time for head movement/mouth movement detection，unit: ms
     */
    public static int MOTION_PASS_TIME_LIMIT = 11000;
}
