/*
 * Stand-in for libcoreengine, the app's native media engine, and for the conference server
 * behind it; neither can be had. It is a one-person conference on this machine with no network:
 * every answer is computed from the calls it gets, and it calls back Easymeeting's own Java
 * methods as the real engine does. A login answers on a thread of its own, as a network would;
 * the user's camera frames and microphone samples come back to the user as its video and sound.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define ROLE_SPK 2          /* IVCConst.ROLE_SPK */
#define LANGUAGES 5         /* en, it, es, fr, ar: the order of language_arrays */
#define STR_AUTH_ERROR 640
#define STR_SSL_TITLE 641
#define STR_SSL_TEXT 642

static JavaVM *jvm = NULL;
static jobject em = NULL;   /* global ref of the Easymeeting object that called init() */
static jclass byteBufferClass = NULL;
static jmethodID m_allocateDirect, m_getClientKind, m_getPacketVersion, m_getOsVersion, m_getIsTablet,
    m_logMessage, m_authError, m_sslError, m_getCertificatesPath, m_connected, m_setupAudioPlayer,
    m_setupAudioRecorder, m_userEntered, m_userActivated, m_stopAudioRecorder, m_stopAudioPlayer,
    m_disconnected, m_setRenderViewBufferData, m_renderView, m_playAudio, m_bookingAccepted;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int lastUserId = 0;
static int currentUserId = 0;       /* > 0 while connected */
static int audioSend = 1, audioEnabled = 1;
static int language = 0;
static int echoMode = 0, opaqueInit = 0;
static int captureWidth = 0, captureHeight = 0, captureFormat = 0;
static int rImageFps = 15, sImageFps = 10;
/* the last answer to each remote-control request: source, values */
static int lastAudioLvl[3], lastWriteAudioLvl[3], lastMicStatus[2], lastWriteMicStatus[2];

struct text { int id; const char *s[LANGUAGES]; };

static const struct text texts[] = {
    {1, {"Connecting...", "Connessione in corso...", "Conectando...", "Connexion en cours...", "جارٍ الاتصال..."}},
    {5, {"You are already in a conference", "Sei già in una conferenza", "Ya estás en una conferencia",
         "Vous êtes déjà dans une conférence", "أنت بالفعل في مؤتمر"}},
    {35, {"Privacy policy", "Informativa sulla privacy", "Política de privacidad", "Politique de confidentialité",
          "سياسة الخصوصية"}},
    {258, {"Save & close", "Salva e chiudi", "Guardar y cerrar", "Enregistrer et fermer", "حفظ وإغلاق"}},
    {610, {"Server", "Server", "Servidor", "Serveur", "الخادم"}},
    {611, {"User name", "Nome utente", "Nombre de usuario", "Nom d'utilisateur", "اسم المستخدم"}},
    {612, {"Password", "Password", "Contraseña", "Mot de passe", "كلمة المرور"}},
    {613, {"Room", "Stanza", "Sala", "Salle", "الغرفة"}},
    {614, {"Login", "Accedi", "Iniciar sesión", "Se connecter", "تسجيل الدخول"}},
    {624, {"Log level", "Livello di log", "Nivel de registro", "Niveau de journalisation", "مستوى السجل"}},
    {625, {"Language", "Lingua", "Idioma", "Langue", "اللغة"}},
    {626, {"Communication protocol", "Protocollo di comunicazione", "Protocolo de comunicación",
           "Protocole de communication", "بروتوكول الاتصال"}},
    {627, {"General", "Generale", "General", "Général", "عام"}},
    {628, {"Connection", "Connessione", "Conexión", "Connexion", "الاتصال"}},
    {629, {"Settings", "Impostazioni", "Configuración", "Paramètres", "الإعدادات"}},
    {632, {"Camera type", "Tipo di fotocamera", "Tipo de cámara", "Type de caméra", "نوع الكاميرا"}},
    {STR_AUTH_ERROR, {"Login refused: server, user name, password and room are required",
                      "Accesso rifiutato: server, nome utente, password e stanza sono obbligatori",
                      "Acceso rechazado: se requieren servidor, nombre de usuario, contraseña y sala",
                      "Connexion refusée : serveur, nom d'utilisateur, mot de passe et salle sont requis",
                      "تم رفض تسجيل الدخول: الخادم واسم المستخدم وكلمة المرور والغرفة مطلوبة"}},
    {STR_SSL_TITLE, {"Secure connection error", "Errore di connessione sicura", "Error de conexión segura",
                     "Erreur de connexion sécurisée", "خطأ في الاتصال الآمن"}},
    {STR_SSL_TEXT, {"No certificate found for the TLS connection", "Nessun certificato trovato per la connessione TLS",
                    "No se encontró ningún certificado para la conexión TLS",
                    "Aucun certificat trouvé pour la connexion TLS", "لم يتم العثور على شهادة لاتصال TLS"}},
};

static const char *text_for(int id, int lang)
{
    if (lang < 0 || lang >= LANGUAGES)
        lang = 0;
    for (size_t i = 0; i < sizeof(texts) / sizeof(texts[0]); i++) {
        if (texts[i].id == id)
            return texts[i].s[lang];
    }
    return "";
}

/* ---------- helpers ---------- */

static char *dup_string(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c ? c : "");
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static int empty(const char *s)
{
    return s == NULL || s[0] == '\0';
}

/* a Java exception in a callback is reported and cleared, so the engine goes on */
static void check(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void log_message(JNIEnv *env, const char *msg)
{
    jstring s = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, em, m_logMessage, s);
    check(env);
    (*env)->DeleteLocalRef(env, s);
}

static jobject new_direct_buffer(JNIEnv *env, int size)
{
    jobject buffer = (*env)->CallStaticObjectMethod(env, byteBufferClass, m_allocateDirect, (jint) size);
    check(env);
    return buffer;
}

static jbyteArray utf8_bytes(JNIEnv *env, const char *s)
{
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    return bytes;
}

/* ---------- lifecycle ---------- */

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_init(JNIEnv *env, jobject thiz)
{
    (*env)->GetJavaVM(env, &jvm);
    /* a new engine: nobody is connected and audio is on */
    pthread_mutex_lock(&lock);
    if (em != NULL)
        (*env)->DeleteGlobalRef(env, em);
    em = (*env)->NewGlobalRef(env, thiz);
    currentUserId = 0;
    audioSend = audioEnabled = 1;
    pthread_mutex_unlock(&lock);

    /* looked up here, on a Java thread: the engine's own threads can't find the app's classes */
    jclass bb = (*env)->FindClass(env, "java/nio/ByteBuffer");
    if (byteBufferClass == NULL)
        byteBufferClass = (*env)->NewGlobalRef(env, bb);
    m_allocateDirect = (*env)->GetStaticMethodID(env, bb, "allocateDirect", "(I)Ljava/nio/ByteBuffer;");

    jclass c = (*env)->GetObjectClass(env, thiz);
    m_getClientKind = (*env)->GetMethodID(env, c, "getClientKind", "()Ljava/lang/String;");
    m_getPacketVersion = (*env)->GetMethodID(env, c, "getPacketVersion", "()Ljava/lang/String;");
    m_getOsVersion = (*env)->GetMethodID(env, c, "getOsVersion", "()Ljava/lang/String;");
    m_getIsTablet = (*env)->GetMethodID(env, c, "getIsTablet", "()Z");
    m_logMessage = (*env)->GetMethodID(env, c, "logMessage", "(Ljava/lang/String;)V");
    m_authError = (*env)->GetMethodID(env, c, "authError", "(Ljava/lang/String;)V");
    m_sslError = (*env)->GetMethodID(env, c, "sslError", "(Ljava/lang/String;Ljava/lang/String;)V");
    m_getCertificatesPath = (*env)->GetMethodID(env, c, "getCertificatesPath", "()Ljava/lang/String;");
    m_connected = (*env)->GetMethodID(env, c, "connected", "(ILjava/lang/String;)V");
    m_setupAudioPlayer = (*env)->GetMethodID(env, c, "setupAudioPlayer", "(IIIFI)V");
    m_setupAudioRecorder = (*env)->GetMethodID(env, c, "setupAudioRecorder", "(II)V");
    m_userEntered = (*env)->GetMethodID(env, c, "userEntered", "(I[BII)V");
    m_userActivated = (*env)->GetMethodID(env, c, "userActivated", "(I[BII)V");
    m_stopAudioRecorder = (*env)->GetMethodID(env, c, "stopAudioRecorder", "()V");
    m_stopAudioPlayer = (*env)->GetMethodID(env, c, "stopAudioPlayer", "()V");
    m_disconnected = (*env)->GetMethodID(env, c, "disconnected", "()V");
    m_setRenderViewBufferData = (*env)->GetMethodID(env, c, "setRenderViewBufferData", "(III)V");
    m_renderView = (*env)->GetMethodID(env, c, "renderView", "(ILjava/nio/ByteBuffer;I)V");
    m_playAudio = (*env)->GetMethodID(env, c, "playAudio", "(Ljava/nio/ByteBuffer;I)V");
    m_bookingAccepted = (*env)->GetMethodID(env, c, "bookingAccepted", "(ZI)V");
    check(env);
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_OpaqueInitTF(JNIEnv *env, jobject thiz)
{
    opaqueInit = 1;
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_setEchoMode(JNIEnv *env, jobject thiz)
{
    echoMode = 1;
}

/* ---------- login ---------- */

struct login {
    char *user, *password, *room, *server;
    int tlsPort, lang;
};

static void free_login(struct login *l)
{
    free(l->user);
    free(l->password);
    free(l->room);
    free(l->server);
    free(l);
}

/* true when the folder holds a regular file */
static int has_certificate(const char *path)
{
    DIR *dir = path ? opendir(path) : NULL;
    int found = 0;
    if (dir == NULL)
        return 0;
    struct dirent *e;
    while (!found && (e = readdir(dir)) != NULL) {
        char file[4096];
        struct stat st;
        snprintf(file, sizeof(file), "%s/%s", path, e->d_name);
        found = stat(file, &st) == 0 && S_ISREG(st.st_mode);
    }
    closedir(dir);
    return found;
}

static char *call_string(JNIEnv *env, jmethodID mid)
{
    jstring s = (*env)->CallObjectMethod(env, em, mid);
    check(env);
    char *c = dup_string(env, s);
    if (s)
        (*env)->DeleteLocalRef(env, s);
    return c;
}

static void *login_thread(void *arg)
{
    struct login *l = arg;
    JNIEnv *env;
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) != JNI_OK) {
        free_login(l);
        return NULL;
    }

    char *kind = call_string(env, m_getClientKind);
    char *packet = call_string(env, m_getPacketVersion);
    char *os = call_string(env, m_getOsVersion);
    jboolean tablet = (*env)->CallBooleanMethod(env, em, m_getIsTablet);
    check(env);
    char msg[512];
    snprintf(msg, sizeof(msg), "client %s packet %s on %s, tablet %d: %s@%s room %s", kind ? kind : "", packet ? packet : "",
             os ? os : "", tablet, l->user ? l->user : "", l->server ? l->server : "", l->room ? l->room : "");
    log_message(env, msg);
    free(kind);
    free(packet);
    free(os);

    if (empty(l->user) || empty(l->password) || empty(l->room) || empty(l->server)) {
        jstring m = (*env)->NewStringUTF(env, text_for(STR_AUTH_ERROR, l->lang));
        (*env)->CallVoidMethod(env, em, m_authError, m);
        check(env);
    } else {
        char *certificates = l->tlsPort > 0 ? call_string(env, m_getCertificatesPath) : NULL;
        if (l->tlsPort > 0 && !has_certificate(certificates)) {
            jstring t = (*env)->NewStringUTF(env, text_for(STR_SSL_TITLE, l->lang));
            jstring m = (*env)->NewStringUTF(env, text_for(STR_SSL_TEXT, l->lang));
            (*env)->CallVoidMethod(env, em, m_sslError, t, m);
            check(env);
        } else {
            pthread_mutex_lock(&lock);
            int id = ++lastUserId;
            currentUserId = id;
            pthread_mutex_unlock(&lock);
            jstring name = (*env)->NewStringUTF(env, l->user);
            (*env)->CallVoidMethod(env, em, m_connected, id, name);
            check(env);
            (*env)->CallVoidMethod(env, em, m_setupAudioPlayer, 48000, 1, 2, 20.0f, 960);
            check(env);
            (*env)->CallVoidMethod(env, em, m_setupAudioRecorder, 960, 48000);
            check(env);
            jbyteArray bytes = utf8_bytes(env, l->user);
            (*env)->CallVoidMethod(env, em, m_userEntered, id, bytes, 1, ROLE_SPK);
            check(env);
            (*env)->CallVoidMethod(env, em, m_userActivated, id, bytes, 1, 1);
            check(env);
        }
        free(certificates);
    }
    free_login(l);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static void start_login(struct login *l)
{
    pthread_t t;
    if (pthread_create(&t, NULL, login_thread, l) == 0)
        pthread_detach(t);
    else
        free_login(l);
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_connect(JNIEnv *env, jobject thiz, jstring user,
        jstring password, jstring room, jstring server, jint fbkPort, jint httpPort, jint tlsPort, jstring userKey,
        jint comMode, jboolean oas, jboolean video, jint lang)
{
    struct login *l = calloc(1, sizeof(*l));
    l->user = dup_string(env, user);
    l->password = dup_string(env, password);
    l->room = dup_string(env, room);
    l->server = dup_string(env, server);
    l->tlsPort = tlsPort;
    l->lang = lang;
    language = lang;
    start_login(l);
}

static void trim(char *s)
{
    size_t n = strlen(s);
    while (n > 0 && (s[n - 1] == '\n' || s[n - 1] == '\r' || s[n - 1] == ' ' || s[n - 1] == '\t'))
        s[--n] = '\0';
}

/*
 * ref names a meeting file of key=value lines (server, username, password, room), or is a
 * meeting link id. 1: the join has started; 0: nothing was started.
 */
JNIEXPORT jint JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_connectWithIvq(JNIEnv *env, jobject thiz, jstring ref,
        jint port, jboolean tls, jint lang)
{
    char *r = dup_string(env, ref);
    if (empty(r)) {
        free(r);
        return 0;
    }
    struct login *l = calloc(1, sizeof(*l));
    l->lang = language;
    l->tlsPort = tls ? port : 0;
    FILE *f = fopen(r, "r");
    if (f != NULL) {
        char line[1024];
        while (fgets(line, sizeof(line), f) != NULL) {
            trim(line);
            char *eq = strchr(line, '=');
            if (eq == NULL)
                continue;
            *eq = '\0';
            char **field = strcmp(line, "server") == 0 ? &l->server : strcmp(line, "username") == 0 ? &l->user
                         : strcmp(line, "password") == 0 ? &l->password : strcmp(line, "room") == 0 ? &l->room : NULL;
            if (field != NULL) {
                free(*field);
                *field = strdup(eq + 1);
            }
        }
        fclose(f);
        free(r);
        if (empty(l->server) || empty(l->user) || empty(l->password) || empty(l->room)) {
            free_login(l);
            return 0;
        }
    } else {
        /* a meeting link id: the room of that link on this machine, as a guest */
        l->server = strdup("localhost");
        l->user = strdup("guest");
        l->password = strdup(r);
        l->room = r;
    }
    start_login(l);
    return 1;
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_disconnect(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    currentUserId = 0;
    pthread_mutex_unlock(&lock);
    (*env)->CallVoidMethod(env, em, m_stopAudioRecorder);
    check(env);
    (*env)->CallVoidMethod(env, em, m_stopAudioPlayer);
    check(env);
    (*env)->CallVoidMethod(env, em, m_disconnected);
    check(env);
}

/* ---------- media ---------- */

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_initInputVideoBuffer(JNIEnv *env, jobject thiz,
        jint w, jint h, jint format)
{
    captureWidth = w;
    captureHeight = h;
    captureFormat = format;
    (*env)->CallVoidMethod(env, em, m_setRenderViewBufferData, w, h, format);
    check(env);
}

/* the user's own frame comes back as the video of channel 1 (view 0) */
JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_putImage(JNIEnv *env, jobject thiz, jbyteArray frame,
        jint size)
{
    if (currentUserId <= 0 || frame == NULL || size <= 0 || size > (*env)->GetArrayLength(env, frame))
        return;
    jobject buffer = new_direct_buffer(env, size);
    if (buffer == NULL)
        return;
    (*env)->GetByteArrayRegion(env, frame, 0, size, (*env)->GetDirectBufferAddress(env, buffer));
    (*env)->CallVoidMethod(env, em, m_renderView, 0, buffer, size);
    check(env);
    (*env)->DeleteLocalRef(env, buffer);
}

/* the microphone comes back to the player as 16-bit little-endian samples */
JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_putMicSample(JNIEnv *env, jobject thiz,
        jshortArray samples, jint n)
{
    if (!audioSend || !audioEnabled || samples == NULL || n <= 0 || n > (*env)->GetArrayLength(env, samples))
        return;
    jshort *s = (*env)->GetShortArrayElements(env, samples, NULL);
    jobject buffer = new_direct_buffer(env, n * 2);
    if (buffer != NULL) {
        unsigned char *out = (*env)->GetDirectBufferAddress(env, buffer);
        for (int i = 0; i < n; i++) {
            out[2 * i] = (unsigned char) (s[i] & 0xff);
            out[2 * i + 1] = (unsigned char) ((s[i] >> 8) & 0xff);
        }
    }
    (*env)->ReleaseShortArrayElements(env, samples, s, JNI_ABORT);
    if (buffer != NULL) {
        (*env)->CallVoidMethod(env, em, m_playAudio, buffer, n);
        check(env);
        (*env)->DeleteLocalRef(env, buffer);
    }
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_setEnableAudioSend(JNIEnv *env, jobject thiz, jboolean p)
{
    audioSend = p;
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_setEnableAudio(JNIEnv *env, jobject thiz, jboolean p)
{
    audioEnabled = p;
}

JNIEXPORT jint JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_getEPPropertyAsInt(JNIEnv *env, jobject thiz, jstring name)
{
    char *n = dup_string(env, name);
    int value = n == NULL ? 0 : strcmp(n, "r_image_fps") == 0 ? rImageFps : strcmp(n, "s_image_fps") == 0 ? sImageFps : 0;
    free(n);
    return value;
}

/* ---------- conference requests and remote control ---------- */

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_requestBooking(JNIEnv *env, jobject thiz, jboolean b)
{
    (*env)->CallVoidMethod(env, em, m_bookingAccepted, b, currentUserId);
    check(env);
}

static void log_answer(JNIEnv *env, const char *what, int *last, int count, int a, int b, int c)
{
    int values[3] = {a, b, c};
    memcpy(last, values, count * sizeof(int));
    char msg[128];
    snprintf(msg, sizeof(msg), "%s %d %d %d", what, a, b, c);
    log_message(env, msg);
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_ansReadAudioLvl(JNIEnv *env, jobject thiz, jint src,
        jint audio, jint mic)
{
    log_answer(env, "ansReadAudioLvl", lastAudioLvl, 3, src, audio, mic);
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_ansWriteAudioLvl(JNIEnv *env, jobject thiz, jint src,
        jint audio, jint mic)
{
    log_answer(env, "ansWriteAudioLvl", lastWriteAudioLvl, 3, src, audio, mic);
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_ansReadMicStatus(JNIEnv *env, jobject thiz, jint src,
        jint status)
{
    log_answer(env, "ansReadMicStatus", lastMicStatus, 2, src, status, 0);
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_ansWriteMicStatus(JNIEnv *env, jobject thiz, jint src,
        jint status)
{
    log_answer(env, "ansWriteMicStatus", lastWriteMicStatus, 2, src, status, 0);
}

/* ---------- language strings ---------- */

JNIEXPORT jstring JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_getLanguageString(JNIEnv *env, jobject thiz, jint id,
        jint lang, jint kind)
{
    return (*env)->NewStringUTF(env, text_for(id, lang));
}

/* the highest language index */
JNIEXPORT jint JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_getLangClientNum(JNIEnv *env, jobject thiz)
{
    return LANGUAGES - 1;
}

JNIEXPORT void JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_setLanguage(JNIEnv *env, jobject thiz, jint lang)
{
    language = lang;
}

/* ---------- text encodings ---------- */

static const char KEY[] = "coreengine";

/* the stored password: each byte mixed with the key and its position, as hex */
JNIEXPORT jstring JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_SSLCryptoEncode(JNIEnv *env, jobject thiz, jstring s)
{
    char *in = dup_string(env, s);
    if (in == NULL)
        return NULL;
    size_t n = strlen(in);
    char *out = malloc(2 * n + 1);
    for (size_t i = 0; i < n; i++)
        sprintf(out + 2 * i, "%02x", (unsigned char) (in[i] ^ KEY[i % (sizeof(KEY) - 1)] ^ (i & 0x7f)));
    out[2 * n] = '\0';
    jstring result = (*env)->NewStringUTF(env, out);
    free(in);
    free(out);
    return result;
}

static int hex(char c)
{
    return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

/* text that is not an encoding of this stand-in decodes to "" */
JNIEXPORT jstring JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_SSLCryptoDecode(JNIEnv *env, jobject thiz, jstring s)
{
    char *in = dup_string(env, s);
    if (in == NULL)
        return NULL;
    size_t n = strlen(in) / 2;
    char *out = malloc(n + 1);
    int ok = strlen(in) % 2 == 0;
    for (size_t i = 0; ok && i < n; i++) {
        int hi = hex(in[2 * i]), lo = hex(in[2 * i + 1]);
        ok = hi >= 0 && lo >= 0;
        out[i] = (char) (((hi << 4) | lo) ^ KEY[i % (sizeof(KEY) - 1)] ^ (i & 0x7f));
        ok = ok && out[i] != '\0';
    }
    out[ok ? n : 0] = '\0';
    jstring result = (*env)->NewStringUTF(env, out);
    free(in);
    free(out);
    return result;
}

/* undoes %XX escapes */
JNIEXPORT jstring JNICALL Java_it_fenvinex_easymeetingS_Easymeeting_tlsUnescape(JNIEnv *env, jobject thiz, jstring u)
{
    char *in = dup_string(env, u);
    if (in == NULL)
        return NULL;
    char *o = in;
    for (char *p = in; *p; p++) {
        if (p[0] == '%' && hex(p[1]) >= 0 && hex(p[2]) >= 0) {
            *o++ = (char) ((hex(p[1]) << 4) | hex(p[2]));
            p += 2;
        } else {
            *o++ = *p;
        }
    }
    *o = '\0';
    jstring result = (*env)->NewStringUTF(env, in);
    free(in);
    return result;
}
