package com.pingan.paeauth;

/**
 * reset hands this same object to the consumer, so setter calls made later change a running
 * detection.
 */
public class DetectorParams {
    /**
     * step time limit of the liveness detection
     */
    private int stepTimeLimit = 1000;
    /**
     * the path for face detection model
     */
    private String modelPath = null;
    /**
     * dynamic verification mode
     */
    private int activeRandomMode = 0;

    public int getPALivenessDetectorActiveRandomMode() {
        return activeRandomMode;
    }

    public String getPALivenessDetectorModelPath() {
        return modelPath;
    }

    public int getPALivenessDetectorStepTimeLimit() {
        return stepTimeLimit;
    }

    /**
     * 设置验证方式
     *
     * @param activeRandomMode 0：眨眼动作活体，默认方式；1：张嘴动作活体；2：随机张嘴或摇头动作活体
     */
    public void setPALivenessDetectorActiveRandomMode(int activeRandomMode) {
        // The consumer treats 0 as blink only, 1 as blink then mouth, and 2 as blink then mouth or
        // head at random. Any other value keeps it in the blink stage.
        this.activeRandomMode = activeRandomMode;
    }

    /**
     * 设置模型文件路径
     *
     * @param modelPath 模型文件存放路径
     */
    public void setPALivenessDetectorModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    /**
     * 设置活体动作超时时间
     *
     * @param stepTimeLimit 活体动作超时时间
     */
    public void setPALivenessDetectorStepTimeLimit(int stepTimeLimit) {
        this.stepTimeLimit = stepTimeLimit;
    }
}
