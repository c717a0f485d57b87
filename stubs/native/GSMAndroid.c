/*
 * Stand-in for the native library libGSMAndroid.so that the app ships for gsm.com.GSMDecoder:
 * a JNI wrapper over Debian's libgsm, with only the method the code calls.
 * gsmDecodeAudioData(source, len) decodes each whole 33-byte GSM 06.10 frame of the first len
 * bytes into 160 16-bit samples and returns them as little-endian PCM (320 bytes a frame); bytes
 * past the last whole frame are left out, and a frame libgsm refuses gives silence.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <gsm.h>

#define GSM_FRAME_BYTES 33
#define GSM_FRAME_SAMPLES 160

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
/* one decoder state across calls, as the frames of a stream follow one another */
static gsm g_gsm = NULL;

JNIEXPORT jbyteArray JNICALL Java_gsm_com_GSMDecoder_gsmDecodeAudioData(JNIEnv *env, jobject obj,
		jbyteArray source, jint len)
{
	int frames, i, j;
	jbyte *src;
	jbyte *pcm;
	gsm_signal samples[GSM_FRAME_SAMPLES];
	jbyteArray result;

	if (source == NULL || len < 0)
		return NULL;
	if (len > (*env)->GetArrayLength(env, source))
		len = (*env)->GetArrayLength(env, source);
	frames = len / GSM_FRAME_BYTES;
	result = (*env)->NewByteArray(env, frames * GSM_FRAME_SAMPLES * 2);
	if (result == NULL || frames == 0)
		return result;

	src = (*env)->GetByteArrayElements(env, source, NULL);
	pcm = (*env)->GetByteArrayElements(env, result, NULL);
	pthread_mutex_lock(&g_lock);
	if (g_gsm == NULL)
		g_gsm = gsm_create();
	for (i = 0; i < frames; i++) {
		if (g_gsm == NULL || gsm_decode(g_gsm, (gsm_byte *) src + i * GSM_FRAME_BYTES, samples) < 0)
			memset(samples, 0, sizeof(samples));
		for (j = 0; j < GSM_FRAME_SAMPLES; j++) {
			pcm[(i * GSM_FRAME_SAMPLES + j) * 2] = (jbyte) (samples[j] & 0xff);
			pcm[(i * GSM_FRAME_SAMPLES + j) * 2 + 1] = (jbyte) ((samples[j] >> 8) & 0xff);
		}
	}
	pthread_mutex_unlock(&g_lock);
	(*env)->ReleaseByteArrayElements(env, result, pcm, 0);
	(*env)->ReleaseByteArrayElements(env, source, src, JNI_ABORT);
	return result;
}
