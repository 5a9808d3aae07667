package com.pingan.paeauth;

import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.pingan.paeauth.bean.ImageData;
import com.pingan.paeauth.config.PaeauthVersion;

import java.util.Timer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 活体检测算法核心
 *
 */
public final class PALivenessDetector {

    /**
     * model initialization status
     */
    private static Boolean modelInitialized = false;
    /**
     * singleton instance
     */
    private static PALivenessDetector instance = null;
    /**
     * queue of frames waiting for detection
     */
    private BlockingDeque detectionImageStack = null;
    /**
     * setting the project parameters
     */
    private DetectorParams params = null;
    /**
     * consumer thread that takes the frames from the queue
     */
    private DetectionConsumer detectionConsumer = null;
    /**
     * 人脸追踪算法
     */
    private CallFaceDetect faceDetector = null;
    /**
     * countdown of the detection timer
     * unit: S
     */
    int outTime;
    /**
     * Whether to establish a sampling basis
     */
    boolean baselineReady = false;
    /**
     * frame count
     */
    private long frameCount = 0;
    /**
     * whether to complete the detection
     */
    boolean detectionFinished = false;
    /**
     * whether to open detection top down
     */
    boolean upsideDown = false;
    /**
     * whether to display left/right/top/bottom position warnings
     */
    boolean showLTRBWarn = false;
    /**
     * timer
     */
    Timer timer = null;

    /**
     * Private; instances come only from getInstance.
     */
    private PALivenessDetector(DetectorParams params) {
        this.params = params;
    }

    /**
     * Locks the detector, so it waits while the producer is inside detectWithImage, init or
     * release.
     */
    synchronized final int[] detectFaceRect(CallFaceDetect cfd, float[] gray,
                                            int width, int height) {

        return cfd.LMS_GetFaceRect(gray, width, height);
    }

    /**
     * get the static singleton method
     *
     * @param params Configure the parameters of the project
     */
    public synchronized static PALivenessDetector getInstance(DetectorParams params) {
        PALivenessDetector pld;
        // An existing instance is reused with the new params; a consumer already started keeps the
        // params it got in reset.
        if (instance != null) {
            instance.params = params;
            pld = instance;
            return pld;
        } else {
            pld = new PALivenessDetector(params);
            instance = pld;
            return pld;
        }
    }

    /**
     * get detect version
     **/
    public final static String getVersion() {
        return PaeauthVersion.getVersion();
    }

    /**
     * using single frame YUV Data to detect live body
     *
     * @param yuvByte YUV Data
     * @param width   frame width
     * @param height  frame height
     */
    public synchronized final int detectWithImage(byte[] yuvByte, int width, int height) {
        // Counted before any check, so calls that return 1 or 2 still shift which calls are even
        // and get queued.
        frameCount++;
        if (detectionImageStack == null) {
            //ERROR_IMAGE_STACK_IS_NULL
            return 1;
        }
        ImageData item = null;
        try {
            item = new ImageData(yuvByte, width, height);
        } catch (Exception e1) {
            //ERROR_OUT_OF_MEMORY
            return 2;
        }
        try {
            //only every second frame is queued
            if (frameCount % 2 == 0) {
                // offer does not block; with capacity 1, a frame arriving before the last one was
                // taken is dropped with 3.
                if (!detectionImageStack.offer(item)) {
                    //WARN_IMAGE_STACK_IS_FULL
                    return 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            //UNKNOWN_EXCEPTION
            return 4;
        }
        return 0;
    }

    /**
     * initial
     *
     * @param callBackDetect Callback for live detection
     */
    public synchronized final int init(CallBackDetect callBackDetect) {
        //initialization model
        synchronized (modelInitialized) {
            // After one success, later calls return 0 without touching the model again.
            if (modelInitialized) {
                return 0;
            }
            // A nonzero result from loading the model path gives 5.
            if (faceDetector == null) {
                CallFaceDetect detector = new CallFaceDetect();
                if (detector.init(params.getPALivenessDetectorModelPath()) != 0)
                    //ERROR_INIT_FACE_DETECTOR_FAILED
                    return 5;
                faceDetector = detector;
            }
            modelInitialized = true;
            return 0;
        }
    }

    /**
     * cancel the timer and stop the consumer thread
     */
    public synchronized final void release() {
        // Interrupting the consumer makes its blocking take throw, which ends its run.
        if (timer != null) {
            timer.cancel();
        }
        if (this.detectionConsumer != null) {
            this.detectionConsumer.interrupt();
        }
    }

    /**
     * reset the data and parameters
     */
    public final void reset(CallBackDetect callBack) {
        // Each reset builds a new queue and a new consumer. init must have succeeded first, since
        // the consumer calls faceDetector at once. An earlier consumer is not stopped here.
        detectionImageStack = new LinkedBlockingDeque(Config.DETECTION_BLOCKING_DEQUE_MAX_SIZE);
        frameCount = 0;
        //consumer threads, using the data in the queue
        detectionConsumer = new DetectionConsumer(this);
        detectionConsumer.setParams(params);
        detectionConsumer.setDetection_image_stack(detectionImageStack);
        detectionConsumer.setCallBack(callBack);
        detectionConsumer.setCallFaceDetect(faceDetector);
        detectionConsumer.start();
    }

    public void setIsUpsideDown(boolean upsideDown) {
        this.upsideDown = upsideDown;
    }

    /**
     * Seconds. Each new timer task copies this value when it is created.
     */
    public void setOutTime(int outTime) {
        this.outTime = outTime;
    }

    public void setShowLTRBWarn(boolean showLTRBWarn) {
        this.showLTRBWarn = showLTRBWarn;
    }

    /**
     * error codes of the detection core
     */
    public enum CORE_ERROR_CODE {
        /**
         * queue is null
         */
        ERROR_IMAGE_STACK_IS_NULL(1),
        /**
         * memory overflow
         */
        ERROR_OUT_OF_MEMORY(2),
        /**
         * image queue is full
         */
        WARN_IMAGE_STACK_IS_FULL(3),
        /**
         * unknown exception
         */
        UNKNOWN_EXCEPTION(4),
        /**
         * face detection model initialization failed
         */
        ERROR_INIT_FACE_DETECTOR_FAILED(5),
        /**
         * motion detection model initialization failed
         */
        ERROR_INIT_LIVE_MODEL_FAILED(6),
        /**
         * detection interrupted
         */
        INTERRUPT_DETECT(7),
        /**
         * live interrupted
         */
        INTERRUPT_ALIVE(8),
        /**
         * resource release failure
         */
        ERROR_DESTROY(9);

        /**
         * The code is not stored; detectWithImage and init return these numbers as plain int literals,
         * 1 to 4 and 5.
         */
        CORE_ERROR_CODE(int code) {
        }
    }
}
