/*
 * Stand-in for the native library "Sparta" (libSparta.so), whose original can't be had: active()
 * hands the collected device values to jnistubs.SpartaLib, which digests them.
 */
#include "jnistub.h"

JNIEXPORT jstring JNICALL
Java_com_pingan_sparta_ActFlighting_active(JNIEnv *env, jclass cls, jobject values) {
    return call_helper(env, "jnistubs/SpartaLib", "active", "(Lorg/json/JSONObject;)Ljava/lang/String;", values);
}
