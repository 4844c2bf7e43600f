/*
 * Stand-in for the native "modwsl" library, which can't be had. Built by the Maven build
 * (pom.xml, exec-maven-plugin, phase process-classes) with gcc into target/libmodwsl.so:
 *
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/libmodwsl.so stubs/src/main/c/modwsl.c
 *
 * It holds only the native methods of com.zallador.tamino.db.api.invocation.wsl.WSL. Each one
 * hands the call, with the WSL object, to the static method of the same name in stubs.wsl.ModWsl,
 * which forwards the request to the database server over HTTP.
 */
#include <jni.h>

static jclass modwsl(JNIEnv *env)
{
    return (*env)->FindClass(env, "stubs/wsl/ModWsl");
}

static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
    return cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
}

#define WSL_LSIG "(Lcom/zallador/tamino/db/api/invocation/wsl/WSL;"
#define STR "Ljava/lang/String;"

#define VOID_CALL(name) \
JNIEXPORT void JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_##name(JNIEnv *env, jobject self) \
{ \
    jclass cls = modwsl(env); \
    jmethodID m = method(env, cls, #name, WSL_LSIG ")V"); \
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, self); \
}

VOID_CALL(startup)
VOID_CALL(init)
VOID_CALL(end)
VOID_CALL(cleanup)

JNIEXPORT jint JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_submit(JNIEnv *env, jobject self)
{
    jclass cls = modwsl(env);
    jmethodID m = method(env, cls, "submit", WSL_LSIG ")I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self);
}

JNIEXPORT void JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_setNumProperty(JNIEnv *env, jobject self, jstring name, jint value)
{
    jclass cls = modwsl(env);
    jmethodID m = method(env, cls, "setNumProperty", WSL_LSIG STR "I)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, self, name, value);
}

JNIEXPORT jint JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_getNumProperty(JNIEnv *env, jobject self, jstring name)
{
    jclass cls = modwsl(env);
    jmethodID m = method(env, cls, "getNumProperty", WSL_LSIG STR ")I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, self, name);
}

JNIEXPORT jstring JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_getTextProperty(JNIEnv *env, jobject self, jstring name)
{
    jclass cls = modwsl(env);
    jmethodID m = method(env, cls, "getTextProperty", WSL_LSIG STR ")" STR);
    return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, m, self, name);
}

JNIEXPORT jbyteArray JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_getResponse(JNIEnv *env, jobject self)
{
    jclass cls = modwsl(env);
    jmethodID m = method(env, cls, "getResponse", WSL_LSIG ")[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, m, self);
}

JNIEXPORT jint JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_diagnose(JNIEnv *env, jobject self, jstring key, jstring value)
{
    jclass cls = modwsl(env);
    jmethodID m = method(env, cls, "diagnose", WSL_LSIG STR STR ")I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self, key, value);
}

JNIEXPORT jint JNICALL Java_com_zallador_tamino_db_api_invocation_wsl_WSL_xql(JNIEnv *env, jobject self, jstring collection, jstring xql, jstring result)
{
    jclass cls = modwsl(env);
    jmethodID m = method(env, cls, "xql", WSL_LSIG STR STR STR ")I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, self, collection, xql, result);
}
