/* Stand-in for the media engine and its streaming server: keeps each handle's state and relays between the handles of this process that share a room; encodes, decodes and sends nothing. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The project's JNA structures, field for field in getFieldOrder() order, natural alignment. */
typedef struct {
    int m_iCltRole, m_iStreamType, m_szIsNpq, m_iCltType, m_iOtherCltType, m_iAuthType, m_iStsPort,
        m_iReason, m_iRoomId, m_iMaxBitrate, m_iMinBitrate, m_iType, m_iVideo, m_iAudio, m_iChanel,
        m_iDevStreamType, m_iClientId;
    char m_szSelfId[33], m_szOterId[33], m_szAuthToken[513], m_szStsAddr[65],
        m_szExtensionParas[513], m_szFilePath[129], m_szVcAddr[65];
    int m_iVcPort;
} EZ_TALK_PARAM; /* also BavClientEZTalkParam */
typedef struct { int iRoomId; } BavClientEZTalkStatusParam;
typedef struct {
    int m_uRoomId, m_uClientId;
    char m_sCustomId[256], m_szUserName[64];
    short m_sJoinType;
    int m_uShareClientId;
    char m_strAvatarUrl[512];
    signed char m_iCltType;
} BavClientJoinInfo;
typedef struct { int m_iVersion, m_iMaxBitRate, m_iResolution; char m_szRes[244]; } BavClientSBavEcodeParam;
typedef struct { int m_iVersion, m_enInfoType; BavClientSBavEcodeParam m_struEncode; int m_eStreamType; } BavClientSBavCmd;
typedef struct { int sentBitrate, sentFrameRate; short packetLossRate, streamType; } BavClientSBavLocalVideoStats;
typedef struct { int sentBitrate; short packetLossRate; } BavClientSBavLocalAudioStats;
typedef struct {
    int clientId, receivedBitrate, receivedFrameRate;
    short packetLossRate, totalFrozenTime, frozenRate, streamType;
} BavClientSBavRemoteVideoStats;
typedef struct { int clientId, receivedBitrate; short packetLossRate, totalFrozenTime, frozenRate; } BavClientSBavRemoteAudioStats;
typedef struct { int m_uClientId; signed char m_sVolume; } BavClientVolume;
typedef struct {
    int m_iRoomId, m_uClientId;
    char m_szCustomId[257], m_szPassword[513];
    signed char m_iCltType;
    short m_iStsPort;
    char m_szStsAddr[65];
    short m_iVcPort;
    char m_szVcAddr[65], m_szFilePath[129], m_szExtensionParas[513];
    int m_audioType;
} BavClientStructureConfluenceParam;
typedef struct {
    int m_iRoomId, m_uClientId;
    char m_szCustomId[257], m_szPassword[513], m_szSecretKey[41];
    signed char m_iCltType;
    char m_szFilePath[129], m_szExtensionParas[513];
} StructureRtcP2PParam;
typedef struct { int width, height; } BavClientVideoTalkVideoSize;
typedef struct { int m_uClientId; short m_sAvailable; } BavClientAudioAvailable;
typedef BavClientAudioAvailable BavClientVideoAvailable, BavClientShareAvailable;
typedef struct { int m_uClientId; short m_sType; } BavClientNetQuality;
typedef struct { short m_sReason; } BavClientMoveOut;
typedef struct { short m_sResult; } BavClientOpenMic;
typedef BavClientOpenMic BavClientScreenShare;
typedef struct { int m_uClientId; char *m_strStatistics; } BavClientStatistics;

typedef int (*msg_cb)(int type, int code, void *data, int len, int64_t user, int clientId);
typedef void (*log_cb)(const char *msg, int len, int64_t user);
typedef void (*glog_cb)(const char *msg);

enum { TALK = 1, MEETING = 2 };
#define NS 16   /* stream type slots: 1 camera, 2 audio, 7 screen, 11 small stream */
#define NSEEN 64
#define NREC 8

typedef struct { int cid, stream; FILE *f; } rec_t;

typedef struct {
    int id, kind;
    msg_cb msg;
    log_cb log;
    int role, stype, reason, ctype, pcid;   /* from the create parameters */
    int room, in, cid, pushing, sharing, level, peer;
    char self[257], ip[64];
    long long sent_f[NS], sent_b[NS], recv_f[NS], recv_b[NS];
    long long win_t[NS], win_b[NS];
    int win_f[NS], win_on[NS];
    int seen[NSEEN], nseen;   /* sender id * NS + stream: first frame (1003) already sent */
    rec_t rec[NREC];
    char stats[2048];
} hd_t;

typedef struct ev { struct ev *next; int h, type, code, cid, len, has; char data[]; } ev_t;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t q_cv = PTHREAD_COND_INITIALIZER, idle_cv = PTHREAD_COND_INITIALIZER;
static pthread_once_t once = PTHREAD_ONCE_INIT;
static pthread_t g_thread;
static ev_t *q_head, *q_tail;
static int g_busy;   /* handle whose msg callback is running */
static hd_t **g_h;
static int g_nh = 1, g_cap, g_next_room = 1001, g_level = 3, g_print;
static glog_cb g_log;

static hd_t *find(int64_t id) { return id > 0 && id < g_nh ? g_h[id] : NULL; }

#define EACH_MEMBER(m, h) \
    for (int i_ = 1; i_ < g_nh; i_++) \
        if (((m) = g_h[i_]) && (m) != (h) && (m)->in && (h)->in && (m)->room == (h)->room)

/* Copies the text of src (at most sn bytes, NUL or not) into dst of n bytes. */
static void cpy(char *dst, size_t n, const char *src, size_t sn) {
    size_t k = src ? strnlen(src, sn < n - 1 ? sn : n - 1) : 0;
    memcpy(dst, src ? src : "", k);
    dst[k] = 0;
}

static void logf_(int64_t id, const char *fmt, ...) {
    char buf[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    pthread_mutex_lock(&mu);
    hd_t *h = find(id);
    log_cb l = h ? h->log : NULL;
    glog_cb g = g_log;
    int on = g_level >= 3, pr = g_print;
    pthread_mutex_unlock(&mu);
    if (!on) return;
    if (pr) fprintf(stderr, "ezwatch: %s\n", buf);
    if (l) l(buf, (int)strlen(buf), id);
    if (g) g(buf);
}

static void *dispatch(void *arg) {
    (void)arg;
    pthread_mutex_lock(&mu);
    for (;;) {
        while (!q_head) pthread_cond_wait(&q_cv, &mu);
        ev_t *e = q_head;
        q_head = e->next;
        if (!q_head) q_tail = NULL;
        hd_t *h = find(e->h);
        msg_cb cb = h ? h->msg : NULL;
        if (cb) {
            g_busy = e->h;
            pthread_mutex_unlock(&mu);
            cb(e->type, e->code, e->has ? e->data : NULL, e->len, e->h, e->cid);
            pthread_mutex_lock(&mu);
            g_busy = 0;
            pthread_cond_broadcast(&idle_cv);
        }
        free(e);
    }
    return NULL;
}

static void start_thread(void) {
    pthread_create(&g_thread, NULL, dispatch, NULL);
    pthread_detach(g_thread);
}

/* Queues an event for handle h (mu held); the payload is copied, with a NUL after it. */
static void push(hd_t *h, int type, int code, int cid, const void *data, int len) {
    ev_t *e = calloc(1, sizeof *e + len + 1);
    if (!e) return;
    e->h = h->id, e->type = type, e->code = code, e->cid = cid, e->len = len, e->has = data != NULL;
    if (data) memcpy(e->data, data, len);
    if (q_tail) q_tail->next = e; else q_head = e;
    q_tail = e;
    pthread_cond_signal(&q_cv);
}

static hd_t *new_hd(int kind, msg_cb m, log_cb l) {
    pthread_once(&once, start_thread);
    if (g_nh >= g_cap) {
        int cap = g_cap ? g_cap * 2 : 64;
        hd_t **n = realloc(g_h, cap * sizeof *n);
        if (!n) return NULL;
        memset(n + g_cap, 0, (cap - g_cap) * sizeof *n);
        g_h = n, g_cap = cap;
    }
    hd_t *h = calloc(1, sizeof *h);
    if (!h) return NULL;
    h->id = g_nh++, h->kind = kind, h->msg = m, h->log = l;
    strcpy(h->ip, "127.0.0.1");
    return g_h[h->id] = h;
}

static int room_exists(int room) {
    for (int i = 1; i < g_nh; i++)
        if (g_h[i] && g_h[i]->in && g_h[i]->room == room) return 1;
    return 0;
}

static int new_room(void) {
    while (room_exists(g_next_room)) g_next_room++;
    return g_next_room++;
}

static int free_cid(int room) {
    for (int c = 1;; c++) {
        int used = 0;
        for (int i = 1; i < g_nh; i++)
            if (g_h[i] && g_h[i]->in && g_h[i]->room == room && g_h[i]->cid == c) used = 1;
        if (!used) return c;
    }
}

static void join_info(hd_t *h, BavClientJoinInfo *j) {
    hd_t *m;
    memset(j, 0, sizeof *j);
    j->m_uRoomId = h->room;
    j->m_uClientId = h->cid;
    cpy(j->m_sCustomId, sizeof j->m_sCustomId, h->self, sizeof h->self);
    cpy(j->m_szUserName, sizeof j->m_szUserName, h->self, sizeof h->self);
    j->m_iCltType = (signed char)h->ctype;
    if (h->sharing) j->m_uShareClientId = h->cid;
    EACH_MEMBER(m, h) if (m->sharing) j->m_uShareClientId = m->cid;
}

/* 0/4 both ways between a and b (join info of the other). */
static void introduce(hd_t *a, hd_t *b) {
    BavClientJoinInfo j;
    join_info(b, &j);
    push(a, 0, 4, b->cid, &j, sizeof j);
    join_info(a, &j);
    push(b, 0, 4, a->cid, &j, sizeof j);
}

/* Leaves the room: nobody keeps a first-frame mark of this sender, and it keeps none. */
static void leave(hd_t *h) {
    for (int i = 1; i < g_nh; i++) {
        hd_t *m = g_h[i];
        if (!m) continue;
        int k = 0;
        for (int s = 0; s < m->nseen; s++)
            if (m->seen[s] / NS != h->id) m->seen[k++] = m->seen[s];
        m->nseen = k;
    }
    h->nseen = 0;
    h->in = 0;
    h->pushing = 0;
}

/* ---- talk ---- */

int64_t ez_talk_create(const EZ_TALK_PARAM *p, msg_cb m, log_cb l) {
    if (!p) return 0;
    pthread_mutex_lock(&mu);
    hd_t *h = new_hd(TALK, m, l);
    if (h) {
        h->role = p->m_iCltRole, h->stype = p->m_iStreamType, h->reason = p->m_iReason;
        h->ctype = p->m_iCltType, h->pcid = p->m_iClientId, h->room = p->m_iRoomId;
        cpy(h->self, sizeof h->self, p->m_szSelfId, sizeof p->m_szSelfId);
    }
    pthread_mutex_unlock(&mu);
    if (!h) return 0;
    logf_(h->id, "ez_talk_create handle=%d role=%d streamType=%d room=%d reason=%d clientId=%d selfId=%s",
          h->id, h->role, h->stype, h->room, h->reason, h->pcid, h->self);
    return h->id;
}

int ez_talk_start(int64_t hid) {
    hd_t *h, *m;
    const char *what = "invalid handle";
    pthread_mutex_lock(&mu);
    if ((h = find(hid)) && h->in) {
        what = "already in the room";
    } else if (h && h->room == 0) {
        h->room = new_room();
        h->cid = h->pcid ? h->pcid : 1;
        h->in = 1;
        push(h, 0, 3, h->cid, NULL, 0);
        what = "room opened";
    } else if (h && !room_exists(h->room)) {
        push(h, 1, 50011, 0, NULL, 0);
        what = "no such room";
    } else if (h && (h->reason == 101 || h->reason == 102)) {
        for (int i = 1; i < g_nh; i++)
            if ((m = g_h[i]) && m->in && m->room == h->room)
                push(m, 1, h->reason == 101 ? 50009 : 50023, 0, NULL, 0);
        what = h->reason == 101 ? "refused" : "not answered";
    } else if (h) {
        h->cid = h->pcid ? h->pcid : free_cid(h->room);
        h->in = 1;
        EACH_MEMBER(m, h) introduce(h, m);
        for (int i = 1; i < g_nh; i++)
            if ((m = g_h[i]) && m->in && m->room == h->room && !m->pushing) {
                m->pushing = 1;
                push(m, 0, 1, m->cid, NULL, 0);
            }
        what = "joined";
    }
    int room = h ? h->room : 0, cid = h ? h->cid : 0;
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_talk_start handle=%lld room=%d clientId=%d %s", (long long)hid, room, cid, what);
    return h ? 0 : -1;
}

void ez_talk_stop(int64_t hid, int reason) {
    hd_t *h, *m;
    pthread_mutex_lock(&mu);
    if ((h = find(hid)) && h->in) {
        EACH_MEMBER(m, h) push(m, 1, 50010, h->cid, NULL, 0);
        leave(h);
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_talk_stop handle=%lld reason=%d", (long long)hid, reason);
}

void ez_talk_destroy(int64_t hid) {
    logf_(hid, "ez_talk_destroy handle=%lld", (long long)hid);
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    if (!h) {
        pthread_mutex_unlock(&mu);
        return;
    }
    while (g_busy == h->id && !pthread_equal(pthread_self(), g_thread)) pthread_cond_wait(&idle_cv, &mu);
    for (ev_t **pe = &q_head, *e; (e = *pe);) {
        if (e->h == h->id) {
            *pe = e->next;
            free(e);
        } else {
            q_tail = e;
            pe = &e->next;
        }
    }
    if (!q_head) q_tail = NULL;
    leave(h);
    hd_t *p = find(h->peer);
    if (p && p->peer == h->id) p->peer = 0;
    g_h[h->id] = NULL;
    pthread_mutex_unlock(&mu);
    for (int i = 0; i < NREC; i++)
        if (h->rec[i].f) fclose(h->rec[i].f);
    free(h);
}

BavClientEZTalkStatusParam ez_talk_getStatusParam(int64_t hid) {
    BavClientEZTalkStatusParam s = {0};
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    if (h) s.iRoomId = h->room;
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_talk_getStatusParam handle=%lld room=%d", (long long)hid, s.iRoomId);
    return s;
}

/* ---- meeting ---- */

int64_t ez_meeting_create(msg_cb m, log_cb l) {
    pthread_mutex_lock(&mu);
    hd_t *h = new_hd(MEETING, m, l);
    pthread_mutex_unlock(&mu);
    if (!h) return 0;
    logf_(h->id, "ez_meeting_create handle=%d", h->id);
    return h->id;
}

int ez_meeting_enter(int64_t hid, const BavClientStructureConfluenceParam *p) {
    hd_t *h, *m;
    int ret = -1;
    pthread_mutex_lock(&mu);
    if ((h = find(hid)) && p && !h->in) {
        h->room = p->m_iRoomId ? p->m_iRoomId : new_room();
        h->cid = p->m_uClientId ? p->m_uClientId : free_cid(h->room);
        h->ctype = p->m_iCltType;
        cpy(h->self, sizeof h->self, p->m_szCustomId, sizeof p->m_szCustomId);
        h->in = 1;
        push(h, 0, 21, h->cid, NULL, 0);
        EACH_MEMBER(m, h) introduce(h, m);
        h->pushing = 1;
        push(h, 0, 1, h->cid, NULL, 0);
        ret = 0;
    }
    int room = h ? h->room : 0, cid = h ? h->cid : 0;
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_meeting_enter handle=%lld room=%d clientId=%d ret=%d", (long long)hid, room, cid, ret);
    return ret;
}

int ez_meeting_exit(int64_t hid, int reason) {
    hd_t *h, *m;
    pthread_mutex_lock(&mu);
    if ((h = find(hid)) && h->in) {
        EACH_MEMBER(m, h) push(m, 0, 5, h->cid, NULL, 0);
        leave(h);
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_meeting_exit handle=%lld reason=%d", (long long)hid, reason);
    return h ? 0 : -1;
}

void ez_meeting_dissolve(int64_t hid) {
    hd_t *h, *m;
    BavClientMoveOut mo = {2};
    pthread_mutex_lock(&mu);
    if ((h = find(hid)) && h->in) {
        EACH_MEMBER(m, h) push(m, 0, 22, h->cid, &mo, sizeof mo);
        EACH_MEMBER(m, h) leave(m);
        leave(h);
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_meeting_dissolve handle=%lld", (long long)hid);
}

int ez_meeting_sync_stream_state(int64_t hid, int state) {
    hd_t *h, *m;
    pthread_mutex_lock(&mu);
    if ((h = find(hid))) {
        BavClientVideoAvailable a = {h->cid, (short)state};
        EACH_MEMBER(m, h) push(m, 0, 12, h->cid, &a, sizeof a);
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_meeting_sync_stream_state handle=%lld state=%d", (long long)hid, state);
    return h ? 0 : -1;
}

/* The callers pass the stream state and the bitrate in bit/s. */
int ez_meeting_send_transport_bitrate(int64_t hid, int stream, int bps) {
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_meeting_send_transport_bitrate handle=%lld stream=%d bps=%d", (long long)hid, stream, bps);
    return h ? 0 : -1;
}

void ez_talk_syncMuteStat(int64_t hid, int mute) {
    hd_t *h, *m;
    pthread_mutex_lock(&mu);
    if ((h = find(hid))) {
        BavClientOpenMic r = {1};
        BavClientAudioAvailable a = {h->cid, mute ? 0 : 1};
        if (!mute) push(h, 0, 18, h->cid, &r, sizeof r);
        EACH_MEMBER(m, h) push(m, 0, 11, h->cid, &a, sizeof a);
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_talk_syncMuteStat handle=%lld mute=%d", (long long)hid, mute);
}

void ez_talk_shareScreen(int64_t hid, const char *name, int on) {
    hd_t *h, *m;
    pthread_mutex_lock(&mu);
    if ((h = find(hid))) {
        BavClientScreenShare r = {1};
        BavClientShareAvailable a = {h->cid, on ? 1 : 0};
        h->sharing = on != 0;
        if (on) push(h, 0, 17, h->cid, &r, sizeof r);
        EACH_MEMBER(m, h) push(m, 0, 13, h->cid, &a, sizeof a);
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_talk_shareScreen handle=%lld name=%s on=%d", (long long)hid, name ? name : "", on);
}

void ez_talk_mute(int64_t hid, int mute, int clientId) {
    logf_(hid, "ez_talk_mute handle=%lld mute=%d clientId=%d", (long long)hid, mute, clientId);
}

void ez_talk_setSoundMode(int64_t hid, int stream, int mode) {
    logf_(hid, "ez_talk_setSoundMode handle=%lld stream=%d mode=%d", (long long)hid, stream, mode);
}

void ez_talk_setHardDecodForPlayer(int64_t hid, int hard) {
    logf_(hid, "ez_talk_setHardDecodForPlayer handle=%lld hard=%d", (long long)hid, hard);
}

void ez_talk_refreshWindow(int64_t hid, int screen) {
    logf_(hid, "ez_talk_refreshWindow handle=%lld screen=%d", (long long)hid, screen);
}

int ez_talk_startRecordingRemote(int64_t hid, const char *path, int clientId) {
    FILE *f = path ? fopen(path, "wb") : NULL;
    int ok = 0;
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    for (int i = 0; h && f && i < NREC && !ok; i++) {
        rec_t *r = &h->rec[i];
        if (r->f && r->cid != clientId) continue;
        if (r->f) fclose(r->f);
        r->f = f, r->cid = clientId, r->stream = 0;
        ok = 1;
    }
    pthread_mutex_unlock(&mu);
    if (!ok && f) fclose(f);
    logf_(hid, "ez_talk_startRecordingRemote handle=%lld clientId=%d path=%s ok=%d", (long long)hid, clientId, path ? path : "", ok);
    return ok;
}

int ez_talk_stopRecordingRemote(int64_t hid, int clientId) {
    FILE *f = NULL;
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    for (int i = 0; h && i < NREC; i++)
        if (h->rec[i].f && h->rec[i].cid == clientId) f = h->rec[i].f, h->rec[i].f = NULL;
    pthread_mutex_unlock(&mu);
    if (f) fclose(f);
    logf_(hid, "ez_talk_stopRecordingRemote handle=%lld clientId=%d ok=%d", (long long)hid, clientId, f != NULL);
    return f != NULL;
}

const char *ez_get_statistics(int64_t hid) {
    const char *s = "{}";
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    if (h) {
        char *b = h->stats;
        size_t n = sizeof h->stats, k;
        k = snprintf(b, n, "{\"handle\":%d,\"room\":%d,\"clientId\":%d,\"streams\":[", h->id, h->room, h->cid);
        for (int t = 0, first = 1; t < NS && k < n; t++) {
            if (!h->sent_f[t] && !h->recv_f[t]) continue;
            k += snprintf(b + k, n - k, "%s{\"streamType\":%d,\"sentFrames\":%lld,\"sentBytes\":%lld,"
                          "\"recvFrames\":%lld,\"recvBytes\":%lld}", first ? "" : ",", t,
                          h->sent_f[t], h->sent_b[t], h->recv_f[t], h->recv_b[t]);
            first = 0;
        }
        if (k < n) snprintf(b + k, n - k, "]}");
        s = b;
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_get_statistics handle=%lld %s", (long long)hid, s);
    return s;
}

/* ---- global ---- */

void ez_talk_setLogCallback(glog_cb cb) {
    pthread_mutex_lock(&mu);
    g_log = cb;
    pthread_mutex_unlock(&mu);
    logf_(0, "ez_talk_setLogCallback %s", cb ? "set" : "cleared");
}

void ez_talk_setLogPrintEnable(int enable) {
    pthread_mutex_lock(&mu);
    g_print = enable;
    pthread_mutex_unlock(&mu);
    logf_(0, "ez_talk_setLogPrintEnable enable=%d", enable);
}

void ez_set_bavLogLevel(int level) {
    pthread_mutex_lock(&mu);
    g_level = level;
    pthread_mutex_unlock(&mu);
    logf_(0, "ez_set_bavLogLevel level=%d", level);
}

/* ---- P2P (on a meeting handle) ---- */

int ez_p2p_set_local_ip(int64_t hid, const char *ip) {
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    if (h) cpy(h->ip, sizeof h->ip, ip, sizeof h->ip);
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_p2p_set_local_ip handle=%lld ip=%s", (long long)hid, ip ? ip : "");
    return h ? 0 : -1;
}

int ez_p2p_start(int64_t hid, const StructureRtcP2PParam *p) {
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    if (h && p) {
        h->room = p->m_iRoomId, h->cid = p->m_uClientId, h->ctype = p->m_iCltType;
        cpy(h->self, sizeof h->self, p->m_szCustomId, sizeof p->m_szCustomId);
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_p2p_start handle=%lld room=%d clientId=%d", (long long)hid, p ? p->m_iRoomId : 0, p ? p->m_uClientId : 0);
    return h && p ? 0 : -1;
}

int ez_p2p_getPunchInfo(int64_t hid, int ipType, char *buf, int *len) {
    char rec[128] = "";
    int ret = -1;
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    if (h) snprintf(rec, sizeof rec, "p2p:%d:%s", h->id, h->ip);
    pthread_mutex_unlock(&mu);
    int n = (int)strlen(rec);
    if (h && buf && len && n < *len) {
        memcpy(buf, rec, n + 1);
        *len = n;
        ret = 0;
    }
    logf_(hid, "ez_p2p_getPunchInfo handle=%lld ipType=%d record=%s ret=%d", (long long)hid, ipType, rec, ret);
    return ret;
}

int ez_p2p_setPeerConnectInfo(int64_t hid, const void *data, int len) {
    char rec[128] = "";
    int pid = 0, ret = -1, end = 0;
    if (data && len > 0) memcpy(rec, data, len < 127 ? len : 127);
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid), *p;
    if (h && sscanf(rec, "p2p:%d:%n", &pid, &end) == 1 && end > 0
            && (p = find(pid)) && p != h) {
        if (h->peer != pid) {
            hd_t *old = find(h->peer);
            if (old && old->peer == h->id) old->peer = 0;
            old = find(p->peer);
            if (old && old->peer == p->id) old->peer = 0;
            h->peer = p->id, p->peer = h->id;
            introduce(h, p);
            push(h, 0, 1, h->cid, NULL, 0);
            push(p, 0, 1, p->cid, NULL, 0);
            h->pushing = p->pushing = 1;
        }
        ret = 0;
    }
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_p2p_setPeerConnectInfo handle=%lld record=%s ret=%d", (long long)hid, rec, ret);
    return ret;
}

int ez_p2p_stop(int64_t hid, int reason) {
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid), *p = h ? find(h->peer) : NULL;
    if (p) {
        push(p, 0, 5, h->cid, NULL, 0);
        if (p->peer == h->id) p->peer = 0;
    }
    if (h) h->peer = 0, h->pushing = 0;
    pthread_mutex_unlock(&mu);
    logf_(hid, "ez_p2p_stop handle=%lld reason=%d", (long long)hid, reason);
    return h ? 0 : -1;
}

/* ---- media ---- */

typedef struct { const unsigned char *p; int n, pos; } br_t;

static unsigned bit(br_t *b) {
    unsigned v = b->pos < b->n * 8 ? (b->p[b->pos >> 3] >> (7 - (b->pos & 7))) & 1 : 0;
    b->pos++;
    return v;
}

static unsigned bits(br_t *b, int k) {
    unsigned v = 0;
    while (k--) v = v << 1 | bit(b);
    return v;
}

static unsigned ue(br_t *b) {
    int z = 0;
    while (!bit(b) && z < 31) z++;
    return (1u << z) - 1 + bits(b, z);
}

static int se(br_t *b) {
    unsigned k = ue(b);
    return k & 1 ? (int)((k + 1) / 2) : -(int)(k / 2);
}

/* Picture size from an SPS payload (after the NAL header byte). */
static void parse_sps(const unsigned char *s, int n, int *w, int *h) {
    unsigned char r[1024];
    int k = 0, z = 0;
    for (int i = 0; i < n && k < (int)sizeof r; i++) {   /* drop emulation prevention bytes */
        if (z >= 2 && s[i] == 3) {
            z = 0;
            continue;
        }
        z = s[i] ? 0 : z + 1;
        r[k++] = s[i];
    }
    br_t b = {r, k, 0};
    unsigned profile = bits(&b, 8), chroma = 1, sep = 0;
    bits(&b, 16);
    ue(&b);
    if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 ||
        profile == 83 || profile == 86 || profile == 118 || profile == 128 || profile == 138 ||
        profile == 139 || profile == 134 || profile == 135) {
        chroma = ue(&b);
        if (chroma == 3) sep = bit(&b);
        ue(&b);
        ue(&b);
        bit(&b);
        if (bit(&b))
            for (int i = 0; i < (chroma != 3 ? 8 : 12); i++)
                if (bit(&b))
                    for (int j = 0, last = 8, next = 8; j < (i < 6 ? 16 : 64); j++) {
                        if (next) next = (last + se(&b) + 256) % 256;
                        if (next) last = next;
                    }
    }
    ue(&b);
    unsigned poc = ue(&b);
    if (poc == 0) {
        ue(&b);
    } else if (poc == 1) {
        bit(&b);
        se(&b);
        se(&b);
        for (unsigned i = 0, c = ue(&b); i < c && i < 256; i++) se(&b);
    }
    ue(&b);
    bit(&b);
    unsigned wm = ue(&b), hm = ue(&b), fmo = bit(&b), cl = 0, cr = 0, ct = 0, cb = 0;
    if (!fmo) bit(&b);
    bit(&b);
    if (bit(&b)) cl = ue(&b), cr = ue(&b), ct = ue(&b), cb = ue(&b);
    if (b.pos > b.n * 8) return;
    unsigned cat = sep ? 0 : chroma;
    unsigned ux = cat == 1 || cat == 2 ? 2 : 1, uy = (cat == 1 ? 2 : 1) * (2 - fmo);
    *w = (int)((wm + 1) * 16 - (cl + cr) * ux);
    *h = (int)((2 - fmo) * (hm + 1) * 16 - (ct + cb) * uy);
}

/* 1 if the Annex-B buffer holds an SPS before its first slice; *w, *h get its size (0 if unreadable). */
static int find_sps(const unsigned char *p, int n, int *w, int *h) {
    *w = *h = 0;
    for (int i = 0; i + 3 < n; i++) {
        if (p[i] || p[i + 1] || p[i + 2] != 1) continue;
        int t = p[i + 3] & 0x1F;
        i += 3;
        if (t == 7) {
            parse_sps(p + i + 1, n - i - 1, w, h);
            return 1;
        }
        if (t >= 1 && t <= 5) return 0;
    }
    return 0;
}

static int state_of(int t) { return t == 1 ? 1 : t == 11 ? 4 : t == 7 ? 8 : t; }

static int seen(hd_t *m, int key) {
    for (int i = 0; i < m->nseen; i++)
        if (m->seen[i] == key) return 1;
    if (m->nseen < NSEEN) m->seen[m->nseen++] = key;
    return 0;
}

/* Closes the sender's 2 s window of stream t before a frame at ts, sending the stats. */
static void window(hd_t *h, int t, long long ts, int n) {
    long long dt = ts - h->win_t[t];
    if (h->win_on[t] && dt >= 2000) {
        int kbps = (int)(h->win_b[t] * 8 / dt), fps = (int)(h->win_f[t] * 1000 / dt);
        BavClientVolume v = {h->cid, (signed char)h->level};
        hd_t *m;
        if (h->kind == MEETING && (h->in || h->peer)) {
            if (t == 2) {
                BavClientSBavLocalAudioStats s = {kbps, 0};
                push(h, 0, 25, h->cid, &s, sizeof s);
            } else {
                BavClientSBavLocalVideoStats s = {kbps, fps, 0, (short)state_of(t)};
                push(h, 0, 24, h->cid, &s, sizeof s);
            }
        }
        for (int i = 1; i < g_nh; i++) {
            if (!(m = g_h[i]) || m == h || m->kind != MEETING) continue;
            if (!(h->peer == m->id || (h->in && m->in && m->room == h->room))) continue;
            if (t == 2) {
                BavClientSBavRemoteAudioStats s = {h->cid, kbps, 0, 0, 0};
                push(m, 0, 27, h->cid, &s, sizeof s);
            } else {
                BavClientSBavRemoteVideoStats s = {h->cid, kbps, fps, 0, 0, 0, (short)state_of(t)};
                push(m, 0, 26, h->cid, &s, sizeof s);
            }
            push(m, 0, 10, h->cid, &v, sizeof v);
        }
    }
    if (!h->win_on[t] || dt >= 2000 || dt < 0) h->win_on[t] = 1, h->win_t[t] = ts, h->win_f[t] = 0, h->win_b[t] = 0;
    h->win_f[t]++;
    h->win_b[t] += n;
}

static void media(JNIEnv *env, jlong hid, jbyteArray arr, jint off, jint cnt, jint t, jlong ts, int level, int has_level) {
    if (!arr || off < 0 || cnt <= 0 || off > (*env)->GetArrayLength(env, arr) - cnt) return;
    unsigned char *buf = malloc(cnt);
    if (!buf) return;
    (*env)->GetByteArrayRegion(env, arr, off, cnt, (jbyte *)buf);
    int first = 0;
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid), *m;
    if (h && t >= 0 && t < NS) {
        int w, ht, video = t != 2, sps = video && find_sps(buf, cnt, &w, &ht);
        int rid = t == 7 ? 0 : h->cid;   /* the screen share is shown and recorded as client 0 */
        if (has_level) h->level = level;
        first = h->sent_f[t] == 0;
        h->sent_f[t]++;
        h->sent_b[t] += cnt;
        for (int i = 1; i < g_nh; i++) {
            if (!(m = g_h[i]) || m == h) continue;
            if (!(h->peer == m->id || (h->in && m->in && m->room == h->room))) continue;
            m->recv_f[t]++;
            m->recv_b[t] += cnt;
            if (sps && w > 0 && ht > 0 && !seen(m, h->id * NS + t)) {
                BavClientVideoTalkVideoSize s = {w, ht};
                push(m, 0, 1003, rid, &s, sizeof s);
            }
            for (int k = 0; video && k < NREC; k++) {
                rec_t *r = &m->rec[k];
                if (!r->f || r->cid != rid) continue;
                if (!r->stream && sps) r->stream = t;
                if (r->stream == t) fwrite(buf, 1, cnt, r->f);
            }
        }
        window(h, t, ts, cnt);
    }
    pthread_mutex_unlock(&mu);
    free(buf);
    if (first) logf_(hid, "inputData handle=%lld streamType=%d first buffer of %d bytes", (long long)hid, t, cnt);
}

JNIEXPORT void JNICALL Java_com_oblatix_videotalk_NativeAPI_inputData(JNIEnv *env, jclass c, jlong h, jbyteArray a,
        jint off, jint n, jint t, jlong ts) {
    (void)c;
    media(env, h, a, off, n, t, ts, 0, 0);
}

JNIEXPORT void JNICALL Java_com_oblatix_videotalk_NativeAPI_inputDataEx(JNIEnv *env, jclass c, jlong h, jbyteArray a,
        jint off, jint n, jint t, jlong ts, jint level) {
    (void)c;
    media(env, h, a, off, n, t, ts, level, 1);
}

JNIEXPORT jint JNICALL Java_com_oblatix_videotalk_NativeAPI_sendTransferData(JNIEnv *env, jclass c, jlong hid,
        jbyteArray a, jint n) {
    (void)c;
    if (!a || n < 0 || n > (*env)->GetArrayLength(env, a)) return -1;
    char *buf = malloc(n + 1);
    if (!buf) return -1;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)buf);
    buf[n] = 0;
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid), *m;
    for (int i = 1; h && i < g_nh; i++)
        if ((m = g_h[i]) && m != h && (h->peer == m->id || (h->in && m->in && m->room == h->room)))
            push(m, 0, 6, h->cid, buf, n);
    pthread_mutex_unlock(&mu);
    logf_(hid, "sendTransferData handle=%lld text=%s", (long long)hid, buf);
    free(buf);
    return h ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_oblatix_videotalk_NativeAPI_setDisplay(JNIEnv *env, jclass c, jlong hid, jobject surface,
        jint clientId, jint stream) {
    (void)env, (void)c;
    pthread_mutex_lock(&mu);
    hd_t *h = find(hid);
    pthread_mutex_unlock(&mu);
    logf_(hid, "setDisplay handle=%lld clientId=%d streamType=%d surface=%s", (long long)hid, clientId, stream,
          surface ? "set" : "cleared");
    return h ? 0 : -1;
}

/* Level 0..100 of 16-bit little-endian PCM: RMS in dB, -60 dBFS and below is 0. */
JNIEXPORT jint JNICALL Java_com_oblatix_videotalk_NativeAPI_getAudioLevel(JNIEnv *env, jclass c, jlong hid,
        jbyteArray a, jint n) {
    (void)c, (void)hid;
    if (!a || n < 2) return 0;
    if (n > (*env)->GetArrayLength(env, a)) n = (*env)->GetArrayLength(env, a);
    unsigned char *p = (unsigned char *)(*env)->GetPrimitiveArrayCritical(env, a, NULL);
    if (!p) return 0;
    double sum = 0;
    for (int i = 0; i + 1 < n; i += 2) {
        double s = (short)(p[i] | p[i + 1] << 8);
        sum += s * s;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, a, p, JNI_ABORT);
    double rms = sqrt(sum / (n / 2));
    if (rms < 1) return 0;
    int level = (int)((20 * log10(rms / 32768) + 60) * 100 / 60);
    return level < 0 ? 0 : level > 100 ? 100 : level;
}
