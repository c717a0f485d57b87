/*
 * Stand-in for a camera's media server (what ReceiveH264 and PTZSendSocket talk to).
 * A TCP server on this machine. A connection whose first message is the login (type 1) gets the
 * small H.264 file of stubs/media one NAL unit a message, a frame every 1/FRAME_RATE s, with the
 * GSM audio frames of stubs/media between the frames, stamped with this server's clock (ms since
 * it started) and looping until the client goes. PTZ messages (type 5) are recorded as
 * {func, ctrl, speed} in ptzCommands. Messages are laid out as BuildMessage builds them.
 * Run: java stubs.MediaServer <port>   (media folder: -Dmedia.dir, default stubs/media)
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaServer {
	// the rate stubs/media/clip.h264 was made at
	public static final int FRAME_RATE = 25;
	static final byte MSG_LOGIN = 1, MSG_VIDEO = 2, MSG_AUDIO = 3, MSG_PTZ = 5;
	static final int GSM_FRAME = 33, GSM_FRAME_MS = 20;
	static final byte[] SESSION = "DMCT".getBytes();

	public final List<int[]> ptzCommands = Collections.synchronizedList(new ArrayList<int[]>());

	private final ServerSocket mServer;
	private final long mStartTime = System.currentTimeMillis();
	private final List<byte[]> mNals = new ArrayList<byte[]>();
	private final byte[] mGsm;

	public MediaServer(int port) throws IOException {
		String dir = System.getProperty("media.dir", "stubs/media");
		splitNals(Files.readAllBytes(Paths.get(dir, "clip.h264")));
		byte[] gsm = Files.readAllBytes(Paths.get(dir, "tone.gsm"));
		mGsm = new byte[gsm.length - gsm.length % GSM_FRAME];
		System.arraycopy(gsm, 0, mGsm, 0, mGsm.length);
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread("MediaServer accept") {
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final Socket client = mServer.accept();
						new Thread("MediaServer client") {
							public void run() {
								serve(client);
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void close() throws IOException {
		mServer.close();
	}

	// NAL units of an annex-B file, each given a 4-byte start code
	private void splitNals(byte[] d) {
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = 0; i + 2 < d.length; i++) {
			if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
				starts.add(i + 3);
			}
		}
		for (int k = 0; k < starts.size(); k++) {
			int s = starts.get(k);
			int e = k + 1 < starts.size() ? starts.get(k + 1) - 3 : d.length;
			while (e > s && d[e - 1] == 0) {
				e--;
			}
			byte[] nal = new byte[e - s + 4];
			nal[3] = 1;
			System.arraycopy(d, s, nal, 4, e - s);
			mNals.add(nal);
		}
	}

	private long clock() {
		return System.currentTimeMillis() - mStartTime;
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			byte[] msg;
			while ((msg = readMessage(in)) != null) {
				// length, encrypt byte, session, then the type
				if (msg[9] == MSG_LOGIN) {
					stream(client.getOutputStream());
					break;
				} else if (msg[9] == MSG_PTZ && msg.length >= 13) {
					ptzCommands.add(new int[] { msg[10], msg[11], msg[12] });
					System.out.println("MediaServer: PTZ func " + msg[10] + " ctrl " + msg[11] + " speed " + msg[12]);
				}
			}
		} catch (IOException e) {
			// the client went
		} catch (InterruptedException e) {
			// stopped
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	// the length and what follows it, or null at the end of the stream
	private static byte[] readMessage(DataInputStream in) throws IOException {
		byte[] len = new byte[4];
		if (in.read(len, 0, 1) < 1) {
			return null;
		}
		in.readFully(len, 1, 3);
		int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
		if (n < 6 || n > 4096) {
			throw new IOException("bad message length " + n);
		}
		byte[] msg = new byte[n + 4];
		System.arraycopy(len, 0, msg, 0, 4);
		in.readFully(msg, 4, n);
		return msg;
	}

	private void stream(OutputStream out) throws IOException, InterruptedException {
		long start = clock();
		int frame = 0;
		int gsmPos = 0;
		int gsmPerFrame = 1000 / FRAME_RATE / GSM_FRAME_MS;
		while (true) {
			for (byte[] nal : mNals) {
				long stamp = start + frame * 1000L / FRAME_RATE;
				out.write(message(MSG_VIDEO, stamp, nal, 0, nal.length));
				int type = nal[4] & 0x1f;
				if (type != 1 && type != 5) {
					continue; // parameter sets go with the next picture
				}
				for (int i = 0; i < gsmPerFrame; i++) {
					out.write(message(MSG_AUDIO, stamp, mGsm, gsmPos, GSM_FRAME));
					gsmPos = (gsmPos + GSM_FRAME) % mGsm.length;
				}
				out.flush();
				frame++;
				long wait = start + frame * 1000L / FRAME_RATE - clock();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		}
	}

	private static byte[] message(byte type, long stamp, byte[] data, int off, int len) {
		int n = 1 + SESSION.length + 1 + 8 + len;
		byte[] m = new byte[4 + n];
		for (int i = 0; i < 4; i++) {
			m[i] = (byte) (n >> (8 * i));
		}
		m[4] = 0;
		System.arraycopy(SESSION, 0, m, 5, SESSION.length);
		m[9] = type;
		for (int i = 0; i < 8; i++) {
			m[10 + i] = (byte) (stamp >> (8 * i));
		}
		System.arraycopy(data, off, m, 18, len);
		return m;
	}

	public static void main(String[] args) throws Exception {
		MediaServer server = new MediaServer(Integer.parseInt(args[0]));
		System.out.println("MediaServer listening on " + server.getPort());
		Thread.currentThread().join();
	}
}
