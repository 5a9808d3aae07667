/*
 * Runs a liveness session on its own thread: it blocks on a shared deque for YUV frames, converts
 * each to a gray image and drives a three-stage state machine. Stage 0 gates a single face on
 * position, brightness and blur, samples an eye-ratio baseline for one second, then keeps the
 * sharpest frame within the pose limits. Depending on the active random mode it reports success or
 * moves to a mouth (1) or head (2) stage that tracks the face and checks for discontinuities.
 * PALivenessDetector supplies the deque, callback, params and face detector through setters before
 * start(), and shares its flags and timer.
 */
package com.pingan.paeauth;

import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.pingan.paeauth.bean.ImageData;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.BlockingDeque;

/**
 * Consumer thread: takes the frames from the queue, converts them to gray images
 * and runs the blink, mouth or head detection.
 */
final class DetectionConsumer extends Thread {

    /**
     * owning detector
     */
    private PALivenessDetector detector;
    /**
     * Algorithm configuration parameters
     */
    private DetectorParams params = null;
    /**
     * The calling function
     */
    private CallBackDetect callBack = null;
    /**
     * queue of frames to detect
     */
    private BlockingDeque detectionImageStack = null;
    /**
     * Optimal image for testing
     */
    private ImageData bestImage = null;
    /**
     * using Motion Blurness results as evaluation metric
     */
    private float bestMotionBlurness = -100f;
    /**
     * number of times the optimal image was updated
     */
    private int bestImageCount = 0;
    /**
     * Optimal image face box coordinates
     */
    private int[] rect = null;
    /**
     * the brightness of the bestImage
     */
    private float brightness = 0.0f;
    /**
     * face box coordinates
     */
    private int[] faceRect = new int[4];
    /**
     * face detection algorithm
     */
    private CallFaceDetect faceDetector;

    /**
     * Stores only the owning detector; params, callback, deque and face detector stay null until
     * the setters run, and run() dereferences all four, so PALivenessDetector.reset sets them
     * before calling start().
     */
    DetectionConsumer(PALivenessDetector detector) {
        this.detector = detector;
        new LinkedList<>();
        this.faceDetector = null;
    }

    public CallBackDetect getCallBack() {
        return callBack;
    }

    public CallFaceDetect getCallFaceDetect() {
        return faceDetector;
    }

    public BlockingDeque getDetection_image_stack() {
        return detectionImageStack;
    }

    public DetectorParams getParams() {
        return params;
    }

    /**
     * Holds this consumer's monitor for the whole session and returns on success, on a failure
     * tip, on a pose error, or when an interrupt makes take() throw.
     */
    @Override
    public synchronized void run() {
        // Only InterruptedException is caught here; release() interrupts this thread, which ends a
        // session that is blocked waiting for a frame.
        try {
            //reset the algorithm state before detection
            faceDetector.initial_Global();
            //Set to a very small value, convenient for the first assignment
            bestMotionBlurness = -100;
            //blink threshold, 0.2 until the baseline is sampled
            float estimateBase = 0.2f;
            //first entry flags of the mouth and head detection
            int mouthStatus = 1;
            // Both flags are locals, so the initial_Global reset and the start tip of each action
            // stage happen once per run, on that stage's first frame, after which the flag drops
            // to 0.
            int headStatus = 1;
            //Eye Estimation Ratio
            float[] estimateResult = {0.0f};
            //pose output buffer
            float[] dataOut = new float[3];
            //face box coordinates
            faceRect[0] = 0;
            faceRect[1] = 0;
            faceRect[2] = 0;
            faceRect[3] = 0;
            //for samples
            long startTime = System.currentTimeMillis();
            //wait 1s before starting the detection
            while (System.currentTimeMillis() - startTime < 1000) {
            }
            //the sampling window starts after the wait
            startTime = System.currentTimeMillis();
            // The while loop below exits only once this is true; the timer task sets it on
            // timeout, and each terminal branch below sets it before returning.
            detector.detectionFinished = false;
            detector.timer = new Timer();
            // The countdown starts one second after scheduling and ticks every second; each tick
            // reports a tip through MyTimerTask until the countdown runs out.
            detector.timer.schedule(new MyTimerTask(detector, callBack), 1000, 1000);
            //for sampling
            int sampleCount = 0;
            //sum of the sampled eye ratios
            float estimateTotal = 0.0f;
            //motion blur warning count
            int blurCount = 0;
            //brightness warning count
            int warnCount = 0;
            //the number of frames for face detection failure
            int noFaceCount = 0;
            //detection stage: 0 blink, 1 mouth, 2 head
            int liveState = 0;
            // Holds the frame just taken; in stage 0 it can become bestImage, which keeps a
            // reference to the ImageData rather than a separate copy of its bytes.
            ImageData frameItem;
            //detection result frame
            PALivenessDetectionFrame livenessFrame = null;
            //loop until the detection finishes
            while (!detector.detectionFinished) {
                // liveState leaves 0 only after livenessFrame has been built in stage 0, so stages
                // 1 and 2 can always write their mouth or head result into it.
                switch (liveState) {
                    /**
                     * blink detection session
                     */
                    case 0:
                        // Blocks until the producer queues a frame; detectWithImage offers every
                        // second frame, and with the deque capacity of
                        // Config.DETECTION_BLOCKING_DEQUE_MAX_SIZE (1 as shown) it reports a full
                        // queue while this thread is still working on the previous frame.
                        frameItem = (ImageData) detectionImageStack.take();
                        final byte[] imageData = frameItem.getImage();
                        int imageWidth = frameItem.getWidth();
                        int imageHeight = frameItem.getHeight();
                        // One float per pixel; yuv2gray reads only the first width*height bytes of
                        // the YUV buffer.
                        float[] imageGrayData = new float[imageWidth * imageHeight];
                        //Convert YUV data to grey image data
                        BitmapUtil.yuv2gray(imageGrayData, imageData, imageWidth, imageHeight);
                        // The flip happens before face detection, so the box and every later
                        // measurement refer to the flipped image.
                        if (detector.upsideDown) {
                            //upside down flip preprocessing
                            BitmapUtil.upsideDown(imageGrayData, imageWidth, imageHeight);
                        }
                        //face detection
                        int[] xywh = detector.detectFaceRect(faceDetector,
                                imageGrayData, imageHeight, imageWidth);
                        // Repacks the detector's five values into a status followed by four box
                        // values; slots 3 and 4 become their half-sum and half-difference, so 300
                        // and 100 give 200 and 100.
                        int[] faceRect = {xywh[0], xywh[1], xywh[2], ((xywh[3] + xywh[4]) / 2),
                                ((xywh[3] - xywh[4]) / 2)};
                        // faceRect[0] acts as a status: -1 or -2 drop the frame without a tip, 0
                        // or -3 count as no face, values above 1 as several faces, and any other
                        // value, including 1, is handled as one face.
                        if (faceRect[0] == -1 || faceRect[0] == -2) {
                            System.out.println((String) null);
                            continue;
                        } else if (faceRect[0] == 0 || faceRect[0] == -3) {
                            // noFaceCount is never reset during the run, so with TIPS_SHOW_GAP at
                            // 5 the NO_FACE tip fires on the 5th, 10th, 15th and later
                            // missing-face frames of the session.
                            noFaceCount++;
                            if (noFaceCount % Config.TIPS_SHOW_GAP == 0) {
                                callBack.BackUserTips(UserTip.NO_FACE);
                            }
                            continue;
                        } else if (faceRect[0] > 1) {
                            // Unlike NO_FACE, this tip is sent for every multi-face frame, with no
                            // gap.
                            callBack.BackUserTips(UserTip.MUTII_FACE);
                            continue;
                        } else {
                            // HAS_FACE goes out before the position and brightness checks, so one
                            // frame can produce both HAS_FACE and a warning tip.
                            callBack.BackUserTips(UserTip.HAS_FACE);
                            //face position checks
                            float blank = 480 - faceRect[1] - faceRect[3];
                            //face position parameters
                            float top = faceRect[2];
                            // roi and h are the derived fourth and fifth values; the left/right
                            // checks below use a fixed span of 480 and the up/down checks 640,
                            // regardless of imageWidth and imageHeight.
                            float roi = faceRect[3];
                            float h = faceRect[4];
                            //too close detection
                            if (roi / 480.0 > 0.4) {
                                // Fires when roi exceeds 0.4 of 480, that is roi above 192; roi
                                // 200 gives about 0.417 and the frame is dropped.
                                callBack.BackUserTips(UserTip.TOO_NEAR);
                                continue;
                            }
                            //left position detection
                            if (blank - 0.5f * roi < 0) {
                                // Left needs blank of at least half of roi: with faceRect[1] at
                                // 100 and roi at 150, blank is 230 and 230-75=155 passes. With
                                // showLTRBWarn off, every position failure is reported as NO_FACE
                                // instead of a direction.
                                if (detector.showLTRBWarn) {
                                    callBack.BackUserTips(UserTip.TOO_LEFT);
                                    continue;
                                } else {
                                    callBack.BackUserTips(UserTip.NO_FACE);
                                    continue;
                                }
                            }
                            //Right side detection
                            if (blank + 1.0f * roi + 0.5f * roi > 480) {
                                // Right needs blank+1.5*roi to be at most 480; the numbers above
                                // give 230+225=455, which passes.
                                if (detector.showLTRBWarn) {
                                    callBack.BackUserTips(UserTip.TOO_RIGHT);
                                    continue;
                                } else {
                                    callBack.BackUserTips(UserTip.NO_FACE);
                                    continue;
                                }
                            }
                            //bottom of the position detection
                            if (top + h + 0.5f * h > 640) {
                                // Bottom needs top+1.5*h to be at most 640; top 300 and h 100 give
                                // 450, which passes.
                                if (detector.showLTRBWarn) {
                                    callBack.BackUserTips(UserTip.TOO_DOWN);
                                    continue;
                                } else {
                                    callBack.BackUserTips(UserTip.NO_FACE);
                                    continue;
                                }
                            }
                            //top position detection
                            if (top - 0.5f * h < 0) {
                                // Top needs top to be at least h/2; with h at 100, top must be 50
                                // or more.
                                if (detector.showLTRBWarn) {
                                    callBack.BackUserTips(UserTip.TOO_UP);
                                    continue;
                                } else {
                                    callBack.BackUserTips(UserTip.NO_FACE);
                                    continue;
                                }
                            }
                            //extracting Brightness characteristics representing the average brightness of the face region
                            float brightness = faceDetector.Brightness(imageGrayData, imageHeight,
                                    imageWidth, faceRect[1], faceRect[2], faceRect[3], faceRect[4]);
                            //Brightness detection, exposure detection
                            if (brightness >= 55f && brightness <= 200f) {
                                // Writes the accepted value to the field, which the local of the
                                // same name shadows; the field is what the result frame carries,
                                // so it reflects the last accepted frame, not necessarily the best
                                // one.
                                this.brightness = brightness;
                            } else {
                                // One counter covers dark and bright frames together, so every
                                // TIPS_SHOW_GAP-th out-of-range frame gets the tip for whichever
                                // side that frame falls on.
                                warnCount++;
                                if (warnCount % Config.TIPS_SHOW_GAP == 0) {
                                    if (brightness < 55f) {
                                        callBack.BackUserTips(UserTip.TOO_DARK);
                                        continue;
                                    } else {
                                        callBack.BackUserTips(UserTip.TOO_LIGHT);
                                    }
                                }
                                // Frames outside 55..200 never reach sampling, blur or pose
                                // checks, whether or not a tip was sent.
                                continue;
                            }
                            //sample detection
                            if (System.currentTimeMillis() - startTime <= 1000) {
                                //sample the eye ratio for the baseline
                                faceDetector.EyesActiveDetector(0.1f, estimateResult);
                                // Eye ratios are summed only during the first second after the
                                // busy-wait; frames in this window are never candidates for the
                                // best image.
                                estimateTotal += estimateResult[0];
                                sampleCount++;
                                continue;
                            } else {
                                //motion blurness of the face region
                                final float motionBlurness = faceDetector.getMotionBlurness(imageGrayData,
                                        imageHeight, imageWidth, faceRect[1], faceRect[2], faceRect[3], faceRect[4]);
                                //motion blur detection
                                if (motionBlurness >= 0.1f) {
                                    // The baseline is 80% of the mean sampled eye ratio: samples
                                    // 0.30, 0.25 and 0.35 average 0.30 and give 0.24; with no
                                    // samples it stays 0.2. The flag lives on the detector while
                                    // the threshold is local, so a run that starts with
                                    // baselineReady already true keeps 0.2.
                                    if (!detector.baselineReady) {
                                        if (sampleCount > 0) {
                                            estimateBase = estimateTotal / sampleCount * 0.8f;
                                        } else {
                                            estimateBase = 0.2f;
                                        }
                                        //get the baseline
                                        detector.baselineReady = true;
                                    }
                                } else {
                                    // Frames with blurness under 0.1 are dropped; the tip fires on
                                    // every TIPS_SHOW_GAP-th such frame of the session.
                                    blurCount++;
                                    if (blurCount % Config.TIPS_SHOW_GAP == 0) {
                                        callBack.BackUserTips(UserTip.TOO_BLUR);
                                    }
                                    continue;
                                }
                                //Subsequent frame operation
                                faceDetector.EyesActiveDetector(0.1f, estimateResult);
                                //go on only when the eye ratio is not below the threshold
                                if (!(estimateResult[0] < estimateBase)) {
                                    //pose detection
                                    final int[] trackOut = faceDetector.Get_Pose_Detect(dataOut);
                                    // A nonzero first value ends run() without a tip, without
                                    // cancelling the timer and without setting detectionFinished,
                                    // so after this only the timer task can end the session.
                                    if (trackOut[0] != 0) {
                                        System.out.println("call Get_Pose_Detect error: " + trackOut[0]);
                                        return;
                                    }
                                    // Angles arrive in hundredths, and pitch is shifted by 8 after
                                    // scaling: raw 1250, -400 and 600 give roll 12.5, yaw -4.0 and
                                    // pitch -2.0.
                                    final float roll = (float) trackOut[3] / 100;
                                    final float yaw = (float) trackOut[1] / 100;
                                    final float pitch = (float) trackOut[2] / 100 - 8;
                                    //skip the frames whose pose angle is too large
                                    if (roll > 15 || roll < -15 || yaw > 15 || yaw < -15 || pitch > 15 || pitch < -15) {
                                        // Any angle beyond ±15 drops the frame before both the
                                        // best-image update and the completion check below.
                                        continue;
                                    } else {
                                        final int[] points = new int[4];
                                        for (int k = 0; k < 4; k++) {
                                            points[0] = faceRect[1];
                                            points[1] = faceRect[2];
                                            points[2] = faceRect[3];
                                            points[3] = faceRect[4];
                                        }
                                        // The first qualifying frame always becomes the best
                                        // image; a later one replaces it only with strictly higher
                                        // blurness, and bestImageCount rises on each replacement.
                                        if (bestImage == null) {
                                            bestImage = frameItem;
                                            bestImageCount++;
                                            bestMotionBlurness = motionBlurness;
                                            // Moves the box left by 20% of its width and up by 38%
                                            // of its height, then grows the width by 40% and the
                                            // height by 50%: box (100, 150, 200, 240) becomes (60,
                                            // 58, 280, 360) after the int casts.
                                            this.rect = new int[]{(int) (points[0] - 0.2f * points[2]),
                                                    (int) (points[1] - 0.38000000566244124 * points[3]),
                                                    (int) (points[2] + 0.4f * points[2]),
                                                    (int) (points[3] + 0.5000000074505806 * points[3])};
                                            // The origin is clamped first, so the size clamps
                                            // below use the clamped origin; with imageWidth 320, x
                                            // 60 and width 280, the width becomes 320-60-1=259,
                                            // ending one pixel inside the frame.
                                            if (this.rect[0] < 0) {
                                                this.rect[0] = 0;
                                            }
                                            if (this.rect[1] < 0) {
                                                this.rect[1] = 0;
                                            }
                                            if (this.rect[2] + this.rect[0] >= imageWidth) {
                                                this.rect[2] = imageWidth - this.rect[0] - 1;
                                            }
                                            if (this.rect[3] + this.rect[1] >= imageHeight) {
                                                this.rect[3] = imageHeight - this.rect[1] - 1;
                                            }
                                        } else if (motionBlurness > bestMotionBlurness) {
                                            // Same box geometry and clamping as the first update;
                                            // frames with equal or lower blurness keep the
                                            // previous best image and rect.
                                            bestMotionBlurness = motionBlurness;
                                            bestImage = frameItem;
                                            bestImageCount++;
                                            this.rect = new int[]{(int) (points[0] - 0.2f * points[2]),
                                                    (int) (points[1] - 0.38000000566244124 * points[3]),
                                                    (int) (points[2] + 0.4f * points[2]),
                                                    (int) (points[3] + 0.5000000074505806 * points[3])};
                                            if (this.rect[0] < 0) {
                                                this.rect[0] = 0;
                                            }
                                            if (this.rect[1] < 0) {
                                                this.rect[1] = 0;
                                            }
                                            if (this.rect[2] + this.rect[0] >= imageWidth) {
                                                this.rect[2] = imageWidth - this.rect[0] - 1;
                                            }
                                            if (this.rect[3] + this.rect[1] >= imageHeight) {
                                                this.rect[3] = imageHeight - this.rect[1] - 1;
                                            }
                                        }
                                    }
                                    // With BEST_IMAGE_COUNT_LIMIT at 1 as shown, this holds right
                                    // after the first qualifying frame, so stage 0 completes on
                                    // its first in-pose frame above the baseline, even on frames
                                    // that did not replace the best image.
                                    if (bestImageCount >= Config.BEST_IMAGE_COUNT_LIMIT) {
                                        assert bestImage != null;
                                        assert this.rect != null;
                                        livenessFrame = new PALivenessDetectionFrame();
                                        final byte[] bestData = bestImage.getImage();
                                        livenessFrame.setYuvData(bestData);
                                        if (this.rect != null) {
                                            livenessFrame.setRect_x(this.rect[0]);
                                            livenessFrame.setRect_y(this.rect[1]);
                                            livenessFrame.setRect_width(this.rect[2]);
                                            livenessFrame.setRect_height(this.rect[3]);
                                        } else {
                                            livenessFrame.setRect_x(0);
                                            livenessFrame.setRect_y(0);
                                            livenessFrame.setRect_width(0);
                                            livenessFrame.setRect_height(0);
                                        }
                                        // Image, rect and blurness come from the best frame,
                                        // brightness from the last accepted frame, and the eye
                                        // ratio and angles from the current frame.
                                        livenessFrame.setBrightness(this.brightness);
                                        livenessFrame.setEye_hwratio(estimateResult[0]);
                                        livenessFrame.setMotionblurness(bestMotionBlurness);
                                        livenessFrame.setYaw(yaw);
                                        livenessFrame.setPitch(pitch);
                                        livenessFrame.setRotate(roll);
                                        //mode 0: blink detection only
                                        if (this.params.getPALivenessDetectorActiveRandomMode() == 0) {
                                            // Mode 0 ends here: the timer is cancelled first so no
                                            // further countdown ticks are scheduled, then the loop
                                            // flag and this thread's interrupt flag are set before
                                            // returning.
                                            detector.timer.cancel();
                                            callBack.onDetectionSuccessResult(livenessFrame,
                                                    UserTip.DETECTION_SUCCESS);
                                            detector.detectionFinished = true;
                                            Thread.currentThread().interrupt();
                                            return;
                                        }
                                        //initial switching item
                                        if (this.params.getPALivenessDetectorActiveRandomMode() == 1) {
                                            // Math.random()*2+1 lies in [1, 3), so the mode 2 cast
                                            // picks stage 1 or 2 with equal odds; any mode other
                                            // than 0, 1 or 2 leaves liveState at 0 while the timer
                                            // still restarts below.
                                            liveState = 1;
                                        } else if (this.params.getPALivenessDetectorActiveRandomMode() == 2) {
                                            //randomly choose the mouth or the head detection
                                            liveState = (int) ((Math.random() * 2) + 1);
                                        }
                                        // The countdown restarts for the action stage with no
                                        // initial delay, so MyTimerTask sends DECTECT_START again
                                        // at once and counts down from detector.outTime anew.
                                        detector.timer.cancel();
                                        detector.timer = null;
                                        detector.timer = new Timer();
                                        detector.timer.schedule(new MyTimerTask(detector, callBack), 0, 1000);
                                    }
                                    // Goes back to the loop test; if liveState changed, the next
                                    // take() is handled by the new stage.
                                    continue;
                                }
                            }
                        }
                        break;
                    /**
                     * mouth shape detection session
                     */
                    case 1:
                        //first access case
                        if (mouthStatus != 0) {
                            //reset the algorithm state
                            faceDetector.initial_Global();
                            // initial_Global clears the state left by stage 0 before the first
                            // mouth frame is tracked.
                            callBack.BackUserTips(UserTip.DECTECT_MOUTH_START);
                            mouthStatus = 0;
                        }
                        // Same conversion and flip as stage 0, but this stage applies none of the
                        // position, brightness, blur or pose gates.
                        frameItem = (ImageData) detectionImageStack.take();
                        final byte[] imageData1 = frameItem.getImage();
                        int imageWidth1 = frameItem.getWidth();
                        int imageHeight1 = frameItem.getHeight();
                        float[] imageGrayData1 = new float[imageWidth1 * imageHeight1];
                        BitmapUtil.yuv2gray(imageGrayData1, imageData1, imageWidth1, imageHeight1);
                        if (detector.upsideDown) {
                            //upside down flip
                            BitmapUtil.upsideDown(imageGrayData1, imageWidth1, imageHeight1);
                        }
                        //track the face, then run the mouth action, velocity estimate and discontinuity detection
                        int[] trackFaceRect = faceDetector.LMS_TrackFaceRect(imageGrayData1, imageHeight1, imageWidth1);
                        // Status 1 means the tracker followed the face; only then is the mouth
                        // detector run, with its output seeded at 3.0, and the result written onto
                        // the stage 0 frame.
                        if (trackFaceRect[0] == 1) {
                            float[] opening = {3.0f};
                            int roundnessa = faceDetector.MouthActiveDetector(0.15f, opening);
                            livenessFrame.setMouth_motion(opening[0]);
                            //mouth action detected
                            if (roundnessa == 1) {
                                // A return of 1 means the mouth action was seen; success reports
                                // the frame and best image chosen in stage 0.
                                detector.timer.cancel();
                                callBack.onDetectionSuccessResult(livenessFrame, UserTip.DETECTION_SUCCESS);
                                detector.detectionFinished = true;
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                        // The velocity and discontinuity checks below run on every frame, tracked
                        // or not, using the raw tracker status and box values.
                        int num = trackFaceRect[0];
                        int[] rectpara = trackFaceRect;
                        //velocity estimation
                        int veloca = faceDetector.VelocityEstimate(rectpara[1], rectpara[2], rectpara[3], rectpara[4],
                                0.0f, 0.0f, 0.0f, 0.0f, 200, 0.0f);
                        /**
                         * when the velocity estimate fails, prompt as a discontinuity attack
                         */
                        if (veloca != 0) {
                            // Any nonzero velocity result fails the session: the tip goes first,
                            // then the timer is cancelled and the loop stopped, with no success
                            // callback.
                            callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
                            detector.timer.cancel();
                            detector.detectionFinished = true;
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // The tracker status is fed in on each frame; a result of 1 fails the
                        // session the same way as the velocity check.
                        int cntnc = faceDetector.NoncontinuityAttack(num);
                        /**
                         * discontinuity detection result
                         */
                        if (cntnc == 1) {
                            callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
                            detector.timer.cancel();
                            detector.detectionFinished = true;
                            Thread.currentThread().interrupt();
                            return;
                        }
                        // With no terminal result the loop takes the next frame in stage 1, until
                        // success, failure or the timer's timeout.
                        break;

                    /**
                     * head moving detection session
                     */
                    case 2:
                        //first access case
                        if (headStatus != 0) {
                            //reset the algorithm state
                            faceDetector.initial_Global();
                            // initial_Global clears the state left by stage 0 before the first
                            // head frame is tracked.
                            callBack.BackUserTips(UserTip.DECTECT_HEAD_START);
                            headStatus = 0;
                        }
                        frameItem = (ImageData) detectionImageStack.take();
                        final byte[] imageData2 = frameItem.getImage();
                        int imageWidth2 = frameItem.getWidth();
                        int imageHeight2 = frameItem.getHeight();
                        float[] imageGrayData2 = new float[imageWidth2 * imageHeight2];
                        BitmapUtil.yuv2gray(imageGrayData2, imageData2, imageWidth2, imageHeight2);
                        if (detector.upsideDown) {
                            //upside down flip
                            BitmapUtil.upsideDown(imageGrayData2, imageWidth2, imageHeight2);
                        }
                        int[] trackFaceRect1 = faceDetector.LMS_TrackFaceRect(imageGrayData2, imageHeight2, imageWidth2);
                        //attitude angle
                        int[] trackOut1 = faceDetector.Get_Pose_Detect(dataOut);
                        // Pose is read on every head frame, tracked or not; an error ends run()
                        // the same way as in stage 0, leaving the timer running.
                        if (trackOut1[0] != 0) {
                            System.out.println("call Get_Pose_Detect error: " + trackOut1[0]);
                            return;
                        }
                        // Same scaling as stage 0, but no ±15 limit applies; the angles go
                        // straight to the head detector.
                        float roll1 = (float) trackOut1[3] / 100;
                        float yaw1 = (float) trackOut1[1] / 100;
                        float pitch = (float) trackOut1[2] / 100 - 8;
                        if (trackFaceRect1[0] == 1) {
                            // Unlike the mouth detector, a return of 0 here means the head action
                            // is complete; the raw result is stored on the frame either way.
                            int headPostion = faceDetector.HeadActiveDetector(yaw1, roll1, pitch);
                            livenessFrame.setHead_motion(headPostion);
                            if (headPostion == 0) {
                                detector.timer.cancel();
                                callBack.onDetectionSuccessResult(livenessFrame, UserTip.DETECTION_SUCCESS);
                                detector.detectionFinished = true;
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                        // As in stage 1, the velocity and discontinuity checks run on every frame
                        // with the raw tracker status and box values.
                        final int trackStatus1 = trackFaceRect1[0];
                        int[] rectpara1 = trackFaceRect1;
                        //velocity estimation
                        int veloca1 = faceDetector.VelocityEstimate(rectpara1[1], rectpara1[2], rectpara1[3], rectpara1[4],
                                0.0f, 0.0f, 0.0f, 0.0f, 200, 0.0f);
                        /**
                         * when the velocity estimate fails, prompt as a discontinuity attack
                         */
                        if (veloca1 != 0) {
                            // Any nonzero velocity result fails the session: tip, timer cancel and
                            // loop stop, with no success callback.
                            callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
                            detector.timer.cancel();
                            detector.detectionFinished = true;
                            Thread.currentThread().interrupt();
                            return;
                        }
                        int cntnc1 = faceDetector.NoncontinuityAttack(trackStatus1);
                        /**
                         * prompting for photo attacks
                         */
                        if (cntnc1 == 1) {
                            // A result of 1 fails the session in the same order as the velocity
                            // check.
                            callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
                            detector.timer.cancel();
                            detector.detectionFinished = true;
                            Thread.currentThread().interrupt();
                            return;
                        }
                        break;
                    // liveState is only ever assigned 0, 1 or 2 in this loop, so this branch just
                    // re-tests the loop flag.
                    default:
                        break;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt from release() lands here after take() throws; the trace is printed and
            // run() ends without any callback.
            e.printStackTrace();
        }
    }

    /**
     * Must be set before start(); stage 0 calls it from the first frame on, and the timer tasks
     * created in run() receive this same callback.
     */
    public void setCallBack(CallBackDetect callBack) {
        this.callBack = callBack;
    }

    /**
     * run() calls initial_Global on this before anything else, so it must be non-null, which holds
     * once PALivenessDetector.init has succeeded before reset().
     */
    public void setCallFaceDetect(CallFaceDetect faceDetector) {
        this.faceDetector = faceDetector;
    }

    /**
     * The deque that detectWithImage fills; this thread takes from it in every stage.
     */
    public void setDetection_image_stack(BlockingDeque detectionImageStack) {
        this.detectionImageStack = detectionImageStack;
    }

    /**
     * Of these params, only getPALivenessDetectorActiveRandomMode is read, and only when stage 0
     * completes.
     */
    public void setParams(DetectorParams params) {
        this.params = params;
    }
}
