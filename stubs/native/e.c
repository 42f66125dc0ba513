/*
 * Stand-in for the native library "e" (libe.so) of com.prinevia, which holds its detection
 * engine, cloud client, phishing databases and VPN packet handling. It is no engine: each
 * native that the Java code calls answers as an engine that has found nothing and holds no
 * data (0, false, no result, an empty JSON object), and the calls that only hand data over
 * do nothing.
 */
#include <jni.h>

/* com.prinevia.zips.Zcloud */

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setApp(JNIEnv *env, jclass cls, jint type) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setLocalPath(JNIEnv *env, jclass cls, jstring path) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setTrackingIds(JNIEnv *env, jclass cls, jstring uid, jstring tid) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_init_1context_1no_1safe(JNIEnv *env, jclass cls, jstring filesDir) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_destroy_1context_1no_1safe(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyEvent(JNIEnv *env, jclass cls, jbyteArray protobuf) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyCommand(JNIEnv *env, jclass cls, jbyteArray protobuf) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_logout(JNIEnv *env, jclass cls) {}

/* No certificate is kept. */
JNIEXPORT jboolean JNICALL Java_com_prinevia_zips_Zcloud_setCert(JNIEnv *env, jclass cls, jstring cert) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_Zcloud_readCerts(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_prinevia_zips_Zcloud_readPublicKeyHashes(JNIEnv *env, jclass cls) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* com.prinevia.zips.Zips: the list lookups answer 0, "not on the list". */

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_reportAppTampering(JNIEnv *env, jclass cls, jstring path, jstring msg) {}

JNIEXPORT jint JNICALL Java_com_prinevia_zips_Zips_isSignatureOnWhitelist(JNIEnv *env, jclass cls, jbyteArray hash, jboolean b) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_prinevia_zips_Zips_isFileOnBlacklist(JNIEnv *env, jclass cls, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_prinevia_zips_Zips_isFileOnWhitelist(JNIEnv *env, jclass cls, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_prinevia_zips_Zips_isRootedOrJailbroken(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_stopDetection(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_setProvisioning(JNIEnv *env, jclass cls, jboolean result) {}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_setEntitlements(JNIEnv *env, jclass cls, jstring entitlements) {}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zips_Zips_runPhishingScan(JNIEnv *env, jclass cls, jstring url) {
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_prinevia_zips_Zips_runQuickScan(JNIEnv *env, jclass cls, jobjectArray filePackages, jobjectArray filePaths) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* Nothing detected: no event. */
JNIEXPORT jbyteArray JNICALL Java_com_prinevia_zips_Zips_scanApk(JNIEnv *env, jclass cls, jstring path) {
    return NULL;
}

/* com.prinevia.siteinsight.PhishingApi: no database is loaded, so no URL hash matches. */

JNIEXPORT jboolean JNICALL Java_com_prinevia_siteinsight_PhishingApi_openResources(JNIEnv *env, jobject self, jstring directory) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_siteinsight_PhishingApi_closeResources(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_siteinsight_PhishingApi_checkBlacklisted(JNIEnv *env, jobject self, jbyteArray hash) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_siteinsight_PhishingApi_checkWhitelisted(JNIEnv *env, jobject self, jbyteArray hash) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_siteinsight_PhishingApi_checkSafebrowsing(JNIEnv *env, jobject self, jbyteArray hash) {
    return JNI_FALSE;
}

/* com.prinevia.zdetection.service.ZVpnService: no packet handling behind the tunnel. */

JNIEXPORT void JNICALL Java_com_prinevia_zdetection_service_ZVpnService_sendFDbyJNI(JNIEnv *env, jobject self, jint fd, jstring filesDir, jstring settings) {}

JNIEXPORT jstring JNICALL Java_com_prinevia_zdetection_service_ZVpnService_runApiCommandbyJNI(JNIEnv *env, jobject self, jstring command) {
    return (*env)->NewStringUTF(env, "{}");
}

/* com.prinevia.zips.ZIAPInterface: no configuration values. */

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_ZIAPInterface_getConfigValueFromNative(JNIEnv *env, jclass cls, jstring config) {
    return NULL;
}
