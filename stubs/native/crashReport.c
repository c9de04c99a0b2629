/*
 * Stand-in for the native crash catcher libcrashReport.so (JNI of com.zallarix.dycrashcatcher.DyCrashReport),
 * an outside library that isn't available here. It keeps the crash dir and the account it is given; CrashJNI, which
 * crashes the process on a device, instead writes a native crash report into the crash dir as the catcher would,
 * and hands it to ExceptionHandler.handleNativeException(path, threadName) as the catcher does. No signal handler
 * is installed.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static char crash_dir[1024];
static int installed;
static int account_id, server_id;
static char character_id[256];

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size) {
    const char *chars = from ? (*env)->GetStringUTFChars(env, from, NULL) : NULL;
    snprintf(to, size, "%s", chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, from, chars);
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_InstallJNI(JNIEnv *env, jobject self, jstring dir) {
    copy_string(env, dir, crash_dir, sizeof crash_dir);
    installed = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_UninstallJNI(JNIEnv *env, jobject self) {
    installed = 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_UpdateAccount(JNIEnv *env, jobject self,
        jint account, jint server, jstring character) {
    account_id = account;
    server_id = server;
    copy_string(env, character, character_id, sizeof character_id);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zallarix_dycrashcatcher_DyCrashReport_CrashJNI(JNIEnv *env, jobject self) {
    if (!installed) return -1;
    jclass threads = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, threads,
            (*env)->GetStaticMethodID(env, threads, "currentThread", "()Ljava/lang/Thread;"));
    jstring name = (*env)->CallObjectMethod(env, thread,
            (*env)->GetMethodID(env, threads, "getName", "()Ljava/lang/String;"));
    char thread_name[256], path[1400];
    copy_string(env, name, thread_name, sizeof thread_name);
    snprintf(path, sizeof path, "%sNative-%ld.log", crash_dir, (long) time(NULL));
    FILE *report = fopen(path, "a");
    if (!report) return -1;
    fprintf(report, "*** native crash (SIGSEGV) in thread %s\naccount:%d server:%d character:%s\n",
            thread_name, account_id, server_id, character_id);
    fclose(report);
    jclass handler = (*env)->FindClass(env, "com/zallarix/crashsdk/ExceptionHandler");
    (*env)->CallStaticVoidMethod(env, handler, (*env)->GetStaticMethodID(env, handler, "handleNativeException",
            "(Ljava/lang/String;Ljava/lang/String;)V"), (*env)->NewStringUTF(env, path), name);
    return 0;
}
