/*
 * A stand-in for the native library "Encrypt" that natives/SecurityImpl loads
 * (System.loadLibrary("Encrypt")); not the real library, which is not in the tree.
 * encryptKey() holds no key: it reads the key setting file named by the system property
 * sammydress.encrypt.keyfile (32 hex characters: the 8-byte DES key, then the 8-byte IV;
 * the build writes it, and the replacement server reads the same file) and returns
 * { key, iv }. A missing property or a bad file throws IllegalStateException.
 */
#include <jni.h>
#include <stdio.h>
#include <ctype.h>

static jobjectArray fail(JNIEnv *env, const char *msg) {
    jclass ex = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (ex != NULL) (*env)->ThrowNew(env, ex, msg);
    return NULL;
}

static int hexval(int c) {
    if (c >= '0' && c <= '9') return c - '0';
    c = tolower(c);
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

JNIEXPORT jobjectArray JNICALL
Java_com_valvato_app_sammydress_natives_SecurityImpl_encryptKey(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "sammydress.encrypt.keyfile");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (value == NULL) return fail(env, "system property sammydress.encrypt.keyfile is not set");

    const char *path = (*env)->GetStringUTFChars(env, value, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, value, path);
    if (f == NULL) return fail(env, "cannot read the file named by sammydress.encrypt.keyfile");

    jbyte bytes[16];
    int n = 0, high = -1, c;
    while (n < 16 && (c = fgetc(f)) != EOF) {
        if (isspace(c)) continue;
        int v = hexval(c);
        if (v < 0) break;
        if (high < 0) { high = v; } else { bytes[n++] = (jbyte) (high * 16 + v); high = -1; }
    }
    fclose(f);
    if (n < 16) return fail(env, "the key file needs 32 hex characters: key, then IV");

    jclass byteArray = (*env)->FindClass(env, "[B");
    jobjectArray keys = (*env)->NewObjectArray(env, 2, byteArray, NULL);
    for (int i = 0; i < 2; i++) {
        jbyteArray part = (*env)->NewByteArray(env, 8);
        (*env)->SetByteArrayRegion(env, part, 0, 8, bytes + 8 * i);
        (*env)->SetObjectArrayElement(env, keys, i, part);
    }
    return keys;
}
