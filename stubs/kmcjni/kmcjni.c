/*
 * Stand-in for libkmcjni.so, the native library behind com.huawei.kmc.crypt.NativeAPI, which
 * can't be had here. A small working replacement over OpenSSL's libcrypto: master keys (MKs) in
 * numbered domains, kept in a primary and a standby keystore file of its own text layout:
 *   KSF1 <symm> <hmac> <kdf> <root iter> <hardware key id or -1> <salt> <root-key material>
 *   MK <domain> <key id> <status> <type> <generate type> <created> <expires> <IV + cipher>
 *   HMAC <HMAC of everything above, keyed with the root key>
 * It keeps no inter-process lock, and reads neither procLockPerm, semKey nor innerHashAlgId.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>

/* return codes, as in com.huawei.kmc.common.Errno */
enum { OK = 0, FAIL = 1, E_OPEN = 11, E_WRITE = 13, E_FORMAT = 15, E_MALLOC = 50, E_NOT_INIT = 1001,
       E_PARAM = 1004, E_INIT = 2001, E_DOMAIN = 2003, E_ROLE = 2004, E_MK_MISS = 2006, E_PWD = 2007,
       E_DATA_LEN = 3001 };

#define MAXKEY 512
#define DAY 86400LL
#define ALL 2056              /* every domain, in KmcImportCfg and KmcExportCfg */
#define HDR 44                /* version, key id, algorithm id, salt, IV: the head of a cipher text */
#define PWD_LEN 56            /* algorithm id, rounds, salt, derived bytes: a protected password */
#define HMAC_IDS 2048
#define KDF_IDS 3072
#define NATIVE(name) JNICALL Java_com_huawei_kmc_crypt_NativeAPI_##name
#define API "com/huawei/kmc/crypt/NativeAPI"

typedef struct {
    int domain, id, status, type, gen, len;
    long long created, expires;
    unsigned char key[MAXKEY]; /* masked in a state, plain in a store just read */
} Mk;

typedef struct {
    int symm, hmac, kdf, iter, hwKey;
    unsigned char salt[16], rk[32];
    char *blob; /* hex of the stored root-key material, hardware-encrypted where hwKey >= 0 */
    Mk *mk;
    int n;
} Store;

typedef struct { int kind; Mk mk; char msg[160]; } Event; /* 0 MK changed, 1 files written, 2 info */

typedef struct {
    pthread_mutex_t mu;
    char primary[4096], standby[4096];
    int domains, master, sdp, hmac, symm, ihmac, kdf, workIter, rootIter, hw;
    jobject cb;
    unsigned char mask[MAXKEY];
    Store ks;
    Event *ev;
    int nev;
} Ctx;

static int logLevel = 3;

/* ---- bytes, hex, Base64 ---- */

static void put32(unsigned char *p, int v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }

static int get32(const unsigned char *p) { return (int)((unsigned)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]); }

static char *hex(const unsigned char *p, int n)
{
    char *s = malloc(2 * n + 1);
    for (int i = 0; i < n; i++) sprintf(s + 2 * i, "%02x", p[i]);
    s[2 * n] = 0;
    return s;
}

/* Decodes the hex digits up to the first other character; -1 where odd or longer than max. */
static int unhex(const char *s, unsigned char *out, int max)
{
    int n = strspn(s, "0123456789abcdefABCDEF");
    unsigned v;
    if (n % 2 || n / 2 > max) return -1;
    for (int i = 0; i < n / 2; i++) {
        sscanf(s + 2 * i, "%2x", &v);
        out[i] = v;
    }
    return n / 2;
}

/* Decodes Base64 text, which must be whole groups of four; -1 where it is not Base64. */
static int unb64(const unsigned char *in, int n, unsigned char *out)
{
    int len;
    if (n == 0 || n % 4 || (len = EVP_DecodeBlock(out, in, n)) < 0) return -1;
    return len - (in[n - 1] == '=') - (in[n - 2] == '=');
}

static char *slurp(const char *path, size_t *n)
{
    FILE *f = fopen(path, "rb");
    char *t = NULL;
    long len;
    *n = 0;
    if (!f) return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
        && (t = malloc(len + 1)) && fread(t, 1, len, f) == (size_t)len) {
        t[len] = 0;
        *n = len;
    } else {
        free(t);
        t = NULL;
        *n = (size_t)-1;
    }
    fclose(f);
    return t;
}

static int put(const char *path, const void *p, size_t n)
{
    int fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0600);
    ssize_t w;
    if (fd < 0) return E_WRITE;
    w = write(fd, p, n);
    close(fd);
    return w == (ssize_t)n ? OK : E_WRITE;
}

/* ---- algorithms ---- */

static const EVP_MD *md_of(int id, int base)
{
    switch (id - base) {
    case 4: return EVP_sha256();
    case 5: return EVP_sha384();
    case 6: return EVP_sha512();
    case 7: return EVP_sm3();
    }
    return NULL;
}

static const EVP_CIPHER *cipher_of(int id)
{
    switch (id) {
    case 5: return EVP_aes_128_cbc();
    case 7: return EVP_aes_256_cbc();
    case 8: return EVP_aes_128_gcm();
    case 9: return EVP_aes_256_gcm();
    case 10: return EVP_sm4_cbc();
    case 11: return EVP_sm4_ctr();
    }
    return NULL;
}

/* Encrypts or decrypts n bytes with cipher id alg under key and a 16-byte iv (GCM takes 12 of
   it, and its tag follows the cipher text). Returns the output length, -1 on a failure. */
static int symm(int alg, int enc, const unsigned char *key, const unsigned char *iv,
                 const unsigned char *in, int n, unsigned char *out)
{
    const EVP_CIPHER *c = cipher_of(alg);
    int gcm = alg == 8 || alg == 9, len = 0, fin = 0, ok;
    EVP_CIPHER_CTX *x;
    if (!c || (!enc && gcm && n < 16)) return -1;
    if (!enc && gcm) n -= 16;
    x = EVP_CIPHER_CTX_new();
    ok = EVP_CipherInit_ex(x, c, NULL, NULL, NULL, enc)
        && (!gcm || EVP_CIPHER_CTX_ctrl(x, EVP_CTRL_GCM_SET_IVLEN, 12, NULL))
        && EVP_CipherInit_ex(x, NULL, NULL, key, iv, enc)
        && EVP_CipherUpdate(x, out, &len, in, n)
        && (enc || !gcm || EVP_CIPHER_CTX_ctrl(x, EVP_CTRL_GCM_SET_TAG, 16, (void *)(in + n)))
        && EVP_CipherFinal_ex(x, out + len, &fin)
        && (!enc || !gcm || EVP_CIPHER_CTX_ctrl(x, EVP_CTRL_GCM_GET_TAG, 16, out + len + fin));
    EVP_CIPHER_CTX_free(x);
    return ok ? len + fin + (enc && gcm ? 16 : 0) : -1;
}

static int pbkdf2(const EVP_MD *md, const void *pw, int n, const unsigned char *salt, int iter,
                  unsigned char *out, int len)
{
    return md && iter > 0 && PKCS5_PBKDF2_HMAC(pw, n, salt, 16, iter, md, len, out);
}

/* ---- calls into Java ---- */

static jbyteArray jbytes(JNIEnv *e, const void *p, int n)
{
    jbyteArray a = (*e)->NewByteArray(e, n);
    if (a) (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *)p);
    return a;
}

static unsigned char *bytes(JNIEnv *e, jbyteArray a, int *n)
{
    unsigned char *p;
    *n = a ? (*e)->GetArrayLength(e, a) : 0;
    if ((p = malloc(*n + 1)) && *n) (*e)->GetByteArrayRegion(e, a, 0, *n, (jbyte *)p);
    return p;
}

static void ref_bytes(JNIEnv *e, jobject ref, const void *p, int n)
{
    jclass k = (*e)->GetObjectClass(e, ref);
    (*e)->SetObjectField(e, ref, (*e)->GetFieldID(e, k, "byteArr", "[B"), jbytes(e, p, n));
}

static void ref_int(JNIEnv *e, jobject ref, int v)
{
    (*e)->SetIntField(e, ref, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, ref), "intVal", "I"), v);
}

static int int_field(JNIEnv *e, jobject o, const char *name)
{
    return (*e)->GetIntField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, "I"));
}

static void str_field(JNIEnv *e, jobject o, const char *name, char *out, size_t max)
{
    jstring s = (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name,
                                                             "Ljava/lang/String;"));
    const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
    snprintf(out, max, "%s", c ? c : "");
    if (c) (*e)->ReleaseStringUTFChars(e, s, c);
}

static jobject api_static(JNIEnv *e, const char *name, const char *sig)
{
    jclass k = (*e)->FindClass(e, API);
    return (*e)->GetStaticObjectField(e, k, (*e)->GetStaticFieldID(e, k, name, sig));
}

/* Calls a void method of o; a Java exception is cleared. */
static void call(JNIEnv *e, jobject o, const char *name, const char *sig, ...)
{
    va_list ap;
    va_start(ap, sig);
    (*e)->CallVoidMethodV(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig), ap);
    va_end(ap);
    (*e)->ExceptionClear(e);
}

/* Logs through NativeAPI.logger at level lv (1 error .. 5 trace) where the level set allows. */
static void jlog(JNIEnv *e, int lv, const char *fmt, ...)
{
    static const char *names[] = { "", "error", "warn", "info", "debug", "trace" };
    char msg[300];
    va_list ap;
    jobject lg;
    if (lv > logLevel || (*e)->PushLocalFrame(e, 8)) return;
    if ((lg = api_static(e, "logger", "Lcom/huawei/kmc/common/ILogger;"))) {
        va_start(ap, fmt);
        vsnprintf(msg, sizeof msg, fmt, ap);
        va_end(ap);
        call(e, lg, names[lv], "(Ljava/lang/String;)V", (*e)->NewStringUTF(e, msg));
    }
    (*e)->PopLocalFrame(e, NULL);
}

static int fail(JNIEnv *e, const char *what, int r)
{
    if (r) jlog(e, 1, "%s failed, code %d", what, r);
    return r;
}

static jobject sys_time(JNIEnv *e, long long t)
{
    time_t tt = (time_t)t;
    struct tm g;
    jclass k = (*e)->FindClass(e, "com/huawei/kmc/common/KmcSysTime");
    gmtime_r(&tt, &g);
    return (*e)->NewObject(e, k, (*e)->GetMethodID(e, k, "<init>", "(IIIIII)V"), g.tm_year + 1900,
                           g.tm_mon + 1, g.tm_mday, g.tm_hour, g.tm_min, g.tm_sec);
}

static jobject mk_info(JNIEnv *e, const Mk *m)
{
    jclass k = (*e)->FindClass(e, "com/huawei/kmc/common/KmcMkInfo");
    jobject o = (*e)->NewObject(e, k, (*e)->GetMethodID(e, k, "<init>", "()V"));
    const char *t = "(Lcom/huawei/kmc/common/KmcSysTime;)V";
    call(e, o, "setDomainId", "(J)V", (jlong)m->domain);
    call(e, o, "setKeyId", "(J)V", (jlong)m->id);
    call(e, o, "setStatus", "(I)V", m->status);
    call(e, o, "setKeyType", "(I)V", m->type);
    call(e, o, "setGenerateType", "(I)V", m->gen);
    call(e, o, "setMkCreateTime", t, sys_time(e, m->created));
    call(e, o, "setMkExpiredTime", t, sys_time(e, m->expires));
    return o;
}

/* Runs hwEncData or hwDecData of the hardware callback; NULL where it fails or throws. */
static unsigned char *hw_data(JNIEnv *e, jobject cb, const char *name, int key,
                              const unsigned char *p, int n, const unsigned char *salt, int *len)
{
    jmethodID mid = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), name, "(I[B[B)[B");
    jbyteArray out = (*e)->CallObjectMethod(e, cb, mid, key, jbytes(e, p, n), jbytes(e, salt, 16));
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionClear(e);
        return NULL;
    }
    return out ? bytes(e, out, len) : NULL;
}

/* Runs an int method with no argument of the hardware callback; -1 where it throws. */
static int hw_int(JNIEnv *e, jobject cb, const char *name)
{
    int r = (*e)->CallIntMethod(e, cb, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), name, "()I"));
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionClear(e);
        return -1;
    }
    return r;
}

/* ---- state ---- */

static void event(Ctx *c, int kind, const Mk *m, const char *fmt, ...)
{
    va_list ap;
    Event *v = realloc(c->ev, (c->nev + 1) * sizeof *v);
    if (!v) return;
    c->ev = v;
    v += c->nev++;
    memset(v, 0, sizeof *v);
    v->kind = kind;
    if (m) {
        v->mk = *m;
        OPENSSL_cleanse(v->mk.key, MAXKEY);
    }
    va_start(ap, fmt);
    vsnprintf(v->msg, sizeof v->msg, fmt, ap);
    va_end(ap);
}

static void mk_event(Ctx *c, const Mk *m, const char *verb)
{
    event(c, 0, m, "MK %s: domain %d, key id %d", verb, m->domain, m->id);
}

static Ctx *enter(jlong h)
{
    Ctx *c = (Ctx *)(intptr_t)h;
    if (c) pthread_mutex_lock(&c->mu);
    return c;
}

/* Unlocks the state, then makes the calls into Java that the call queued, and logs a failure. */
static int leave(JNIEnv *e, Ctx *c, int r, const char *what)
{
    Event *ev = c->ev;
    int n = c->nev;
    jobject nc;
    c->ev = NULL;
    c->nev = 0;
    pthread_mutex_unlock(&c->mu);
    for (int i = 0; i < n; i++) {
        if (ev[i].kind != 1) jlog(e, 3, "%s", ev[i].msg);
        if (ev[i].kind == 2 || (*e)->PushLocalFrame(e, 16)) continue;
        nc = api_static(e, "notifyCallback", "Lcom/huawei/kmc/common/INotifyCallback;");
        if (nc && ev[i].kind == 0)
            call(e, nc, "mkHasChanged", "(Lcom/huawei/kmc/common/KmcMkInfo;)V", mk_info(e, &ev[i].mk));
        else if (nc)
            call(e, nc, "updateKsfDone", "(Ljava/lang/String;)V", (*e)->NewStringUTF(e, c->primary));
        (*e)->PopLocalFrame(e, NULL);
    }
    free(ev);
    return fail(e, what, r);
}

static int bad_domain(Ctx *c, int d) { return d < 0 || d >= c->domains; }

static void xor_mask(const unsigned char *mask, unsigned char *k, int n)
{
    for (int i = 0; i < n; i++) k[i] ^= mask[i];
}

static void plain(Ctx *c, const Mk *m, unsigned char *k)
{
    memcpy(k, m->key, m->len);
    xor_mask(c->mask, k, m->len);
}

/* The MK of domain d with key id id, or the domain's active MK where id is 0. */
static Mk *find(Store *s, int d, int id)
{
    for (int i = 0; i < s->n; i++)
        if (s->mk[i].domain == d && (id ? s->mk[i].id == id : s->mk[i].status == 1)) return &s->mk[i];
    return NULL;
}

static int max_id(Store *s, int d)
{
    int max = 0;
    for (int i = 0; i < s->n; i++)
        if (s->mk[i].domain == d && s->mk[i].id > max) max = s->mk[i].id;
    return max;
}

static int append(Store *s, const Mk *m)
{
    Mk *v = realloc(s->mk, (s->n + 1) * sizeof *v);
    if (!v) return E_MALLOC;
    s->mk = v;
    v[s->n++] = *m;
    return OK;
}

static void free_store(Store *s)
{
    if (s->mk) OPENSSL_cleanse(s->mk, s->n * sizeof *s->mk);
    free(s->mk);
    free(s->blob);
    OPENSSL_cleanse(s, sizeof *s);
}

/* Adds an MK whose key bytes are plain; an active one becomes its domain's only active MK. */
static int add_mk(Ctx *c, const Mk *m, const char *verb)
{
    int r;
    for (int i = 0; m->status == 1 && i < c->ks.n; i++)
        if (c->ks.mk[i].domain == m->domain) c->ks.mk[i].status = 0;
    if ((r = append(&c->ks, m)) == OK) {
        xor_mask(c->mask, c->ks.mk[c->ks.n - 1].key, m->len);
        mk_event(c, m, verb);
    }
    return r;
}

/* Makes (key NULL: 32 random bytes) or registers the active MK of domain d; id 0 takes the next. */
static int new_mk(Ctx *c, int d, int id, const unsigned char *key, int len)
{
    Mk m = { .domain = d, .id = id ? id : max_id(&c->ks, d) + 1, .status = 1, .type = 3,
             .gen = key != NULL, .len = key ? len : 32, .created = time(NULL) };
    int r;
    m.expires = m.created + 180 * DAY;
    if (key) memcpy(m.key, key, len);
    else if (RAND_bytes(m.key, 32) != 1) return FAIL;
    r = add_mk(c, &m, key ? "registered" : "made");
    OPENSSL_cleanse(m.key, MAXKEY);
    return r;
}

static void drop(Ctx *c, int i)
{
    mk_event(c, &c->ks.mk[i], "removed");
    OPENSSL_cleanse(&c->ks.mk[i], sizeof(Mk));
    memmove(&c->ks.mk[i], &c->ks.mk[i + 1], (c->ks.n - i - 1) * sizeof(Mk));
    c->ks.n--;
}

/* ---- keystore files ---- */

static void mk_line(FILE *f, const Mk *m, const unsigned char *data, int n)
{
    char *h = hex(data, n);
    fprintf(f, "MK %d %d %d %d %d %lld %lld %s\n", m->domain, m->id, m->status, m->type, m->gen,
            m->created, m->expires, h);
    free(h);
}

/* Reads "MK" lines into s; with rk, their data is decrypted with cipher alg, else it is the key. */
static int parse_mks(char *t, Store *s, int alg, const unsigned char *rk)
{
    char *save = NULL, hx[1200];
    unsigned char raw[600], out[600];
    int r = OK, n;
    for (char *l = strtok_r(t, "\n", &save); l && !r; l = strtok_r(NULL, "\n", &save)) {
        Mk m = { 0 };
        if (sscanf(l, "MK %d %d %d %d %d %lld %lld %1199s", &m.domain, &m.id, &m.status, &m.type,
                   &m.gen, &m.created, &m.expires, hx) != 8 || m.id < 1 || (n = unhex(hx, raw, sizeof raw)) < 0)
            r = E_FORMAT;
        else if (rk) n = n > 16 ? symm(alg, 0, rk, raw, raw + 16, n - 16, out) : -1;
        else memcpy(out, raw, n);
        if (!r && (n < 1 || n > MAXKEY)) r = E_FORMAT;
        if (!r) {
            memcpy(m.key, out, m.len = n);
            r = append(s, &m);
        }
        OPENSSL_cleanse(&m, sizeof m);
        OPENSSL_cleanse(out, sizeof out);
    }
    return r;
}

/* Reads and checks a keystore file into s (plain key bytes), its text into raw where asked.
   E_OPEN where it is missing, E_FORMAT where it fails, E_INIT where the hardware fails. */
static int load(JNIEnv *e, jobject cb, const char *path, Store *s, char **raw, size_t *rawn)
{
    size_t n;
    char *t = slurp(path, &n), *last, *body, salt[40];
    unsigned char bb[1024], mat[32], mac[64], fmac[64], *hw = NULL;
    unsigned int ml = 0;
    int off = 0, bl, hl = 0, r = E_FORMAT;
    memset(s, 0, sizeof *s);
    if (!t) return n == (size_t)-1 ? E_FORMAT : E_OPEN;
    last = n > 1 && strlen(t) == n ? memrchr(t, '\n', n - 1) : NULL;
    if (!last || strncmp(last, "\nHMAC ", 6)
        || sscanf(t, "KSF1 %d %d %d %d %d %39s %n", &s->symm, &s->hmac, &s->kdf, &s->iter, &s->hwKey,
                  salt, &off) != 6 || !off || unhex(salt, s->salt, 16) != 16 || !cipher_of(s->symm)
        || !md_of(s->hmac, HMAC_IDS) || (bl = unhex(t + off, bb, sizeof bb)) < 0)
        goto out;
    s->blob = strndup(t + off, strcspn(t + off, "\n"));
    if (s->hwKey >= 0) {
        if (!cb) goto out;
        if (!(hw = hw_data(e, cb, "hwDecData", s->hwKey, bb, bl, s->salt, &hl))) {
            r = E_INIT;
            goto out;
        }
        if (hl != 32) goto out;
        memcpy(mat, hw, 32);
    } else if (bl == 32) {
        memcpy(mat, bb, 32);
    } else {
        goto out;
    }
    if (!pbkdf2(md_of(s->kdf, KDF_IDS), mat, 32, s->salt, s->iter, s->rk, 32)
        || !HMAC(md_of(s->hmac, HMAC_IDS), s->rk, 32, (unsigned char *)t, last + 1 - t, mac, &ml)
        || unhex(last + 6, fmac, sizeof fmac) != (int)ml || CRYPTO_memcmp(mac, fmac, ml))
        goto out;
    body = strndup(strchr(t, '\n') + 1, last + 1 - (strchr(t, '\n') + 1));
    r = parse_mks(body, s, s->symm, s->rk);
    free(body);
out:
    OPENSSL_cleanse(mat, sizeof mat);
    if (hw) OPENSSL_cleanse(hw, hl);
    free(hw);
    if (r) free_store(s);
    if (!r && raw) {
        *raw = t;
        *rawn = n;
    } else {
        free(t);
    }
    return r;
}

/* The keystore text of the MKs of domain d (ALL: every MK), under the state's root key. */
static int build(Ctx *c, int d, char **out, size_t *len)
{
    Store *s = &c->ks;
    FILE *f = open_memstream(out, len);
    char *h = hex(s->salt, 16);
    unsigned char k[MAXKEY], buf[600], mac[64];
    unsigned int ml = 0;
    int r = OK, n;
    fprintf(f, "KSF1 %d %d %d %d %d %s %s\n", s->symm, s->hmac, s->kdf, s->iter, s->hwKey, h, s->blob);
    free(h);
    for (int i = 0; i < s->n && !r; i++) {
        if (d != ALL && s->mk[i].domain != d) continue;
        plain(c, &s->mk[i], k);
        RAND_bytes(buf, 16);
        if ((n = symm(s->symm, 1, s->rk, buf, k, s->mk[i].len, buf + 16)) < 0) r = FAIL;
        else mk_line(f, &s->mk[i], buf, n + 16);
    }
    OPENSSL_cleanse(k, sizeof k);
    fflush(f);
    if (!r && !HMAC(md_of(s->hmac, HMAC_IDS), s->rk, 32, (unsigned char *)*out, *len, mac, &ml)) r = FAIL;
    h = hex(mac, ml);
    fprintf(f, "HMAC %s\n", h);
    free(h);
    fclose(f);
    return r;
}

/* Writes every MK to the primary file and then the standby file. */
static int save(Ctx *c)
{
    char *t = NULL;
    size_t n = 0;
    int r = build(c, ALL, &t, &n);
    if (!r) r = put(c->primary, t, n);
    if (!r) r = put(c->standby, t, n);
    if (!r) event(c, 1, NULL, "files written");
    free(t);
    return r;
}

/* A fresh salt and root-key material (hardware-protected with enableHw) with the configured
   algorithms, and the root key derived from them. */
static int new_root(JNIEnv *e, Ctx *c, Store *s)
{
    unsigned char mat[32], *blob = NULL;
    int r = OK, n = 0;
    jobject ref;
    *s = (Store){ .symm = c->symm, .hmac = c->ihmac, .kdf = c->kdf, .iter = c->rootIter, .hwKey = -1 };
    if (RAND_bytes(s->salt, 16) != 1 || RAND_bytes(mat, 32) != 1) return FAIL;
    if (c->hw) {
        ref = (*e)->CallObjectMethod(e, c->cb, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, c->cb),
                                     "hwNewRootKey", "()Lcom/huawei/kmc/common/JNIRefObj;"));
        if ((*e)->ExceptionCheck(e) || !ref) {
            (*e)->ExceptionClear(e);
            r = E_INIT;
        } else if (!(blob = hw_data(e, c->cb, "hwEncData", s->hwKey = int_field(e, ref, "intVal"), mat,
                                    32, s->salt, &n))) {
            r = E_INIT;
        }
        s->blob = blob ? hex(blob, n) : NULL;
        free(blob);
    } else {
        s->blob = hex(mat, 32);
    }
    if (!r && !pbkdf2(md_of(s->kdf, KDF_IDS), mat, 32, s->salt, s->iter, s->rk, 32)) r = FAIL;
    OPENSSL_cleanse(mat, sizeof mat);
    return r;
}

/* Init: the primary file, else the standby, repairing the other; else a new keystore. */
static int open_ks(JNIEnv *e, Ctx *c)
{
    Store ks;
    char *good = NULL, *other;
    size_t gn = 0, on = 0;
    int rp = load(e, c->cb, c->primary, &ks, &good, &gn), r = OK;
    int rs = rp == OK || rp == E_INIT ? rp : load(e, c->cb, c->standby, &ks, &good, &gn);
    const char *otherPath = rp ? c->primary : c->standby;
    if (rs == E_INIT) return E_INIT;
    if (rs)
        return rp != E_OPEN || rs != E_OPEN ? E_FORMAT : !c->master ? E_INIT
            : (r = new_root(e, c, &c->ks)) || (r = new_mk(c, 0, 0, NULL, 0)) ? r : save(c);
    c->ks = ks;
    for (int i = 0; i < c->ks.n; i++) xor_mask(c->mask, c->ks.mk[i].key, c->ks.mk[i].len);
    other = slurp(otherPath, &on);
    if (!other || on != gn || memcmp(other, good, gn)) {
        r = put(otherPath, good, gn);
        if (!r) event(c, 1, NULL, "files written");
    }
    free(other);
    free(good);
    return r;
}

static void destroy(JNIEnv *e, Ctx *c)
{
    free_store(&c->ks);
    free(c->ev);
    if (c->cb) (*e)->DeleteGlobalRef(e, c->cb);
    pthread_mutex_destroy(&c->mu);
    OPENSSL_cleanse(c, sizeof *c);
    free(c);
}

/* ---- native methods ---- */

JNIEXPORT void NATIVE(keSetLogLevel)(JNIEnv *e, jclass k, jint lv)
{
    logLevel = lv;
}

JNIEXPORT jint NATIVE(keInitializeNative)(JNIEnv *e, jobject self, jobject cfg)
{
    Ctx *c = calloc(1, sizeof *c);
    jclass api = (*e)->FindClass(e, API);
    jobject cb;
    int r = OK;
    if (!c) return fail(e, "keInitialize", E_MALLOC);
    str_field(e, cfg, "primaryKeyStoreFile", c->primary, sizeof c->primary);
    str_field(e, cfg, "standbyKeyStoreFile", c->standby, sizeof c->standby);
    c->domains = int_field(e, cfg, "domainCount");
    c->master = int_field(e, cfg, "role") == 1;
    c->sdp = int_field(e, cfg, "sdpAlgId");
    c->hmac = int_field(e, cfg, "hmacAlgId");
    c->symm = int_field(e, cfg, "innerSymmAlgId");
    c->ihmac = int_field(e, cfg, "innerHmacAlgId");
    c->kdf = int_field(e, cfg, "innerKdfAlgId");
    c->workIter = int_field(e, cfg, "workKeyIter");
    c->rootIter = int_field(e, cfg, "rootKeyIter");
    c->hw = int_field(e, cfg, "enableHw") == 1;
    pthread_mutex_init(&c->mu, NULL);
    RAND_bytes(c->mask, MAXKEY);
    if (c->hw) {
        cb = (*e)->GetObjectField(e, self, (*e)->GetFieldID(e, api, "hardCallBack",
                                                             "Lcom/huawei/kmc/common/IHardwareCallback;"));
        if (!cb || hw_int(e, (c->cb = (*e)->NewGlobalRef(e, cb)), "hwInitKeyMgr") != 0) r = E_INIT;
    }
    if (!r) r = open_ks(e, c);
    if (r) {
        destroy(e, c);
        return fail(e, "keInitialize", r);
    }
    (*e)->SetLongField(e, self, (*e)->GetFieldID(e, api, "context", "J"), (jlong)(intptr_t)c);
    event(c, 2, NULL, "KMC initialised: %d MKs, %s", c->ks.n, c->master ? "master" : "agent");
    return leave(e, enter((jlong)(intptr_t)c), OK, "keInitialize");
}

JNIEXPORT jint NATIVE(keFinalize)(JNIEnv *e, jobject self, jlong h)
{
    Ctx *c = (Ctx *)(intptr_t)h;
    if (!c) return fail(e, "keFinalize", E_NOT_INIT);
    if (c->hw) hw_int(e, c->cb, "hwUinitKeyMgr");
    destroy(e, c);
    return OK;
}

/* Cipher text: version 1, key id, algorithm id, salt, IV, then the data (GCM: and its tag). */
static int seal(Ctx *c, int d, const unsigned char *p, int n, unsigned char *out, int *len)
{
    unsigned char k[MAXKEY], wk[32];
    Mk *m;
    int r = FAIL;
    if (bad_domain(c, d)) return E_DOMAIN;
    if (!(m = find(&c->ks, d, 0))) return E_MK_MISS;
    put32(out, 1);
    put32(out + 4, m->id);
    put32(out + 8, c->sdp);
    plain(c, m, k);
    if (cipher_of(c->sdp) && RAND_bytes(out + 12, 32) == 1
        && pbkdf2(EVP_sha256(), k, m->len, out + 12, c->workIter, wk, EVP_CIPHER_key_length(cipher_of(c->sdp)))
        && (*len = symm(c->sdp, 1, wk, out + 28, p, n, out + HDR)) >= 0) {
        *len += HDR;
        r = OK;
    }
    OPENSSL_cleanse(k, sizeof k);
    OPENSSL_cleanse(wk, sizeof wk);
    return r;
}

static int unseal(Ctx *c, int d, const unsigned char *in, int n, unsigned char *out, int *len)
{
    unsigned char k[MAXKEY], wk[32];
    Mk *m;
    int alg, r = FAIL;
    if (bad_domain(c, d)) return E_DOMAIN;
    if (n < HDR) return E_DATA_LEN;
    if (get32(in + 4) < 1 || !(m = find(&c->ks, d, get32(in + 4)))) return E_MK_MISS;
    alg = get32(in + 8);
    if (get32(in) != 1 || !cipher_of(alg)) return E_PARAM;
    plain(c, m, k);
    if (pbkdf2(EVP_sha256(), k, m->len, in + 12, c->workIter, wk, EVP_CIPHER_key_length(cipher_of(alg)))
        && (*len = symm(alg, 0, wk, in + 28, in + HDR, n - HDR, out)) >= 0)
        r = OK;
    OPENSSL_cleanse(k, sizeof k);
    OPENSSL_cleanse(wk, sizeof wk);
    return r;
}

JNIEXPORT jint NATIVE(keEncryptByDomain)(JNIEnv *e, jobject o, jlong h, jint d, jbyteArray plainText,
                                         jobject ref)
{
    int n, len = 0, r;
    unsigned char *p = bytes(e, plainText, &n), *out = malloc(HDR + n + 32);
    Ctx *c = enter(h);
    if (!c) r = E_NOT_INIT;
    else if (!(r = seal(c, d, p, n, out, &len))) ref_bytes(e, ref, out, len);
    OPENSSL_cleanse(p, n);
    free(p);
    free(out);
    return c ? leave(e, c, r, "keEncryptByDomain") : fail(e, "keEncryptByDomain", r);
}

JNIEXPORT jint NATIVE(keDecryptByDomain)(JNIEnv *e, jobject o, jlong h, jint d, jbyteArray cipherText,
                                         jobject ref)
{
    int n, len = 0, r;
    unsigned char *p = bytes(e, cipherText, &n), *out = malloc(n + 32);
    Ctx *c = enter(h);
    if (!c) r = E_NOT_INIT;
    else if (!(r = unseal(c, d, p, n, out, &len))) ref_bytes(e, ref, out, len);
    OPENSSL_cleanse(out, n + 32);
    free(p);
    free(out);
    return c ? leave(e, c, r, "keDecryptByDomain") : fail(e, "keDecryptByDomain", r);
}

JNIEXPORT jint NATIVE(keReEncryptByDomain)(JNIEnv *e, jobject o, jlong h, jint d, jbyteArray cipherText,
                                           jobject ref)
{
    int n, len = 0, r;
    unsigned char *p = bytes(e, cipherText, &n), *mid = malloc(n + 32), *out = malloc(HDR + n + 64);
    Ctx *c = enter(h);
    if (!c) r = E_NOT_INIT;
    else if (!(r = unseal(c, d, p, n, mid, &len)) && !(r = seal(c, d, mid, len, out, &len)))
        ref_bytes(e, ref, out, len);
    OPENSSL_cleanse(mid, n + 32);
    free(p);
    free(mid);
    free(out);
    return c ? leave(e, c, r, "keReEncryptByDomain") : fail(e, "keReEncryptByDomain", r);
}

JNIEXPORT jint NATIVE(keActiveNewKey)(JNIEnv *e, jobject o, jlong h, jint d)
{
    Ctx *c = enter(h);
    int r;
    if (!c) return fail(e, "keActiveNewKey", E_NOT_INIT);
    r = !c->master ? E_ROLE : bad_domain(c, d) ? E_DOMAIN : new_mk(c, d, 0, NULL, 0);
    return leave(e, c, r ? r : save(c), "keActiveNewKey");
}

JNIEXPORT jint NATIVE(keCheckAndUpdateMk)(JNIEnv *e, jobject o, jlong h, jint d, jint advanceDay)
{
    Ctx *c = enter(h);
    Mk *m;
    int r = OK;
    if (!c) return fail(e, "keCheckAndUpdateMk", E_NOT_INIT);
    if (bad_domain(c, d)) r = E_DOMAIN;
    else if ((m = find(&c->ks, d, 0)) && m->expires > time(NULL) + advanceDay * DAY) r = OK;
    else if (!c->master) r = E_ROLE;
    else if (!(r = new_mk(c, d, 0, NULL, 0))) r = save(c);
    return leave(e, c, r, "keCheckAndUpdateMk");
}

static int gen(JNIEnv *e, jlong h, int len, jobject ref, int b64)
{
    unsigned char k[MAXKEY], t[MAXKEY * 4 / 3 + 4];
    int r = !h ? E_NOT_INIT : len < 1 || len > MAXKEY ? E_PARAM : RAND_bytes(k, len) == 1 ? OK : FAIL;
    if (!r && b64) ref_bytes(e, ref, t, EVP_EncodeBlock(t, k, len));
    else if (!r) ref_bytes(e, ref, k, len);
    OPENSSL_cleanse(k, sizeof k);
    OPENSSL_cleanse(t, sizeof t);
    return fail(e, "keGenSecKey", r);
}

JNIEXPORT jint NATIVE(keGenSecKey)(JNIEnv *e, jobject o, jlong h, jint len, jobject ref)
{
    return gen(e, h, len, ref, 1);
}

JNIEXPORT jint NATIVE(keGenSecByteKey)(JNIEnv *e, jobject o, jlong h, jint len, jobject ref)
{
    return gen(e, h, len, ref, 0);
}

static int reg(JNIEnv *e, jlong h, int d, int id, jbyteArray key, int b64)
{
    int kn, n, r;
    unsigned char *k = bytes(e, key, &kn), *raw = b64 ? malloc(kn + 4) : k;
    Ctx *c = enter(h);
    n = b64 ? unb64(k, kn, raw) : kn;
    if (!c) r = E_NOT_INIT;
    else if (!c->master) r = E_ROLE;
    else if (bad_domain(c, d)) r = E_DOMAIN;
    else if (n < 1 || n > MAXKEY || id < 0 || (id && find(&c->ks, d, id))) r = E_PARAM;
    else if (!(r = new_mk(c, d, id, raw, n))) r = save(c);
    OPENSSL_cleanse(k, kn);
    if (b64) {
        OPENSSL_cleanse(raw, kn + 4);
        free(raw);
    }
    free(k);
    return c ? leave(e, c, r, "keRegisterKey") : fail(e, "keRegisterKey", r);
}

JNIEXPORT jint NATIVE(keRegisterKey)(JNIEnv *e, jobject o, jlong h, jint d, jint id, jbyteArray key)
{
    return reg(e, h, d, id, key, 1);
}

JNIEXPORT jint NATIVE(keRegisterByteKey)(JNIEnv *e, jobject o, jlong h, jint d, jint id, jbyteArray key)
{
    return reg(e, h, d, id, key, 0);
}

JNIEXPORT jint NATIVE(keGetKeyByID)(JNIEnv *e, jobject o, jlong h, jint d, jint id, jobject ref, jint b64)
{
    unsigned char k[MAXKEY], t[MAXKEY * 4 / 3 + 4];
    Ctx *c = enter(h);
    Mk *m;
    int r = OK;
    if (!c) return fail(e, "keGetKeyByID", E_NOT_INIT);
    if (bad_domain(c, d)) r = E_DOMAIN;
    else if (id < 0 || !(m = find(&c->ks, d, id))) r = E_MK_MISS;
    else {
        plain(c, m, k);
        if (b64 == 1) ref_bytes(e, ref, t, EVP_EncodeBlock(t, k, m->len));
        else ref_bytes(e, ref, k, m->len);
    }
    OPENSSL_cleanse(k, sizeof k);
    OPENSSL_cleanse(t, sizeof t);
    return leave(e, c, r, "keGetKeyByID");
}

JNIEXPORT jint NATIVE(keGetMaxMkID)(JNIEnv *e, jobject o, jlong h, jint d, jobject ref)
{
    Ctx *c = enter(h);
    int r = OK;
    if (!c) return fail(e, "keGetMaxMkID", E_NOT_INIT);
    if (bad_domain(c, d)) r = E_DOMAIN;
    else ref_int(e, ref, max_id(&c->ks, d));
    return leave(e, c, r, "keGetMaxMkID");
}

JNIEXPORT jint NATIVE(keIsExistMkID)(JNIEnv *e, jobject o, jlong h, jint d, jint id, jobject ref)
{
    Ctx *c = enter(h);
    int r = OK;
    if (!c) return fail(e, "keIsExistMkID", E_NOT_INIT);
    if (bad_domain(c, d)) r = E_DOMAIN;
    else ref_int(e, ref, id > 0 && find(&c->ks, d, id) != NULL);
    return leave(e, c, r, "keIsExistMkID");
}

/* HMAC data: version, key id, algorithm id, then the MAC. */
static int mac(Ctx *c, const Mk *m, int alg, const unsigned char *p, int n, unsigned char *out)
{
    unsigned char k[MAXKEY];
    unsigned int ml = 0;
    plain(c, m, k);
    if (!md_of(alg, HMAC_IDS) || !HMAC(md_of(alg, HMAC_IDS), k, m->len, p, n, out, &ml)) ml = 0;
    OPENSSL_cleanse(k, sizeof k);
    return ml;
}

static int hmac(JNIEnv *e, jlong h, int d, jbyteArray plainText, jobject ref, int version)
{
    int n, ml, r = OK;
    unsigned char *p = bytes(e, plainText, &n), out[12 + EVP_MAX_MD_SIZE];
    Ctx *c = enter(h);
    Mk *m;
    if (!c) r = E_NOT_INIT;
    else if (bad_domain(c, d)) r = E_DOMAIN;
    else if (!(m = find(&c->ks, d, 0))) r = E_MK_MISS;
    else if (!(ml = mac(c, m, c->hmac, p, n, out + 12))) r = FAIL;
    else {
        put32(out, version);
        put32(out + 4, m->id);
        put32(out + 8, c->hmac);
        ref_bytes(e, ref, out, 12 + ml);
    }
    free(p);
    return c ? leave(e, c, r, "keHmacByDomain") : fail(e, "keHmacByDomain", r);
}

JNIEXPORT jint NATIVE(keHmacByDomain)(JNIEnv *e, jobject o, jlong h, jint d, jbyteArray p, jobject ref)
{
    return hmac(e, h, d, p, ref, 1);
}

JNIEXPORT jint NATIVE(keHmacByDomainV2)(JNIEnv *e, jobject o, jlong h, jint d, jbyteArray p, jobject ref)
{
    return hmac(e, h, d, p, ref, 2);
}

JNIEXPORT jint NATIVE(keHmacVerifyByDomain)(JNIEnv *e, jobject o, jlong h, jint d, jbyteArray plainText,
                                            jbyteArray hmacData, jobject ref)
{
    int n, hn, ml, r = OK;
    unsigned char *p = bytes(e, plainText, &n), *hd = bytes(e, hmacData, &hn), out[EVP_MAX_MD_SIZE];
    Ctx *c = enter(h);
    Mk *m;
    if (!c) r = E_NOT_INIT;
    else if (bad_domain(c, d)) r = E_DOMAIN;
    else if (hn < 12 || !md_of(get32(hd + 8), HMAC_IDS)) r = E_PARAM;
    else if (get32(hd + 4) < 1 || !(m = find(&c->ks, d, get32(hd + 4)))) r = E_MK_MISS;
    else {
        ml = mac(c, m, get32(hd + 8), p, n, out);
        ref_int(e, ref, ml && ml == hn - 12 && !CRYPTO_memcmp(out, hd + 12, ml));
    }
    free(p);
    free(hd);
    return c ? leave(e, c, r, "keHmacVerifyByDomain") : fail(e, "keHmacVerifyByDomain", r);
}

/* Protected password: KDF id, rounds, salt, derived bytes. */
JNIEXPORT jint NATIVE(keProtectPwdEx)(JNIEnv *e, jobject o, jlong h, jint alg, jint iter, jbyteArray pwd,
                                      jobject ref)
{
    int n, r;
    unsigned char *p = bytes(e, pwd, &n), out[PWD_LEN];
    put32(out, alg);
    put32(out + 4, iter);
    r = !h ? E_NOT_INIT : !md_of(alg, KDF_IDS) || iter < 1 ? E_PARAM
        : RAND_bytes(out + 8, 16) == 1 && pbkdf2(md_of(alg, KDF_IDS), p, n, out + 8, iter, out + 24, 32) ? OK : FAIL;
    if (!r) ref_bytes(e, ref, out, PWD_LEN);
    OPENSSL_cleanse(p, n);
    free(p);
    return fail(e, "keProtectPwdEx", r);
}

JNIEXPORT jint NATIVE(keVerifyPwdEx)(JNIEnv *e, jobject o, jlong h, jbyteArray pwd, jbyteArray protectPwd)
{
    int n, pn, r;
    unsigned char *p = bytes(e, pwd, &n), *pp = bytes(e, protectPwd, &pn), out[32];
    const EVP_MD *md = pn == PWD_LEN ? md_of(get32(pp), KDF_IDS) : NULL;
    r = !h ? E_NOT_INIT : !md ? E_PARAM : !pbkdf2(md, p, n, pp + 8, get32(pp + 4), out, 32) ? E_PARAM
        : CRYPTO_memcmp(out, pp + 24, 32) ? E_PWD : OK;
    OPENSSL_cleanse(p, n);
    OPENSSL_cleanse(out, sizeof out);
    free(p);
    free(pp);
    return fail(e, "keVerifyPwdEx", r);
}

JNIEXPORT jint NATIVE(keRemoveKeyByID)(JNIEnv *e, jobject o, jlong h, jint d, jint id)
{
    Ctx *c = enter(h);
    Mk *m = NULL;
    int r;
    if (!c) return fail(e, "keRemoveKeyByID", E_NOT_INIT);
    r = !c->master ? E_ROLE : bad_domain(c, d) ? E_DOMAIN : id < 1 || !(m = find(&c->ks, d, id)) ? E_MK_MISS : OK;
    if (!r) {
        drop(c, m - c->ks.mk);
        r = save(c);
    }
    return leave(e, c, r, "keRemoveKeyByID");
}

JNIEXPORT jint NATIVE(keGetMkCount)(JNIEnv *e, jobject o, jlong h)
{
    Ctx *c = enter(h);
    int n;
    if (!c) return fail(e, "keGetMkCount", E_NOT_INIT);
    n = c->ks.n;
    leave(e, c, OK, "keGetMkCount");
    return n;
}

JNIEXPORT jobject NATIVE(keGetMkInfo)(JNIEnv *e, jobject o, jlong h, jint idx)
{
    Ctx *c = enter(h);
    Mk m;
    int ok;
    if (!c) return NULL;
    if ((ok = idx >= 0 && idx < c->ks.n)) m = c->ks.mk[idx];
    leave(e, c, OK, "keGetMkInfo");
    if (!ok) return NULL;
    OPENSSL_cleanse(m.key, MAXKEY);
    return mk_info(e, &m);
}

JNIEXPORT void NATIVE(kePrintAllInfoToLog)(JNIEnv *e, jobject o, jlong h)
{
    Ctx *c = enter(h);
    Mk *m;
    if (!c) return;
    for (int i = 0; i < c->ks.n; i++) {
        m = &c->ks.mk[i];
        event(c, 2, NULL, "MK domain %d, key id %d, status %d, type %d, generate type %d, created %lld, expires %lld",
              m->domain, m->id, m->status, m->type, m->gen, m->created, m->expires);
    }
    leave(e, c, OK, "kePrintAllInfoToLog");
}

/* Adds the MKs of s in domain d (ALL: every domain) to the state: mode 1 first removes the
   state's MKs of d, mode 2 keeps an MK already there, else a file's MK replaces it; gen >= 0 sets
   the generate type. The files are written. */
static int merge(Ctx *c, Store *s, int d, int mode, int gen)
{
    Mk *m, *old;
    int r = OK;
    for (int i = c->ks.n; mode == 1 && i-- > 0;)
        if (d == ALL || c->ks.mk[i].domain == d) drop(c, i);
    for (int i = 0; i < s->n && !r; i++) {
        m = &s->mk[i];
        if ((d != ALL && m->domain != d) || bad_domain(c, m->domain)) continue;
        if ((old = find(&c->ks, m->domain, m->id))) {
            if (mode == 2) continue;
            drop(c, old - c->ks.mk);
        }
        if (gen >= 0) m->gen = gen;
        r = add_mk(c, m, "imported");
    }
    return r ? r : save(c);
}

static void file_name(JNIEnv *e, jbyteArray file, char *out, size_t max)
{
    int n;
    unsigned char *p = bytes(e, file, &n);
    p[n] = 0;
    snprintf(out, max, "%s", (char *)p);
    free(p);
}

/* MK file: "KMK1", salt, IV, then the "MK" lines under AES-256-GCM with its tag. */
JNIEXPORT jint NATIVE(keExportMkFile)(JNIEnv *e, jobject o, jlong h, jbyteArray file, jbyteArray pwd)
{
    char path[4096], *t = NULL;
    size_t tn = 0;
    int n, len, r = OK;
    unsigned char *p = bytes(e, pwd, &n), k[MAXKEY], wk[32], *out = NULL;
    Ctx *c = enter(h);
    FILE *f;
    file_name(e, file, path, sizeof path);
    if (!c) {
        free(p);
        return fail(e, "keExportMkFile", E_NOT_INIT);
    }
    f = open_memstream(&t, &tn);
    for (int i = 0; i < c->ks.n; i++) {
        plain(c, &c->ks.mk[i], k);
        mk_line(f, &c->ks.mk[i], k, c->ks.mk[i].len);
    }
    fclose(f);
    out = malloc(36 + tn + 16);
    memcpy(out, "KMK1", 4);
    if (RAND_bytes(out + 4, 32) != 1 || !pbkdf2(EVP_sha256(), p, n, out + 4, 10000, wk, 32)
        || (len = symm(9, 1, wk, out + 20, (unsigned char *)t, tn, out + 36)) < 0)
        r = FAIL;
    else
        r = put(path, out, 36 + len);
    OPENSSL_cleanse(t, tn);
    OPENSSL_cleanse(k, sizeof k);
    OPENSSL_cleanse(wk, sizeof wk);
    free(t);
    free(out);
    free(p);
    return leave(e, c, r, "keExportMkFile");
}

JNIEXPORT jint NATIVE(keImportMkFile)(JNIEnv *e, jobject o, jlong h, jbyteArray file, jbyteArray pwd)
{
    char path[4096], *t;
    size_t tn;
    int n, len = 0, r;
    unsigned char *p = bytes(e, pwd, &n), wk[32], *out = NULL;
    Ctx *c;
    Store s = { 0 };
    file_name(e, file, path, sizeof path);
    t = slurp(path, &tn);
    if (!h) r = E_NOT_INIT;
    else if (!t) r = tn == (size_t)-1 ? E_FORMAT : E_OPEN;
    else if (tn < 52 || memcmp(t, "KMK1", 4)) r = E_FORMAT;
    else if (!pbkdf2(EVP_sha256(), p, n, (unsigned char *)t + 4, 10000, wk, 32)) r = FAIL;
    else if ((len = symm(9, 0, wk, (unsigned char *)t + 20, (unsigned char *)t + 36, tn - 36,
                          out = malloc(tn + 1))) < 0) r = E_PWD;
    else {
        out[len] = 0;
        r = parse_mks((char *)out, &s, 0, NULL);
    }
    if (out) OPENSSL_cleanse(out, tn + 1);
    free(out);
    free(t);
    free(p);
    OPENSSL_cleanse(wk, sizeof wk);
    if (!r && (c = enter(h))) r = leave(e, c, !c->master ? E_ROLE : merge(c, &s, ALL, 0, 1), "keImportMkFile");
    else r = fail(e, "keImportMkFile", r);
    free_store(&s);
    return r;
}

JNIEXPORT jint NATIVE(keExportKsf)(JNIEnv *e, jobject o, jlong h, jobject cfg)
{
    char path[4096], *t = NULL;
    size_t tn = 0;
    int d = int_field(e, cfg, "domainId"), r;
    Ctx *c = enter(h);
    if (!c) return fail(e, "keExportKsf", E_NOT_INIT);
    str_field(e, cfg, "exportKsfName", path, sizeof path);
    r = d != ALL && bad_domain(c, d) ? E_DOMAIN : build(c, d, &t, &tn);
    if (!r) r = put(path, t, tn);
    free(t);
    return leave(e, c, r, "keExportKsf");
}

JNIEXPORT jint NATIVE(keImportKsf)(JNIEnv *e, jobject o, jlong h, jobject cfg)
{
    char path[4096];
    int d = int_field(e, cfg, "domainId"), mode = int_field(e, cfg, "importMode"), r;
    Ctx *c = (Ctx *)(intptr_t)h;
    Store s = { 0 };
    if (!c) return fail(e, "keImportKsf", E_NOT_INIT);
    str_field(e, cfg, "importKsfName", path, sizeof path);
    if ((r = load(e, c->cb, path, &s, NULL, NULL)) == E_INIT) r = FAIL;
    if (r) return fail(e, "keImportKsf", r);
    enter(h);
    r = !c->master ? E_ROLE : d != ALL && bad_domain(c, d) ? E_DOMAIN : merge(c, &s, d, mode, -1);
    free_store(&s);
    return leave(e, c, r, "keImportKsf");
}

JNIEXPORT jint NATIVE(keRefreshMkMask)(JNIEnv *e, jobject o, jlong h)
{
    unsigned char mask[MAXKEY];
    Ctx *c = enter(h);
    int r = OK;
    if (!c) return fail(e, "keRefreshMkMask", E_NOT_INIT);
    if (RAND_bytes(mask, MAXKEY) != 1) r = FAIL;
    for (int i = 0; !r && i < c->ks.n; i++) {
        xor_mask(c->mask, c->ks.mk[i].key, c->ks.mk[i].len);
        xor_mask(mask, c->ks.mk[i].key, c->ks.mk[i].len);
    }
    if (!r) memcpy(c->mask, mask, MAXKEY);
    OPENSSL_cleanse(mask, sizeof mask);
    return leave(e, c, r, "keRefreshMkMask");
}

JNIEXPORT jint NATIVE(keUpdateRootKey)(JNIEnv *e, jobject o, jlong h)
{
    Ctx *c = (Ctx *)(intptr_t)h;
    Store s, old;
    int r;
    if (!c) return fail(e, "keUpdateRootKey", E_NOT_INIT);
    if (!c->master) return fail(e, "keUpdateRootKey", E_ROLE);
    if ((r = new_root(e, c, &s))) {
        free_store(&s);
        return fail(e, "keUpdateRootKey", r == E_INIT ? FAIL : r);
    }
    enter(h);
    old = c->ks;
    s.mk = old.mk;
    s.n = old.n;
    c->ks = s;
    free(old.blob);
    OPENSSL_cleanse(old.rk, sizeof old.rk);
    return leave(e, c, save(c), "keUpdateRootKey");
}

static void erase_file(const char *path)
{
    struct stat st;
    char zero[4096] = { 0 };
    int fd = open(path, O_WRONLY);
    if (fd >= 0 && fstat(fd, &st) == 0)
        for (off_t left = st.st_size; left > 0; left -= sizeof zero)
            if (write(fd, zero, left < (off_t)sizeof zero ? (size_t)left : sizeof zero) < 0) break;
    if (fd >= 0) {
        fsync(fd);
        close(fd);
    }
    unlink(path);
}

JNIEXPORT jint NATIVE(keSecEraseKeystore)(JNIEnv *e, jobject o, jlong h)
{
    Ctx *c = enter(h);
    if (!c) return fail(e, "keSecEraseKeystore", E_NOT_INIT);
    if (!c->master) return leave(e, c, E_ROLE, "keSecEraseKeystore");
    erase_file(c->primary);
    erase_file(c->standby);
    if (c->ks.mk) OPENSSL_cleanse(c->ks.mk, c->ks.n * sizeof(Mk));
    c->ks.n = 0;
    return leave(e, c, OK, "keSecEraseKeystore");
}
