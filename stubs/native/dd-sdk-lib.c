/*
 * Stand-in for the native library "dd-sdk-lib" (libdd-sdk-lib.so) of com.prinevia, the native
 * side of the device event bus ZDeviceEvents. No native listeners exist: registering and
 * deregistering the Java side succeed, and no native listener takes a submitted event.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_registerJava(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_deregisterJava(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_submitFromJava(JNIEnv *env, jobject self, jstring eventName, jstring payload, jobject callback) {
    return JNI_FALSE;
}
