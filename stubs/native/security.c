/*
 * Stand-in for the native library "security" (libsecurity.so), whose original can't be had.
 * getKey and xMobileSignature hand on to jnistubs.SecurityLib. checkSign is the genuine-copy
 * check: it always answers false, so the check stays in force.
 */
#include "jnistub.h"

JNIEXPORT jstring JNICALL
Java_com_garrira_android_v2_base_component_storage_SecurityUtil_getKey(JNIEnv *env, jclass cls, jobject context, jint slot) {
    return call_helper(env, "jnistubs/SecurityLib", "getKey", "(Landroid/content/Context;I)Ljava/lang/String;", context, slot);
}

JNIEXPORT jstring JNICALL
Java_com_garrira_android_v2_base_component_storage_SecurityUtil_xMobileSignature(JNIEnv *env, jclass cls, jobject context, jstring data, jstring key) {
    return call_helper(env, "jnistubs/SecurityLib", "xMobileSignature",
                       "(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", context, data, key);
}

JNIEXPORT jboolean JNICALL
Java_com_garrira_android_v2_base_component_storage_SecurityUtil_checkSign(JNIEnv *env, jclass cls, jobject context) {
    return JNI_FALSE;
}
