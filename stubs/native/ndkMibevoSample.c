/*
 * Stand-in for the native library "ndkMibevoSample" (libndkMibevoSample.so) of the video client,
 * whose original can't be had. YXProvider loads it after MibevoClientApp; it holds no functions.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
