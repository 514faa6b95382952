/*
 * Stand-in for the game's native library libnicai.so (the engine side of the bridge).
 * FrameworkHelper.callNativeFunction receives base64 JSON from NativeOut: it is decoded and
 * printed as one line "nicai<< {json}". GPWKSDKVideoCallback gets a fixed texture size and one
 * line "nicai<< frame ..." per frame. When the system property "nicai.log" names a file, every
 * line is appended there too, so a run or a test can read what the engine received.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TEXTURE_WIDTH 64
#define TEXTURE_HEIGHT 48

static void emit(JNIEnv *env, const char *line) {
    printf("nicai<< %s\n", line);
    fflush(stdout);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "nicai.log");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, name);
    if (path == NULL) return;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "a");
    if (f) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
}

static int b64value(char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+' || c == '-') return 62;
    if (c == '/' || c == '_') return 63;
    return -1;
}

JNIEXPORT void JNICALL
Java_com_alritra_main_FrameworkHelper_callNativeFunction(JNIEnv *env, jclass cls, jstring data) {
    const char *in = (*env)->GetStringUTFChars(env, data, NULL);
    size_t n = strlen(in);
    char *out = malloc(n + 1);
    size_t len = 0;
    int bits = 0, acc = 0;
    for (size_t i = 0; i < n; i++) {
        int v = b64value(in[i]);
        if (v < 0) continue;
        acc = (acc << 6) | v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[len++] = (char) ((acc >> bits) & 0xff);
        }
    }
    out[len] = 0;
    (*env)->ReleaseStringUTFChars(env, data, in);
    emit(env, out);
    free(out);
}

JNIEXPORT void JNICALL
Java_com_gp_selvevel_video_GPWKSDKVideoCallback_onTextureCallback(JNIEnv *env, jobject self,
        jbyteArray data, jint len, jint width, jint height, jint format) {
    char line[128];
    snprintf(line, sizeof line, "frame len=%d width=%d height=%d format=%d", len, width, height,
             format);
    emit(env, line);
}

JNIEXPORT jint JNICALL
Java_com_gp_selvevel_video_GPWKSDKVideoCallback_getTextureWidth(JNIEnv *env, jobject self) {
    return TEXTURE_WIDTH;
}

JNIEXPORT jint JNICALL
Java_com_gp_selvevel_video_GPWKSDKVideoCallback_getTextureHeight(JNIEnv *env, jobject self) {
    return TEXTURE_HEIGHT;
}
