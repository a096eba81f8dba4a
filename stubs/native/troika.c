/*
 * Stand-in for libtroika, the app's native engine, which can't be had here. It implements only
 * the natives that the Java code calls, and records each call as one line (its name and
 * arguments) on stderr, and also appends it to the file named by TROIKA_CALLS when that is set.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *format, ...)
{
    char line[256];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "troika: %s\n", line);
    const char *path = getenv("TROIKA_CALLS");
    if (path != NULL) {
        FILE *calls = fopen(path, "a");
        if (calls != NULL) {
            fprintf(calls, "%s\n", line);
            fclose(calls);
        }
    }
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_valnezo_troika_NativeLibrary_##name

NATIVE(init)(JNIEnv *env, jclass cls) { record("init"); }
NATIVE(deinit)(JNIEnv *env, jclass cls) { record("deinit"); }
NATIVE(step)(JNIEnv *env, jclass cls) { record("step"); }
NATIVE(pause)(JNIEnv *env, jclass cls) { record("pause"); }
NATIVE(resume)(JNIEnv *env, jclass cls) { record("resume"); }

NATIVE(inputData)(JNIEnv *env, jclass cls, jint action, jint id, jfloat x, jfloat y)
{
    record("inputData %d %d %g %g", action, id, x, y);
}

NATIVE(inputKeyData)(JNIEnv *env, jclass cls, jint mode, jint keyCode)
{
    record("inputKeyData %d %d", mode, keyCode);
}

NATIVE(setScreenSize)(JNIEnv *env, jclass cls, jint width, jint height)
{
    record("setScreenSize %d %d", width, height);
}

NATIVE(setScreenDensity)(JNIEnv *env, jclass cls, jint density)
{
    record("setScreenDensity %d", density);
}

NATIVE(setViewportProperties)(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height)
{
    record("setViewportProperties %d %d %d %d", x, y, width, height);
}

/* Records the length and up to the first 32 bytes in hex. */
JNIEXPORT void JNICALL Java_com_valnezo_troika_FilesManager_setJavaReturnedBytes(JNIEnv *env, jclass cls, jbyteArray bytes)
{
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte head[32];
    char hex[2 * sizeof head + 1] = "";
    jsize shown = length < (jsize) sizeof head ? length : (jsize) sizeof head;
    (*env)->GetByteArrayRegion(env, bytes, 0, shown, head);
    for (jsize i = 0; i < shown; i++) {
        sprintf(hex + 2 * i, "%02x", (unsigned char) head[i]);
    }
    record("setJavaReturnedBytes %d %s", (int) length, hex);
}
