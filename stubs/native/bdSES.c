/*
 * Stand-in for libbdSES, the native half of the bdSES audio-routing SDK, which can't be had.
 * It keeps no routing of its own: every call is handed back to bdSES's own static Java methods,
 * which drive AudioManager.
 */
#include <jni.h>

static jint call_static_int(JNIEnv *env, jobject thiz, const char *name, const char *sig, jint arg, int with_arg)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid == NULL)
        return -1;
    return with_arg ? (*env)->CallStaticIntMethod(env, cls, mid, arg) : (*env)->CallStaticIntMethod(env, cls, mid);
}

/* starts the SDK on the route that bdSES holds now */
JNIEXPORT void JNICALL Java_com_brarolor_bdSES_nativeInit(JNIEnv *env, jobject thiz)
{
    jint route = call_static_int(env, thiz, "bdSES_getAudioRoute", "()I", 0, 0);
    call_static_int(env, thiz, "bdSES_start", "(I)I", route, 1);
}

JNIEXPORT jboolean JNICALL Java_com_brarolor_bdSES_bdSetAudioRoute(JNIEnv *env, jobject thiz, jint mode)
{
    call_static_int(env, thiz, "bdSES_setAudioRoute", "(I)I", mode, 1);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_brarolor_bdSES_bdGetAudioRoute(JNIEnv *env, jobject thiz)
{
    return call_static_int(env, thiz, "bdSES_getAudioRoute", "()I", 0, 0);
}

/* a route the receiver detected (headset, Bluetooth) becomes the route */
JNIEXPORT void JNICALL Java_com_brarolor_bdSES_routeDetectCallback(JNIEnv *env, jobject thiz, jint route, jboolean forced)
{
    call_static_int(env, thiz, "bdSES_setAudioRoute", "(I)I", route, 1);
}
