/*
 * Stand-in for the native library "KDDes" (libKDDes.so), whose original can't be had: DES through
 * jnistubs.KDDesLib. The first argument is the data and the second the key, as ZenvaTixModel calls it.
 */
#include "jnistub.h"

JNIEXPORT jstring JNICALL
Java_com_fennovik_util_des_KDDes_enCrypt(JNIEnv *env, jobject self, jstring src, jstring key) {
    return call_helper(env, "jnistubs/KDDesLib", "enCrypt", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", src, key);
}

JNIEXPORT jstring JNICALL
Java_com_fennovik_util_des_KDDes_deCrypt(JNIEnv *env, jobject self, jstring enSrc, jstring key) {
    return call_helper(env, "jnistubs/KDDesLib", "deCrypt", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", enSrc, key);
}
