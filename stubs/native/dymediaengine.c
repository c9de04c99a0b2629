/*
 * Stand-in for libdymediaengine, the native media engine that com.zallarix.audio.audioclient.AudioClient
 * loads; the real library can't be had here. It has no network and no sound device: it keeps the state
 * the calls need and answers through AudioClient's own fromJni* methods, as the engine does.
 * - Call engine: onInit / onRelease; a channel started with onStart / onStart2 is answered at once with
 *   AuthResult (success), a normal heartbeat, a received-packet status and a VoiceInfo line; pause and
 *   resume; per-player mic and playback switches and volumes; querySpeakers and SpeakingLevelStatus name
 *   the players whose mic is on, with their mic volume; a call recording writes a silent WAV of its
 *   length and hands its last 20 ms to RecordCall; raw capture hands the captured PCM to RecordData.
 * - Voice messages (InitEx): RecordAudio / StopRecordAudio write a silent 16 kHz mono 16-bit WAV of the
 *   recorded length into the dya directory and return its path; playback keeps its position in time;
 *   durations come from the WAV header; StartTranscribe answers through VoiceExInfo with the text it
 *   heard, none, as the stand-in records silence.
 * - Song, voice, echo, mix, wav playback and the engine's own upload and download are not offered:
 *   they return API_RES_FUN_INVALID.
 * Result codes are VoiceTypesDef's. One engine per process, as the real library.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define FN(name) Java_com_zallarix_audio_audioclient_AudioClient_##name

enum {
    OK = 0, FUN_INVALID = -1, PARAM_INVALID = -3, ENGINE_UNINIT = -8, INPUT_FILE_INVALID = -16,
    RECORD_DIR_NULL = -21, RECORD_DIR_INVALID = -23, TASK_EXISTED = -33, TASK_UNEXISTED = -34,
    FILEFORMAT_WRONG = -39, CALL_UNSTART = -121, CALL_UNPAUSE = -122, CALL_PAUSE_ALREADY = -124
};
enum { AUTH_SUCCESS = 1, HEARTBEAT_NORMAL = 2, PACKET_RX_OK = 1 };

#define RATE 16000
#define BYTES_PER_MS (RATE * 2 / 1000)
#define MAX_PLAYERS 32
#define MAX_PARAMS 64

/* call engine */
static int inited, in_channel, paused, channel_id;
static struct { int id, mic, play; float mic_vol, play_vol; } players[MAX_PLAYERS];
static int nplayers;
static struct { int key; char *value; } params[MAX_PARAMS];
static int nparams;
static char call_rec_path[1024];
static int call_rec_id = -1;
static long long call_rec_start;
static int capturing;
static long long capture_start;

/* voice messages */
static int ex_inited, dya_long, recording, rec_id;
static long long rec_start, rec_max;
static char dya_dir[1024], play_path[1024];
static long long play_start, play_offset, play_duration;
static int play_paused;

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

/* Calls one of AudioClient's fromJni* methods; an exception it throws is printed and cleared. */
static void report(JNIEnv *env, jobject client, const char *name, const char *sig, ...) {
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, client), name, sig);
    if (m != NULL) {
        va_start(args, sig);
        (*env)->CallVoidMethodV(env, client, m, args);
        va_end(args);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void put32(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static unsigned get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24; }

/* Writes ms of silence as a 16 kHz mono 16-bit PCM WAV file. */
static int write_wav(const char *path, long long ms) {
    unsigned size = (unsigned) (ms * BYTES_PER_MS);
    unsigned char h[44] = "RIFF----WAVEfmt ";
    char zeros[4096] = {0};
    FILE *f = fopen(path, "wb");
    if (f == NULL) return INPUT_FILE_INVALID;
    put32(h + 4, 36 + size);
    put32(h + 16, 16);
    h[20] = 1; h[22] = 1;           /* PCM, mono */
    put32(h + 24, RATE);
    put32(h + 28, RATE * 2);
    h[32] = 2; h[34] = 16;          /* block align, bits */
    memcpy(h + 36, "data", 4);
    put32(h + 40, size);
    fwrite(h, 1, 44, f);
    for (unsigned left = size; left > 0; left -= left < sizeof zeros ? left : sizeof zeros)
        fwrite(zeros, 1, left < sizeof zeros ? left : sizeof zeros, f);
    return fclose(f) == 0 ? OK : INPUT_FILE_INVALID;
}

/* Duration in ms from a WAV file's header. */
static int wav_ms(const char *path) {
    unsigned char h[44];
    FILE *f = fopen(path, "rb");
    size_t n;
    if (f == NULL) return INPUT_FILE_INVALID;
    n = fread(h, 1, 44, f);
    fclose(f);
    if (n < 44 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4) || memcmp(h + 36, "data", 4) || get32(h + 28) == 0)
        return FILEFORMAT_WRONG;
    return (int) (get32(h + 40) * 1000LL / get32(h + 28));
}

static int mkdirs(char *path) {
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(path, 0777); *p = '/'; }
    }
    mkdir(path, 0777);
    struct stat st;
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode) ? OK : RECORD_DIR_INVALID;
}

/* The call engine's players, found or added by id. */
static int player(int id) {
    for (int i = 0; i < nplayers; i++) if (players[i].id == id) return i;
    if (nplayers == MAX_PLAYERS) return -1;
    players[nplayers].id = id;
    players[nplayers].mic = 0;
    players[nplayers].play = 1;
    players[nplayers].mic_vol = players[nplayers].play_vol = 1;
    return nplayers++;
}

/* Reports who speaks in the channel: the players whose mic is on, with their mic volume. */
static void report_speakers(JNIEnv *env, jobject thiz) {
    jint ids[MAX_PLAYERS];
    jfloat levels[MAX_PLAYERS];
    int n = 0;
    if (!in_channel) return;
    for (int i = 0; i < nplayers; i++) {
        if (players[i].mic) { ids[n] = players[i].id; levels[n++] = players[i].mic_vol; }
    }
    jintArray uid = (*env)->NewIntArray(env, n);
    jfloatArray level = (*env)->NewFloatArray(env, n);
    (*env)->SetIntArrayRegion(env, uid, 0, n, ids);
    (*env)->SetFloatArrayRegion(env, level, 0, n, levels);
    report(env, thiz, "fromJniSpeakingLevelStatus", "(I[I[FI)V", channel_id, uid, level, n);
}

static jint init(void) {
    inited = 1;
    in_channel = paused = nplayers = 0;
    call_rec_id = -1;
    return OK;
}

JNIEXPORT void JNICALL FN(setCrashPath)(JNIEnv *env, jobject thiz, jstring dir, jstring product, jint uid) {
}

JNIEXPORT jint JNICALL FN(onInit)(JNIEnv *env, jobject thiz, jint uid, jstring product, jint vad, jint fec, jint chat,
        jint live_timeout, jstring dir, jint plr, jint pkt_timeout, jint login_timeout, jint cb_interval) {
    return init();
}

JNIEXPORT jint JNICALL FN(onInit2)(JNIEnv *env, jobject thiz, jint product_id, jstring product, jstring dir,
        jint live_timeout, jint pkt_timeout, jint login_timeout, jint cb_interval) {
    return init();
}

JNIEXPORT jint JNICALL FN(onRelease)(JNIEnv *env, jobject thiz) {
    if (!inited) return ENGINE_UNINIT;
    inited = in_channel = 0;
    call_rec_id = -1;
    return OK;
}

static jint start(JNIEnv *env, jobject thiz, jstring user, jint channel, jstring asip, jint asport) {
    char name[256], server[256], info[1024];
    if (!inited) return ENGINE_UNINIT;
    in_channel = 1;
    paused = 0;
    channel_id = channel;
    report(env, thiz, "fromJniOnAuthRes", "(II)V", channel, AUTH_SUCCESS);
    report(env, thiz, "fromJniOnHeartbeatRes", "(III)V", channel, HEARTBEAT_NORMAL, 0);
    report(env, thiz, "fromJniOnAudioPacketRxStatus", "(II)V", channel, PACKET_RX_OK);
    snprintf(info, sizeof info, "{\"channelId\":%d,\"user\":\"%s\",\"server\":\"%s:%d\"}", channel,
            text(env, user, name, sizeof name), text(env, asip, server, sizeof server), asport);
    report(env, thiz, "fromJniVoiceInfo", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, info));
    return OK;
}

JNIEXPORT jint JNICALL FN(onStart)(JNIEnv *env, jobject thiz, jint pkt_ver, jchar signal, jchar net, jint peer_uid,
        jstring user, jstring pwd, jint channel, jint channelsid, jint gamesid, jstring asip, jint asport,
        jstring dgw, jint dgw_len) {
    return start(env, thiz, user, channel, asip, asport);
}

JNIEXPORT jint JNICALL FN(onStart2)(JNIEnv *env, jobject thiz, jint pkt_ver, jchar signal, jchar net, jint mode,
        jint vad, jint plr, jint fec, jint uid, jstring user, jstring pwd, jint channel, jint channelsid,
        jint gamesid, jstring asip, jint asport, jstring dgw, jint dgw_len) {
    return start(env, thiz, user, channel, asip, asport);
}

JNIEXPORT jint JNICALL FN(onStop)(JNIEnv *env, jobject thiz, jint seq) {
    if (!in_channel) return CALL_UNSTART;
    in_channel = 0;
    call_rec_id = -1;
    return OK;
}

JNIEXPORT jint JNICALL FN(onPause)(JNIEnv *env, jobject thiz) {
    if (!in_channel) return CALL_UNSTART;
    if (paused) return CALL_PAUSE_ALREADY;
    paused = 1;
    return OK;
}

JNIEXPORT jint JNICALL FN(onResume)(JNIEnv *env, jobject thiz) {
    if (!in_channel) return CALL_UNSTART;
    if (!paused) return CALL_UNPAUSE;
    paused = 0;
    return OK;
}

JNIEXPORT jint JNICALL FN(setCtrlParam)(JNIEnv *env, jobject thiz, jint key, jstring value) {
    int i = 0;
    while (i < nparams && params[i].key != key) i++;
    if (i == MAX_PARAMS) return PARAM_INVALID;
    if (i == nparams) nparams++;
    const char *c = value == NULL ? "" : (*env)->GetStringUTFChars(env, value, NULL);
    free(params[i].value);
    params[i].key = key;
    params[i].value = strdup(c);
    if (value != NULL) (*env)->ReleaseStringUTFChars(env, value, c);
    return OK;
}

JNIEXPORT jstring JNICALL FN(getCtrlParam)(JNIEnv *env, jobject thiz, jint key, jstring value) {
    for (int i = 0; i < nparams; i++) {
        if (params[i].key == key) return (*env)->NewStringUTF(env, params[i].value);
    }
    return (*env)->NewStringUTF(env, "");
}

/* "uid volume" pairs joined by commas, or null when nobody speaks. */
JNIEXPORT jstring JNICALL FN(querySpeakers)(JNIEnv *env, jobject thiz, jint type) {
    char out[MAX_PLAYERS * 32] = "";
    if (!in_channel) return NULL;
    for (int i = 0; i < nplayers; i++) {
        if (players[i].mic) {
            size_t len = strlen(out);
            snprintf(out + len, sizeof out - len, "%s%d %g", len ? "," : "", players[i].id, players[i].mic_vol);
        }
    }
    return out[0] ? (*env)->NewStringUTF(env, out) : NULL;
}

JNIEXPORT jint JNICALL FN(enableMic)(JNIEnv *env, jobject thiz, jboolean on, jint index) {
    int p;
    if (!inited) return ENGINE_UNINIT;
    p = player(index);
    if (p < 0) return PARAM_INVALID;
    players[p].mic = on;
    report_speakers(env, thiz);
    return OK;
}

JNIEXPORT jint JNICALL FN(adjustMicVol)(JNIEnv *env, jobject thiz, jfloat volume, jint index) {
    int p;
    if (!inited) return ENGINE_UNINIT;
    p = player(index);
    if (p < 0 || volume < 0) return PARAM_INVALID;
    players[p].mic_vol = volume;
    report_speakers(env, thiz);
    return OK;
}

JNIEXPORT jfloat JNICALL FN(getMicVolLevel)(JNIEnv *env, jobject thiz, jint index) {
    int p = player(index);
    return p >= 0 && players[p].mic ? players[p].mic_vol : 0;
}

JNIEXPORT jint JNICALL FN(enablePlay)(JNIEnv *env, jobject thiz, jboolean on, jint id, jint stream) {
    int p;
    if (!inited) return ENGINE_UNINIT;
    p = player(id);
    if (p < 0) return PARAM_INVALID;
    players[p].play = on;
    return OK;
}

JNIEXPORT jint JNICALL FN(adjustPlayerVol)(JNIEnv *env, jobject thiz, jfloat volume, jint id, jint stream) {
    int p;
    if (!inited) return ENGINE_UNINIT;
    p = player(id);
    if (p < 0 || volume < 0) return PARAM_INVALID;
    players[p].play_vol = volume;
    return OK;
}

JNIEXPORT jint JNICALL FN(startRecordCall)(JNIEnv *env, jobject thiz, jint id, jstring path, jint vip, jint role) {
    if (!in_channel) return CALL_UNSTART;
    if (call_rec_id >= 0) return TASK_EXISTED;
    if (text(env, path, call_rec_path, sizeof call_rec_path)[0] == 0) return PARAM_INVALID;
    call_rec_id = id;
    call_rec_start = now_ms();
    return OK;
}

JNIEXPORT jint JNICALL FN(stopRecordCall)(JNIEnv *env, jobject thiz, jint id) {
    jbyte last[20 * BYTES_PER_MS] = {0};
    if (call_rec_id < 0 || call_rec_id != id) return TASK_UNEXISTED;
    call_rec_id = -1;
    int ret = write_wav(call_rec_path, now_ms() - call_rec_start);
    if (ret != OK) return ret;
    jbyteArray data = (*env)->NewByteArray(env, sizeof last);
    (*env)->SetByteArrayRegion(env, data, 0, sizeof last, last);
    report(env, thiz, "fromJniRecordCall", "(I[BII)V", channel_id, data, (jint) sizeof last, 0);
    return OK;
}

JNIEXPORT jint JNICALL FN(startRecordData)(JNIEnv *env, jobject thiz, jfloat seconds) {
    if (!inited) return ENGINE_UNINIT;
    if (capturing) return TASK_EXISTED;
    capturing = 1;
    capture_start = now_ms();
    return OK;
}

/* Hands the PCM captured since startRecordData (at most a minute) to RecordData. */
JNIEXPORT jint JNICALL FN(stopRecordData)(JNIEnv *env, jobject thiz) {
    long long ms = now_ms() - capture_start;
    if (!capturing) return TASK_UNEXISTED;
    capturing = 0;
    jint len = (jint) ((ms < 60000 ? ms : 60000) * BYTES_PER_MS);
    report(env, thiz, "fromJniOnRecordData", "([BI)V", (*env)->NewByteArray(env, len), len);
    return OK;
}

JNIEXPORT jint JNICALL FN(InitEx)(JNIEnv *env, jobject thiz, jstring user, jint product_id, jstring product,
        jstring log_dir, jstring dir, jstring download_dir, jint max_seconds, jint other_api_first) {
    if (text(env, dir, dya_dir, sizeof dya_dir)[0] == 0) return RECORD_DIR_NULL;
    int ret = mkdirs(dya_dir);
    if (ret != OK) return ret;
    dya_long = max_seconds > 0 ? max_seconds : 100;
    ex_inited = 1;
    recording = 0;
    play_path[0] = 0;
    return OK;
}

JNIEXPORT jint JNICALL FN(ReleaseEx)(JNIEnv *env, jobject thiz) {
    if (!ex_inited) return ENGINE_UNINIT;
    ex_inited = recording = 0;
    play_path[0] = 0;
    return OK;
}

JNIEXPORT jint JNICALL FN(RecordAudio)(JNIEnv *env, jobject thiz, jint id, jint max_seconds) {
    if (!ex_inited) return ENGINE_UNINIT;
    if (recording) return TASK_EXISTED;
    recording = 1;
    rec_id = id;
    rec_max = (max_seconds > 0 && max_seconds < dya_long ? max_seconds : dya_long) * 1000LL;
    rec_start = now_ms();
    return OK;
}

JNIEXPORT jint JNICALL FN(IsAudioRecording)(JNIEnv *env, jobject thiz) {
    return recording && now_ms() - rec_start < rec_max;
}

/* Ends the recording (at its longest, its maximum) and returns the file's path, or "" when none. */
JNIEXPORT jstring JNICALL FN(StopRecordAudio)(JNIEnv *env, jobject thiz) {
    char path[1100] = "";
    long long ms = now_ms() - rec_start;
    if (recording) {
        recording = 0;
        snprintf(path, sizeof path, "%s/%d.wav", dya_dir, rec_id);
        if (write_wav(path, ms < rec_max ? ms : rec_max) != OK) path[0] = 0;
    }
    return (*env)->NewStringUTF(env, path);
}

/* The input level of the recording: silence. */
JNIEXPORT jfloat JNICALL FN(RecordAudioVolume)(JNIEnv *env, jobject thiz, jint id) {
    return recording && id == rec_id ? 0 : TASK_UNEXISTED;
}

JNIEXPORT jint JNICALL FN(AdjustAudioRecordVol)(JNIEnv *env, jobject thiz, jfloat volume) {
    return volume < 0 ? PARAM_INVALID : OK;
}

JNIEXPORT jint JNICALL FN(AdjustAudioPlayVol)(JNIEnv *env, jobject thiz, jfloat volume) {
    return volume < 0 ? PARAM_INVALID : OK;
}

JNIEXPORT jint JNICALL FN(AudioDuration)(JNIEnv *env, jobject thiz, jstring path) {
    char p[1024];
    return wav_ms(text(env, path, p, sizeof p));
}

JNIEXPORT jint JNICALL FN(PlayAudio)(JNIEnv *env, jobject thiz, jstring path, jint id, jstring hash) {
    char p[1024];
    int ms = wav_ms(text(env, path, p, sizeof p));
    if (!ex_inited) return ENGINE_UNINIT;
    if (ms < 0) return ms;
    strcpy(play_path, p);
    play_duration = ms;
    play_offset = play_paused = 0;
    play_start = now_ms();
    return OK;
}

JNIEXPORT jint JNICALL FN(PlayAudioFromFile)(JNIEnv *env, jobject thiz, jstring path, jint id) {
    return FN(PlayAudio)(env, thiz, path, id, NULL);
}

static long long play_pos(void) {
    long long pos = play_offset + (play_paused ? 0 : now_ms() - play_start);
    return pos < play_duration ? pos : play_duration;
}

/* Whether path is the file being played. */
static int playing(JNIEnv *env, jstring path) {
    char p[1024];
    return play_path[0] && strcmp(text(env, path, p, sizeof p), play_path) == 0;
}

JNIEXPORT jint JNICALL FN(StopPlayAudio)(JNIEnv *env, jobject thiz, jstring path) {
    if (!playing(env, path)) return TASK_UNEXISTED;
    play_path[0] = 0;
    return OK;
}

JNIEXPORT jint JNICALL FN(PausePlayAudio)(JNIEnv *env, jobject thiz, jstring path, jboolean pause) {
    if (!playing(env, path)) return TASK_UNEXISTED;
    if (pause && !play_paused) {
        play_offset = play_pos();
        play_paused = 1;
    } else if (!pause && play_paused) {
        play_start = now_ms();
        play_paused = 0;
    }
    return OK;
}

JNIEXPORT jint JNICALL FN(IsAudioPlaying)(JNIEnv *env, jobject thiz, jstring path) {
    return playing(env, path) && !play_paused && play_pos() < play_duration;
}

JNIEXPORT jint JNICALL FN(GetAudioPlayPos)(JNIEnv *env, jobject thiz, jstring path) {
    return playing(env, path) ? (jint) play_pos() : TASK_UNEXISTED;
}

JNIEXPORT jint JNICALL FN(SetAudioPlayPos)(JNIEnv *env, jobject thiz, jstring path, jint ms) {
    if (!playing(env, path)) return TASK_UNEXISTED;
    if (ms < 0 || ms > play_duration) return PARAM_INVALID;
    play_offset = ms;
    play_start = now_ms();
    return OK;
}

/* The output level of the message being played: silence. */
JNIEXPORT jfloat JNICALL FN(PlayAudioVolume)(JNIEnv *env, jobject thiz, jstring path, jint cmd) {
    return playing(env, path) ? 0 : TASK_UNEXISTED;
}

/* Answers through VoiceExInfo with the file, its duration and the text heard. */
JNIEXPORT jint JNICALL FN(StartTranscribe)(JNIEnv *env, jobject thiz, jstring path) {
    char p[1024], info[1200];
    int ms = wav_ms(text(env, path, p, sizeof p));
    if (!ex_inited) return ENGINE_UNINIT;
    if (ms < 0) return ms;
    snprintf(info, sizeof info, "{\"type\":\"transcribe\",\"file\":\"%s\",\"duration\":%d,\"text\":\"\"}", p, ms);
    report(env, thiz, "fromJniVoiceExInfo", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, info));
    return OK;
}

JNIEXPORT jint JNICALL FN(StopTranscribe)(JNIEnv *env, jobject thiz) {
    return ex_inited ? OK : ENGINE_UNINIT;
}

/* Not offered by the stand-in. */
#define UNOFFERED(name, ...) JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject thiz, ##__VA_ARGS__) { return FUN_INVALID; }
UNOFFERED(playAudio, jstring path, jint local, jint effect, jint vocal_cut, jint control, jstring key)
UNOFFERED(stopAudio, jint id)
UNOFFERED(pauseAudio, jint id, jboolean pause)
UNOFFERED(ConvertDyaFormat, jstring src, jint offset, jstring out, jint type, jint duration)
UNOFFERED(UploadAudio, jint type, jstring path, jint owner, jstring token, jstring url)
UNOFFERED(DownloadAudio, jint type, jint id, jstring path)
UNOFFERED(SetAudioMix, jint track, jint loop, jint volume, jstring path)
UNOFFERED(GetAudioMixState, jint track)
UNOFFERED(RecordAndPlay)
UNOFFERED(StopRecordPlay)
UNOFFERED(IsAudioRecordAndPlaying)
UNOFFERED(InitSong)
UNOFFERED(ReleaseSong)
UNOFFERED(InitAudio)
UNOFFERED(ReleaseAudio)
UNOFFERED(StartRecordVoice, jstring path, jstring value, jstring download, jint type, jint channel, jboolean require)
UNOFFERED(StopRecordVoice)
UNOFFERED(PauseRecordVoice, jint id)
UNOFFERED(GetRecordVoicePos)
UNOFFERED(AdjustRecordVoicePos, jint pos)
UNOFFERED(AdjustRecordVoiceMode, jint aec, jint agc)
UNOFFERED(UploadVoice, jint type, jstring path, jint owner, jstring token, jstring url)
UNOFFERED(DownloadVoice, jint type, jint id, jstring path)
UNOFFERED(PlayVoice, jstring path, jstring download, jint config, jint value)
UNOFFERED(StopPlayVoice)
UNOFFERED(PausePlayVoice, jint id)
UNOFFERED(GetPlayVoicePos)
UNOFFERED(AdjustPlayVoicePos, jint pos)
UNOFFERED(AdjustPlayVolume, jfloat right, jfloat left)
UNOFFERED(AdjustSoundEffect, jint mode)
UNOFFERED(MixVoice, jstring origin, jstring temp, jint mic_delay, jint screen_delay, jstring out)
UNOFFERED(StartAudioEcho, jstring path)
UNOFFERED(StopAudioEcho)

JNIEXPORT jstring JNICALL FN(GetEchoResult)(JNIEnv *env, jobject thiz) {
    return NULL;
}
