/*
 * Stand-in for the anti-cheat "safe module" native library (libsafemodulesdk.so) that
 * com.zallarix.safemodule.MyTools loads; the real module can't be had here. It verifies nothing and
 * never reports the module as passed: I (InitModule) answers a failure code through the callback's
 * initCallback and returns it, and the other calls answer that the module is not running.
 */
#include <jni.h>

#define NOT_VERIFIED (-1)

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_I(JNIEnv *env, jclass cls, jobject context,
        jstring appid, jstring publicKey, jstring channel, jstring areaId, jstring openId, jstring token,
        jstring sourceType, jint modeType, jint failReStartApp, jint needUpdateToken, jint autoUpdate,
        jobject callback, jobject parmList) {
    if (callback != NULL) {
        jmethodID initCallback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback),
                "initCallback", "(ILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, callback, initCallback, NOT_VERIFIED,
                (*env)->NewStringUTF(env, "safe module not available: not verified"));
    }
    return NOT_VERIFIED;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_C(JNIEnv *env, jclass cls, jint type) {
    return NOT_VERIFIED;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_U(JNIEnv *env, jclass cls, jstring userId) {
    return NOT_VERIFIED;
}

/* No module, so no version. */
JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_V(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_safemodule_MyTools_G(JNIEnv *env, jclass cls) {
    return NOT_VERIFIED;
}
