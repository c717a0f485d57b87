/*
 * Stand-in for the HTTP server that holds the WAV GSMTestActivity plays (gsm.test.url).
 * Serves /test.wav on this machine, made from the GSM frames of stubs/media/tone.gsm in the form
 * Test_AudioPlayer reads: a 44-byte header, then 2048-byte chunks, each 62 GSM frames of 33 bytes
 * and 2 spare bytes. Run: java stubs.WavServer <port>   (media folder: -Dmedia.dir, default stubs/media)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WavServer {
	private static final int CHUNK = 2048, FRAME = 33, CHUNKS = 60;

	private final HttpServer mHttp;

	public WavServer(int port) throws IOException {
		final byte[] wav = wav(Files.readAllBytes(Paths.get(System.getProperty("media.dir", "stubs/media"), "tone.gsm")));
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttp.createContext("/test.wav", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, wav.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(wav);
				}
			}
		});
		mHttp.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/test.wav";
	}

	public void close() {
		mHttp.stop(0);
	}

	// CHUNKS chunks of GSM 6.10 audio, mono, 8000 Hz, 33-byte blocks, the frames of gsm looped
	private static byte[] wav(byte[] gsm) {
		ByteBuffer wav = ByteBuffer.allocate(44 + CHUNK * CHUNKS).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + CHUNK * CHUNKS).put("WAVEfmt ".getBytes()).putInt(16);
		wav.putShort((short) 0x31).putShort((short) 1).putInt(8000).putInt(1625).putShort((short) FRAME).putShort((short) 0);
		wav.put("data".getBytes()).putInt(CHUNK * CHUNKS);
		int frames = gsm.length / FRAME;
		for (int c = 0, f = 0; c < CHUNKS; c++) {
			for (int i = 0; i < CHUNK / FRAME; i++, f++) {
				wav.put(gsm, (f % frames) * FRAME, FRAME);
			}
			wav.position(wav.position() + CHUNK % FRAME);
		}
		return wav.array();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new WavServer(Integer.parseInt(args[0])).getUrl());
	}
}
