/*
 * Stand-in for the game's native library libcocos2dcpp (the C++ game is not part of this
 * repository). It holds only the natives of LDJniHelper that the Java code calls: the game's
 * settings as plain placeholder values, and each notification printed as one line on Java's
 * System.out ("cocos2dcpp: name(arguments)"), so that a run or a test sees what the game was told.
 * Setting: the Java system property cocos2dcpp.consumables, a comma-separated list of the
 * consumable product IDs.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_fenmenia_CrazyBird_LDJniHelper_##name

static void say(JNIEnv *env, const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    strcpy(line, "cocos2dcpp: ");
    vsnprintf(line + strlen(line), sizeof(line) - strlen(line), format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buf as UTF-8; null becomes "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) {
        return "null";
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

/* Writes a Java string array as "[a, b]" into buf. */
static const char *list(JNIEnv *env, jobjectArray array, char *buf, size_t size) {
    char item[512];
    jsize n = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    snprintf(buf, size, "[");
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i);
        snprintf(buf + strlen(buf), size - strlen(buf), "%s%s", i ? ", " : "", text(env, s, item, sizeof(item)));
    }
    snprintf(buf + strlen(buf), size - strlen(buf), "]");
    return buf;
}

static jstring string(JNIEnv *env, const char *value) {
    return (*env)->NewStringUTF(env, value);
}

JNI(jint, getCurrentLanguage)(JNIEnv *env, jclass cls) {
    jclass locale = (*env)->FindClass(env, "java/util/Locale");
    jobject current = (*env)->CallStaticObjectMethod(env, locale,
            (*env)->GetStaticMethodID(env, locale, "getDefault", "()Ljava/util/Locale;"));
    jstring language = (jstring) (*env)->CallObjectMethod(env, current,
            (*env)->GetMethodID(env, locale, "getLanguage", "()Ljava/lang/String;"));
    char buf[16];
    return strcmp(text(env, language, buf, sizeof(buf)), "zh") == 0 ? 2 : 0;
}

JNI(jstring, getDefaultAdmobBannerID)(JNIEnv *env, jclass cls) {
    return string(env, "ca-app-pub-0000000000000000/1000000001");
}

JNI(jstring, getDefaultAdmobInterstitialID)(JNIEnv *env, jclass cls) {
    return string(env, "ca-app-pub-0000000000000000/1000000002");
}

JNI(jboolean, isIAPUseSystemUI)(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNI(jstring, getGooglePlayIABBase64Key)(JNIEnv *env, jclass cls) {
    return string(env, "placeholder-base64-key");
}

JNI(jstring, getGooglePlayIABPaySecretKey)(JNIEnv *env, jclass cls) {
    return string(env, "placeholder-pay-secret");
}

JNI(jboolean, isConsumableProduct)(JNIEnv *env, jclass cls, jstring productId) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring setting = (jstring) (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            string(env, "cocos2dcpp.consumables"));
    char ids[4096], id[512];
    if (setting == NULL || productId == NULL) {
        return JNI_FALSE;
    }
    text(env, setting, ids, sizeof(ids));
    text(env, productId, id, sizeof(id));
    for (char *token = strtok(ids, ","); token != NULL; token = strtok(NULL, ",")) {
        if (strcmp(token, id) == 0) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNI(void, setBannerAdHeightInternal)(JNIEnv *env, jclass cls, jfloat y, jfloat height) {
    say(env, "setBannerAdHeightInternal(%g, %g)", y, height);
}

JNI(void, postWillShowBannerAdNotification)(JNIEnv *env, jclass cls) {
    say(env, "postWillShowBannerAdNotification()");
}

JNI(void, postWillDismissBannerAdNotification)(JNIEnv *env, jclass cls) {
    say(env, "postWillDismissBannerAdNotification()");
}

JNI(void, didPurchaseProduct)(JNIEnv *env, jclass cls, jstring receipt, jstring transactionId) {
    char a[512], b[512];
    say(env, "didPurchaseProduct(%s, %s)", text(env, receipt, a, sizeof(a)), text(env, transactionId, b, sizeof(b)));
}

JNI(void, purchaseProductFailed)(JNIEnv *env, jclass cls, jstring productId, jstring message) {
    char a[512], b[1024];
    say(env, "purchaseProductFailed(%s, %s)", text(env, productId, a, sizeof(a)), text(env, message, b, sizeof(b)));
}

JNI(void, didUpdateAllLocalizedPrice)(JNIEnv *env, jclass cls, jobjectArray productIds, jobjectArray prices) {
    char a[1024], b[1024];
    say(env, "didUpdateAllLocalizedPrice(%s, %s)", list(env, productIds, a, sizeof(a)), list(env, prices, b, sizeof(b)));
}

JNI(void, updateAllLocalizedPriceFailed)(JNIEnv *env, jclass cls, jstring message) {
    char a[1024];
    say(env, "updateAllLocalizedPriceFailed(%s)", text(env, message, a, sizeof(a)));
}

JNI(void, didPressRateButton)(JNIEnv *env, jclass cls) {
    say(env, "didPressRateButton()");
}

JNI(void, didPressRateLaterButton)(JNIEnv *env, jclass cls) {
    say(env, "didPressRateLaterButton()");
}

JNI(void, didSaveImageToAlbum)(JNIEnv *env, jclass cls) {
    say(env, "didSaveImageToAlbum()");
}

JNI(void, didShowSharingDialog)(JNIEnv *env, jclass cls) {
    say(env, "didShowSharingDialog()");
}
