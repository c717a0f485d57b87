/*
 * Stand-in for the native library libH264Android.so that the app ships for h264.com.h264Decoder:
 * a JNI wrapper over Debian's libavcodec (H.264 decoding, send_packet/receive_frame) and
 * libswscale (conversion to RGB565 little-endian, as Bitmap.copyPixelsFromBuffer reads it).
 *
 * The arguments follow RealPlay's calls, not the declared parameter names:
 *   DecoderNal(data, dataLen, firstFlag, out, sizeChanged, size[2])
 *   DecoderNalWithScale(data, dataLen, firstFlag, out, sizeChanged, size[2], screenW, screenH)
 * On a decoded picture size[0..1] get the source width and height, the picture is written into
 * out at source size (or screen size) without going past out's length, and 1 is returned; 0 when
 * the data gave no picture. The flags need no work here: the scaler context follows the sizes.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/log.h>

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *g_ctx = NULL;
static AVFrame *g_frame = NULL;
static AVFrame *g_next = NULL;
static AVPacket *g_pkt = NULL;
static struct SwsContext *g_sws = NULL;
static uint8_t *g_rgb = NULL;
static int g_rgbSize = 0;

static void release(void)
{
	avcodec_free_context(&g_ctx);
	av_frame_free(&g_frame);
	av_frame_free(&g_next);
	av_packet_free(&g_pkt);
	sws_freeContext(g_sws);
	g_sws = NULL;
	av_free(g_rgb);
	g_rgb = NULL;
	g_rgbSize = 0;
}

JNIEXPORT jint JNICALL Java_h264_com_h264Decoder_InitDecoder(JNIEnv *env, jobject obj)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	int ret = -1;

	pthread_mutex_lock(&g_lock);
	release();
	/* parameter-set packets give no picture: libavcodec would log each of them */
	av_log_set_level(AV_LOG_FATAL);
	if (codec != NULL && (g_ctx = avcodec_alloc_context3(codec)) != NULL) {
		/* one thread and low delay: a picture comes out of the packet that completes it */
		g_ctx->thread_count = 1;
		g_ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
		g_frame = av_frame_alloc();
		g_next = av_frame_alloc();
		g_pkt = av_packet_alloc();
		if (g_frame != NULL && g_next != NULL && g_pkt != NULL && avcodec_open2(g_ctx, codec, NULL) == 0)
			ret = 0;
		else
			release();
	}
	pthread_mutex_unlock(&g_lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_h264_com_h264Decoder_UninitDecoder(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&g_lock);
	release();
	pthread_mutex_unlock(&g_lock);
	return 0;
}

/* decode one NAL unit; when a picture comes out, convert it to RGB565 at dstW x dstH (0: source) */
static jint decode(JNIEnv *env, jbyteArray in, jint inLen, jbyteArray out, jintArray size,
		int dstW, int dstH)
{
	int got = 0, ret;
	jint wh[2];
	jsize outLen;

	if (in == NULL || out == NULL || size == NULL || inLen <= 0)
		return 0;
	if (inLen > (*env)->GetArrayLength(env, in))
		inLen = (*env)->GetArrayLength(env, in);

	pthread_mutex_lock(&g_lock);
	if (g_ctx == NULL || av_new_packet(g_pkt, inLen) < 0) {
		pthread_mutex_unlock(&g_lock);
		return 0;
	}
	(*env)->GetByteArrayRegion(env, in, 0, inLen, (jbyte *) g_pkt->data);
	ret = avcodec_send_packet(g_ctx, g_pkt);
	av_packet_unref(g_pkt);
	/* keep the latest picture this packet gave (a failed receive empties its frame) */
	while (ret >= 0 && avcodec_receive_frame(g_ctx, g_next) == 0) {
		av_frame_unref(g_frame);
		av_frame_move_ref(g_frame, g_next);
		got = 1;
	}
	if (got) {
		if (dstW <= 0 || dstH <= 0) {
			dstW = g_frame->width;
			dstH = g_frame->height;
		}
		g_sws = sws_getCachedContext(g_sws, g_frame->width, g_frame->height, g_frame->format,
				dstW, dstH, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
		if (g_sws != NULL && g_rgbSize < dstW * dstH * 2) {
			av_free(g_rgb);
			g_rgbSize = dstW * dstH * 2;
			g_rgb = av_malloc(g_rgbSize);
		}
		if (g_sws == NULL || g_rgb == NULL) {
			g_rgbSize = 0;
			got = 0;
		} else {
			uint8_t *dst[4] = { g_rgb, NULL, NULL, NULL };
			int dstStride[4] = { dstW * 2, 0, 0, 0 };
			sws_scale(g_sws, (const uint8_t * const *) g_frame->data, g_frame->linesize, 0,
					g_frame->height, dst, dstStride);
			outLen = (*env)->GetArrayLength(env, out);
			(*env)->SetByteArrayRegion(env, out, 0,
					outLen < dstW * dstH * 2 ? outLen : dstW * dstH * 2, (jbyte *) g_rgb);
			wh[0] = g_frame->width;
			wh[1] = g_frame->height;
			if ((*env)->GetArrayLength(env, size) >= 2)
				(*env)->SetIntArrayRegion(env, size, 0, 2, wh);
		}
		av_frame_unref(g_frame);
	}
	pthread_mutex_unlock(&g_lock);
	return got;
}

JNIEXPORT jint JNICALL Java_h264_com_h264Decoder_DecoderNal(JNIEnv *env, jobject obj,
		jbyteArray in, jint inLen, jint firstFlag, jbyteArray out, jint sizeChanged, jintArray size)
{
	return decode(env, in, inLen, out, size, 0, 0);
}

JNIEXPORT jint JNICALL Java_h264_com_h264Decoder_DecoderNalWithScale(JNIEnv *env, jobject obj,
		jbyteArray in, jint inLen, jint firstFlag, jbyteArray out, jint sizeChanged, jintArray size,
		jint screenWidth, jint screenHeight)
{
	return decode(env, in, inLen, out, size, screenWidth, screenHeight);
}
