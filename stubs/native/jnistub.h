/* Shared by the native-library stand-ins: calls a static String method of a jnistubs helper. */
#ifndef JNISTUB_H
#define JNISTUB_H
#include <jni.h>
#include <stdarg.h>

static jstring call_helper(JNIEnv *env, const char *cls, const char *name, const char *sig, ...) {
    jclass helper = (*env)->FindClass(env, cls);
    if (helper == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, helper, name, sig);
    if (method == NULL) return NULL;
    va_list args;
    va_start(args, sig);
    jstring result = (jstring) (*env)->CallStaticObjectMethodV(env, helper, method, args);
    va_end(args);
    return result;
}
#endif
