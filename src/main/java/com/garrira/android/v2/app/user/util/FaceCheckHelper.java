/*
 * Maps a face-check scene code to a scene name: only the bank-update code "3" gets
 * cancel_quota_face_verify, and any other code, or null, gives null.
 */
package com.garrira.android.v2.app.user.util;

public class FaceCheckHelper {

    public static String mapFaceCheckScene(String faceCheckScene) {
        if (FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode().equals(faceCheckScene)) {
            return "cancel_quota_face_verify";
        } else {
            return null;
        }
    }
}
