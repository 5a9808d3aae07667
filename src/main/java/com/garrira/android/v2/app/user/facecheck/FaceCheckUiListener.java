/*
 * Callbacks through which a face-check UI fragment passes text messages and liveness detection
 * frames, with a total count, to a listener.
 */
package com.garrira.android.v2.app.user.facecheck;

import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckUIFragment;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

public interface FaceCheckUiListener {

    public boolean onFaceCheckMessage(final FaceCheckUIFragment fragment, String message);

    public boolean onDetectionFrame(final FaceCheckUIFragment fragment, PALivenessDetectionFrame frame, int totalCount);
}
