/*
 * Stand-in for the native library "MibevoClientApp" (libMibevoClientApp.so), the video client's
 * engine, which can't be had and is not rebuilt: every call is a no-op that reports nothing done
 * (false, 0), except Construct, which hands out a nonzero handle, and HandleGuestLink, which takes the
 * guest link (the room's participants would then be reported through the engine's upcalls, which this
 * stand-in never makes).
 */
#include <jni.h>

static jlong next_handle = 0;

JNIEXPORT jlong JNICALL Java_com_mibevo_CallBack_YXProvider_Construct(JNIEnv *env, jobject self, jstring baseDir, jstring cacheDir, jstring filesDir, jobject activity) {
    return ++next_handle;
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_Dispose(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_TouchEvent(JNIEnv *env, jobject self, jint iDirection, jint iXPos, jint iYPos, jint iPressed) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_StartConferenceMedia(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_HideToolBar(JNIEnv *env, jobject self, jboolean hide) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_SetPreviewModeON(JNIEnv *env, jobject self, jboolean bset) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_MuteCamera(JNIEnv *env, jobject self, jboolean bSet) {
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_GetCameraStatus(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_DisableAllVideoStreams(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_EnableAllVideoStreams(JNIEnv *env, jobject self) {
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_GetMuteMicrophone(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_GetMuteSpeaker(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_HoldVideoCallWithMute(JNIEnv *env, jobject self, jboolean bHold) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_SetEchoCancellation(JNIEnv *env, jobject self, jboolean bEnable) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_AutoStartCamera(JNIEnv *env, jobject self, jboolean bAutoStart) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_AutoStartSpeaker(JNIEnv *env, jobject self, jboolean bAutoStart) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_AutoStartMicrophone(JNIEnv *env, jobject self, jboolean bAutoStart) {
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniMuteMicrophone(JNIEnv *env, jobject self, jboolean muted) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniMuteSpeaker(JNIEnv *env, jobject self, jboolean muted) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_SetOrientation(JNIEnv *env, jobject self, jint iOrientation) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_SetSpeakerVolume(JNIEnv *env, jobject self, jint iNewAudioFocus) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_SetCameraDevice(JNIEnv *env, jobject self, jint iNum) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_SetWindowShare(JNIEnv *env, jobject self, jstring windowName) {
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniLeave(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniLogout(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniEnableMenuBar(JNIEnv *env, jobject self, jboolean bEnable) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniEnableShowConfParticipantName(JNIEnv *env, jobject self, jboolean bEnable) {
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniSendGroupChatMsg(JNIEnv *env, jobject self, jstring message) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mibevo_CallBack_YXProvider_LmiAndroidJniHandleGuestLink(JNIEnv *env, jobject self, jstring portal, jstring displayName, jstring prefixVenue, jstring venueUrl) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_DisableAutoLogin(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_DisableShareEvents(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_Login(JNIEnv *env, jobject self, jstring portal, jstring user, jstring pwd) {
}

JNIEXPORT jint JNICALL Java_com_mibevo_CallBack_YXProvider_SendVideoFrame(JNIEnv *env, jobject self, jbyteArray i420Frame, jstring tsStr, jint deviceid, jint rotation, jint i420Width, jboolean flip) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mibevo_CallBack_YXProvider_SendAudioFrame(JNIEnv *env, jobject self, jbyteArray pcmFrame, jint pcmLength, jint channels, jint sampleSize, jint samplesPerSecond) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mibevo_CallBack_YXProvider_GetAudioFrame(JNIEnv *env, jobject self, jbyteArray audioBuffer, jint offset, jint bufferSize, jint sampleSize, jint samplesPerSecond) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_Render(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_RenderRelease(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_Resize(JNIEnv *env, jobject self, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_mibevo_CallBack_YXProvider_readFromAssets(JNIEnv *env, jobject self, jstring filename) {
}
