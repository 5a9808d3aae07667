package com.pingan.paeauth.algorithm;

/**
 * Stand-in for the face detection and tracking algorithm of the liveness SDK (a native library
 * that can't be had). It finds no face: every detect and track call answers status 0, so the
 * detector reports NO_FACE until its countdown times out. Brightness is the real mean of the box.
 */
public class CallFaceDetect {

    /**
     * Loads the models from the given folder; 0 means success.
     */
    public int init(String modelPath) {
        return modelPath == null ? -1 : 0;
    }

    public void initial_Global() {
    }

    /**
     * Status, x, y and two size values; status 0 means no face.
     */
    public int[] LMS_GetFaceRect(float[] gray, int width, int height) {
        return new int[5];
    }

    public int[] LMS_TrackFaceRect(float[] gray, int width, int height) {
        return new int[5];
    }

    /**
     * Mean gray value of the box x, y, w, h; rows are width values long.
     */
    public float Brightness(float[] gray, int width, int height, int x, int y, int w, int h) {
        float sum = 0;
        int count = 0;
        for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
            for (int col = Math.max(0, x); col < Math.min(width, x + w); col++) {
                sum += gray[row * width + col];
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    public float getMotionBlurness(float[] gray, int width, int height, int x, int y, int w, int h) {
        return 0f;
    }

    public int EyesActiveDetector(float threshold, float[] result) {
        result[0] = 0f;
        return 0;
    }

    public int MouthActiveDetector(float threshold, float[] opening) {
        return 0;
    }

    public int HeadActiveDetector(float yaw, float roll, float pitch) {
        return -1;
    }

    /**
     * Status, yaw, pitch and roll (scaled by 100); status -1 means no pose without a face.
     */
    public int[] Get_Pose_Detect(float[] dataOut) {
        return new int[]{-1, 0, 0, 0};
    }

    public int VelocityEstimate(int x, int y, int w, int h, float a, float b, float c, float d,
                                int limit, float e) {
        return 0;
    }

    public int NoncontinuityAttack(int trackStatus) {
        return 0;
    }
}
