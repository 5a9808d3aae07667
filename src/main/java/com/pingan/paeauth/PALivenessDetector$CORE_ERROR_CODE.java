package com.pingan.paeauth;

/**
 * error codes of the detection core
 */
public enum PALivenessDetector$CORE_ERROR_CODE {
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
    PALivenessDetector$CORE_ERROR_CODE(int code) {
    }
}
