/*
 * Plain holder for one detection result, filled field by field through setters with no checks;
 * only the YUV bytes, box width and height, brightness and motion blur have getters, so the other
 * values are stored but not read back through this class.
 */
package com.pingan.paeauth.bean;

/**
 * Result frame of the liveness detection: the best frame's YUV data, face box and quality values.
 */
public class PALivenessDetectionFrame {
    /**
     * Kept as the array given to setYuvData, not copied.
     */
    private byte[] yuvData;
    private int rect_x;
    private int rect_y;
    private int rect_width;
    private int rect_height;
    /**
     * Every field starts at 0, or null for yuvData, until its setter runs.
     */
    private float brightness;
    private float eye_hwratio;
    private float motionblurness;
    /**
     * Head pose values are stored as received; no range is enforced.
     */
    private float yaw;
    private float pitch;
    private float rotate;
    private float mouth_motion;
    /**
     * Held as an int, unlike the float quality values above.
     */
    private int head_motion;

    public byte[] getYuvData() {
        return yuvData;
    }

    public void setYuvData(byte[] yuvData) {
        this.yuvData = yuvData;
    }

    public void setRect_x(int rect_x) {
        this.rect_x = rect_x;
    }

    public void setRect_y(int rect_y) {
        this.rect_y = rect_y;
    }

    public int getRect_width() {
        return rect_width;
    }

    public void setRect_width(int rect_width) {
        this.rect_width = rect_width;
    }

    public int getRect_height() {
        return rect_height;
    }

    public void setRect_height(int rect_height) {
        this.rect_height = rect_height;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setEye_hwratio(float eye_hwratio) {
        this.eye_hwratio = eye_hwratio;
    }

    public float getMotionblurness() {
        return motionblurness;
    }

    public void setMotionblurness(float motionblurness) {
        this.motionblurness = motionblurness;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setMouth_motion(float mouth_motion) {
        this.mouth_motion = mouth_motion;
    }

    public void setHead_motion(int head_motion) {
        this.head_motion = head_motion;
    }
}
