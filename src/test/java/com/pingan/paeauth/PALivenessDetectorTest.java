/*
 * Feeds blank frames to PALivenessDetector with a timeout of 1 and records each tip passed to the
 * callback, until the timeout tip arrives or ten seconds pass. The calls go in the order init,
 * setOutTime, reset, then detectWithImage in a loop, and release at the end. The tips must include
 * NO_FACE before DETECTION_TIMEOUT, and COUNT_DOWN_1 somewhere.
 */
package com.pingan.paeauth;

import com.pingan.paeauth.bean.PALivenessDetectionFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PALivenessDetectorTest {

    @Test
    public void framesWithoutFaceGiveNoFaceThenTimeout() throws Exception {
        DetectorParams params = new DetectorParams();
        params.setPALivenessDetectorModelPath(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
        PALivenessDetector detector = PALivenessDetector.getInstance(params);
        final List<UserTip> tips = Collections.synchronizedList(new ArrayList<UserTip>());
        // Released when BackUserTips reports DETECTION_TIMEOUT, which ends the feed loop early.
        final CountDownLatch timeout = new CountDownLatch(1);
        CallBackDetect callBack = new CallBackDetect() {
            @Override
            public void onDetectionSuccessResult(PALivenessDetectionFrame frame, UserTip resultCode) {
                tips.add(resultCode);
            }

            @Override
            public String BackUserTips(UserTip userTip) {
                tips.add(userTip);
                if (userTip == UserTip.DETECTION_TIMEOUT) {
                    timeout.countDown();
                }
                return null;
            }
        };
        detector.init(callBack);
        detector.setOutTime(1);
        detector.reset(callBack);
        // 16 × 16 × 3 / 2 = 384 bytes, the size of a 16 by 16 frame in a YUV 4:2:0 layout; every
        // byte is zero.
        byte[] frame = new byte[16 * 16 * 3 / 2];
        long end = System.currentTimeMillis() + 10000;
        // Each pass waits up to 20 ms for the timeout before sending another frame; the 10 s
        // deadline ends the loop if the tip never comes.
        while (!timeout.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            detector.detectWithImage(frame, 16, 16);
        }
        detector.release();
        assertTrue(tips.toString(), tips.contains(UserTip.DETECTION_TIMEOUT));
        assertTrue(tips.toString(), tips.indexOf(UserTip.NO_FACE) >= 0
                && tips.indexOf(UserTip.NO_FACE) < tips.indexOf(UserTip.DETECTION_TIMEOUT));
        assertTrue(tips.contains(UserTip.COUNT_DOWN_1));
    }
}
