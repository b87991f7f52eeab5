/*
 * Stand-in for the location SDK's native library "native-lib" (stubs/lib): the JNI functions that
 * com.valvilio.geosdk.AuthenticationStore declares, each answering a fixed placeholder token. It
 * holds no secret; the stand-in servers don't check the tokens. Built by the pom (gcc) into
 * target/native, which the test JVM's java.library.path names.
 */
#include <jni.h>

static jstring token(JNIEnv *env) { return (*env)->NewStringUTF(env, "stand-in-token"); }

JNIEXPORT jstring JNICALL Java_com_valvilio_geosdk_AuthenticationStore_ingestionAuthToken(JNIEnv *env, jobject self) { return token(env); }
JNIEXPORT jstring JNICALL Java_com_valvilio_geosdk_AuthenticationStore_geofenceAuthToken(JNIEnv *env, jobject self) { return token(env); }
JNIEXPORT jstring JNICALL Java_com_valvilio_geosdk_AuthenticationStore_stagingIngestionAuthToken(JNIEnv *env, jobject self) { return token(env); }
JNIEXPORT jstring JNICALL Java_com_valvilio_geosdk_AuthenticationStore_stagingGeofenceAuthToken(JNIEnv *env, jobject self) { return token(env); }
