/* Stand-in for the native MASQRCore library (not available here): a small tone codec of its own, not the vendor's.
 *
 * Signal (44.1 kHz, 16-bit mono), in symbols of SYM samples (10 ms, so every tone below is a whole
 * number of cycles per symbol):
 *   PRE symbols of the preamble tone, one symbol of the sync tone, then the frame
 *   [length][data bytes][CRC-8 of length and data], each byte as two 16-tone symbols (high nibble first).
 * The extractor keeps the samples fed to it between calls, finds the preamble, aligns on the sync
 * symbol and decodes the frame once all of it has arrived.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SQR_SUCCESS 0
#define SQR_FAIL    1

#define RATE     44100
#define SYM      441
#define HOP      (SYM / 4)
#define PRE      6
#define F_PRE    1000.0
#define F_SYNC   1500.0
#define F_DATA   2000.0
#define F_STEP   200.0
#define AMP      12000.0
#define MIN_PURE 0.6
#define MAX_LEN  255
#define MAX_SYMS (PRE + 1 + 2 * (MAX_LEN + 2))

typedef struct {
	short *buf;
	int len, cap;
	int scan;   /* next window to test for the preamble */
	int stage;  /* 0 searching, 1 preamble found, 2 aligned */
	int anchor; /* first window that held the preamble */
	int start;  /* first frame symbol */
} extractor_t;

/* Share of the window's energy that lies in tone f: 1 for a pure aligned tone, 0 for silence. */
static double purity(const short *x, double f)
{
	double c = 2.0 * cos(2.0 * M_PI * f / RATE), s1 = 0, s2 = 0, e = 0;
	int i;
	for (i = 0; i < SYM; i++) {
		double s = x[i] + c * s1 - s2;
		s2 = s1;
		s1 = s;
		e += (double)x[i] * x[i];
	}
	if (e < (double)SYM * 100.0)
		return 0;
	return 2.0 * (s1 * s1 + s2 * s2 - c * s1 * s2) / (SYM * e);
}

static int symbol_at(const short *x)
{
	int k, best = 0;
	double p, top = -1;
	for (k = 0; k < 16; k++) {
		p = purity(x, F_DATA + k * F_STEP);
		if (p > top) {
			top = p;
			best = k;
		}
	}
	return best;
}

static unsigned char crc8(const unsigned char *b, int n)
{
	unsigned char c = 0;
	int i, j;
	for (i = 0; i < n; i++) {
		c ^= b[i];
		for (j = 0; j < 8; j++)
			c = (c & 0x80) ? (unsigned char)((c << 1) ^ 0x07) : (unsigned char)(c << 1);
	}
	return c;
}

static int signal_size(int dataLen)
{
	return (PRE + 1 + 2 * (dataLen + 2)) * SYM;
}

static void consume(extractor_t *x, int k)
{
	if (k <= 0)
		return;
	if (k > x->len)
		k = x->len;
	memmove(x->buf, x->buf + k, (size_t)(x->len - k) * sizeof(short));
	x->len -= k;
	x->scan -= k;
	x->anchor -= k;
	x->start -= k;
	if (x->scan < 0)
		x->scan = 0;
	if (x->stage != 0 && x->anchor < 0)
		x->stage = 0;
}

/* Runs the search on the samples kept so far; SQR_SUCCESS with the payload in out/outLen once a frame checks out. */
static int process(extractor_t *x, unsigned char *out, int outCap, int *outLen)
{
	for (;;) {
		if (x->stage == 0) {
			while (x->scan + SYM <= x->len) {
				if (purity(x->buf + x->scan, F_PRE) > MIN_PURE) {
					x->anchor = x->scan;
					x->stage = 1;
					break;
				}
				x->scan += HOP;
			}
			if (x->stage == 0) {
				consume(x, x->scan);
				return SQR_FAIL;
			}
		}
		if (x->stage == 1) {
			int t, lo, hi, best = x->anchor;
			double p, top = -1;
			if (x->len < x->anchor + (PRE + 2) * SYM + 8)
				return SQR_FAIL;
			for (t = x->anchor; t <= x->anchor + (PRE + 1) * SYM; t += 8) {
				p = purity(x->buf + t, F_SYNC);
				if (p > top) {
					top = p;
					best = t;
				}
			}
			lo = best - 8 < x->anchor ? x->anchor : best - 8;
			hi = best + 8;
			for (t = lo; t <= hi; t++) {
				p = purity(x->buf + t, F_SYNC);
				if (p > top) {
					top = p;
					best = t;
				}
			}
			if (top < MIN_PURE) {
				x->scan = x->anchor + HOP;
				x->stage = 0;
				continue;
			}
			x->start = best + SYM;
			x->stage = 2;
		}
		if (x->stage == 2) {
			unsigned char frame[MAX_LEN + 2];
			int i, n, total;
			const short *s = x->buf + x->start;
			if (x->len < x->start + 2 * SYM)
				return SQR_FAIL;
			n = symbol_at(s) << 4 | symbol_at(s + SYM);
			total = 2 * (n + 2);
			if (x->len < x->start + total * SYM)
				return SQR_FAIL;
			for (i = 0; i < n + 2; i++)
				frame[i] = (unsigned char)(symbol_at(s + 2 * i * SYM) << 4 | symbol_at(s + (2 * i + 1) * SYM));
			if (n > 0 && n <= outCap && crc8(frame, n + 1) == frame[n + 1]) {
				memcpy(out, frame + 1, (size_t)n);
				*outLen = n;
				consume(x, x->start + total * SYM);
				x->scan = 0;
				x->stage = 0;
				return SQR_SUCCESS;
			}
			x->scan = x->start;
			x->stage = 0;
		}
	}
}

static jfieldID field(JNIEnv *env, jobject self, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	return (*env)->GetFieldID(env, cls, name, sig);
}

static extractor_t *get_extractor(JNIEnv *env, jobject self)
{
	return (extractor_t *)(intptr_t)(*env)->GetLongField(env, self, field(env, self, "m_nExtractor64", "J"));
}

static void free_extractor(JNIEnv *env, jobject self)
{
	extractor_t *x = get_extractor(env, self);
	if (x != NULL) {
		free(x->buf);
		free(x);
	}
	(*env)->SetLongField(env, self, field(env, self, "m_nExtractor64", "J"), 0);
}

JNIEXPORT jlong JNICALL Java_com_talsara_audio_soundqr_lib_SoundQR_initExtracter(JNIEnv *env, jobject self)
{
	extractor_t *x;
	free_extractor(env, self);
	x = calloc(1, sizeof(extractor_t));
	if (x == NULL)
		return SQR_FAIL;
	x->cap = (MAX_SYMS + 2) * SYM;
	x->buf = malloc((size_t)x->cap * sizeof(short));
	if (x->buf == NULL) {
		free(x);
		return SQR_FAIL;
	}
	(*env)->SetLongField(env, self, field(env, self, "m_nExtractor64", "J"), (jlong)(intptr_t)x);
	return SQR_SUCCESS;
}

JNIEXPORT jlong JNICALL Java_com_talsara_audio_soundqr_lib_SoundQR_initGenerater(JNIEnv *env, jobject self)
{
	(*env)->SetIntField(env, self, field(env, self, "m_nGenerater", "I"), 1);
	return SQR_SUCCESS;
}

JNIEXPORT jlong JNICALL Java_com_talsara_audio_soundqr_lib_SoundQR_uninit(JNIEnv *env, jobject self)
{
	free_extractor(env, self);
	(*env)->SetIntField(env, self, field(env, self, "m_nGenerater", "I"), 0);
	return SQR_SUCCESS;
}

JNIEXPORT jlong JNICALL Java_com_talsara_audio_soundqr_lib_SoundQR_getPreGenerateSinalSize(JNIEnv *env, jobject self,
		jint dataLen, jintArray outSignalSize)
{
	jint size = 0;
	jlong ret = SQR_FAIL;
	if (dataLen >= 1 && dataLen <= MAX_LEN) {
		size = signal_size(dataLen);
		ret = SQR_SUCCESS;
	}
	if (outSignalSize != NULL && (*env)->GetArrayLength(env, outSignalSize) > 0)
		(*env)->SetIntArrayRegion(env, outSignalSize, 0, 1, &size);
	return ret;
}

JNIEXPORT jlong JNICALL Java_com_talsara_audio_soundqr_lib_SoundQR_generate(JNIEnv *env, jobject self,
		jstring data, jint dataLen, jint outSignalBufSize, jshortArray outSignalBuf)
{
	const char *text;
	unsigned char frame[MAX_LEN + 2];
	double phase = 0, f;
	jshort *out;
	int i, j, sym, p = 0;

	if ((*env)->GetIntField(env, self, field(env, self, "m_nGenerater", "I")) == 0)
		return SQR_FAIL;
	if (data == NULL || outSignalBuf == NULL || dataLen < 1 || dataLen > MAX_LEN)
		return SQR_FAIL;
	if (outSignalBufSize < signal_size(dataLen) || (*env)->GetArrayLength(env, outSignalBuf) < signal_size(dataLen))
		return SQR_FAIL;
	text = (*env)->GetStringUTFChars(env, data, NULL);
	if (text == NULL)
		return SQR_FAIL;
	if ((int)strlen(text) < dataLen) {
		(*env)->ReleaseStringUTFChars(env, data, text);
		return SQR_FAIL;
	}
	frame[0] = (unsigned char)dataLen;
	memcpy(frame + 1, text, (size_t)dataLen);
	frame[dataLen + 1] = crc8(frame, dataLen + 1);
	(*env)->ReleaseStringUTFChars(env, data, text);

	out = (*env)->GetShortArrayElements(env, outSignalBuf, NULL);
	if (out == NULL)
		return SQR_FAIL;
	for (sym = 0; sym < PRE + 1 + 2 * (dataLen + 2); sym++) {
		if (sym < PRE)
			f = F_PRE;
		else if (sym == PRE)
			f = F_SYNC;
		else {
			j = sym - PRE - 1;
			f = F_DATA + F_STEP * ((j & 1) ? (frame[j / 2] & 0x0F) : (frame[j / 2] >> 4));
		}
		for (i = 0; i < SYM; i++) {
			out[p++] = (jshort)(AMP * sin(phase));
			phase += 2.0 * M_PI * f / RATE;
		}
	}
	(*env)->ReleaseShortArrayElements(env, outSignalBuf, out, 0);
	return SQR_SUCCESS;
}

JNIEXPORT jlong JNICALL Java_com_talsara_audio_soundqr_lib_SoundQR_extract(JNIEnv *env, jobject self,
		jshortArray signal, jint signalLen, jbyteArray outData, jintArray iOutDataSize)
{
	extractor_t *x = get_extractor(env, self);
	jint n = signalLen, outLen = 0;
	unsigned char out[MAX_LEN];
	int ret, skip = 0, outCap;

	if (x == NULL || signal == NULL || outData == NULL || iOutDataSize == NULL)
		return SQR_FAIL;
	if (n > (*env)->GetArrayLength(env, signal))
		n = (*env)->GetArrayLength(env, signal);
	if (n < 0)
		n = 0;
	if (n > x->cap) {
		skip = n - x->cap;
		n = x->cap;
	}
	if (x->len + n > x->cap)
		consume(x, x->len + n - x->cap);
	(*env)->GetShortArrayRegion(env, signal, skip, n, x->buf + x->len);
	x->len += n;

	outCap = (*env)->GetArrayLength(env, outData);
	ret = process(x, out, outCap < MAX_LEN ? outCap : MAX_LEN, &outLen);
	if (ret == SQR_SUCCESS) {
		(*env)->SetByteArrayRegion(env, outData, 0, outLen, (const jbyte *)out);
		(*env)->SetIntArrayRegion(env, iOutDataSize, 0, 1, &outLen);
	}
	return ret;
}
