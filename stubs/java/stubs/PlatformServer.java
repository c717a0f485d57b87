/*
 * Stand-in for the platform's sign-in and directory server (what com.gartadex.Internation talks
 * to): login, the site list of a user, the cameras of a site with their billing state, and the
 * map sites, over TCP on this machine, from the data in one text file (stubs/platform.txt).
 * Billing: every camera is answered with its term due (atterm 1) unless markPaid() is called for
 * it; nothing else can mark one paid.
 * Run: java stubs.PlatformServer <port> [data file]
 */
package stubs;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class PlatformServer {
	private static final Charset GB2312 = Charset.forName("GB2312");

	private final ServerSocket mServer;
	// kind (account, site, camera, map) -> rows, each row split on '|' with the kind at [0]
	private final Map<String, List<String[]>> mTables = new HashMap<String, List<String[]>>();
	private final Set<String> mPaid = Collections.synchronizedSet(new HashSet<String>());
	private final List<Socket> mClients = Collections.synchronizedList(new ArrayList<Socket>());
	private Thread mAcceptThread;

	public PlatformServer(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] row = line.split("\\|", -1);
			rows(row[0]).add(row);
		}
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/** The billing call: from now on this camera is answered with its term paid (atterm 0). */
	public void markPaid(String cameraId) {
		mPaid.add(cameraId);
	}

	public void start() {
		mAcceptThread = new Thread("PlatformServer") {
			public void run() {
				try {
					while (true) {
						final Socket client = mServer.accept();
						mClients.add(client);
						new Thread("PlatformClient") {
							public void run() {
								serve(client);
							}
						}.start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		};
		mAcceptThread.setDaemon(true);
		mAcceptThread.start();
	}

	public void stop() throws IOException {
		mServer.close();
		synchronized (mClients) {
			for (Socket client : mClients)
				client.close();
		}
	}

	private List<String[]> rows(String kind) {
		if (!mTables.containsKey(kind))
			mTables.put(kind, new ArrayList<String[]>());
		return mTables.get(kind);
	}

	/** Packet: 4-byte little-endian length L, then L bytes: a spare byte, the body, a spare byte. */
	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				byte[] packet = new byte[readInt(head, 0)];
				in.readFully(packet);
				String body = new String(packet, 1, packet.length - 2, GB2312);
				// XML commands start with '<', string lists with the length of their first item
				byte[] reply = body.startsWith("<") ? answerXml(packet) : answerList(packet);
				if (reply == null)
					continue;
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				writeInt(frame, reply.length + 2);
				frame.write(0);
				frame.write(reply);
				frame.write(0);
				out.write(frame.toByteArray());
				out.flush();
			}
		} catch (Exception e) {
			// client gone
		} finally {
			mClients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private byte[] answerXml(byte[] packet) throws Exception {
		Element cmd = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(packet, 1, packet.length - 2)).getDocumentElement();
		Map<String, String> params = new HashMap<String, String>();
		NodeList list = cmd.getElementsByTagName("param");
		for (int i = 0; i < list.getLength(); i++) {
			Element param = (Element) list.item(i);
			params.put(param.getAttribute("key"), param.getAttribute("value"));
		}
		Map<String, String> reply = new LinkedHashMap<String, String>();
		String name = cmd.getAttribute("name");
		if (name.equals("1001")) {
			String[] account = find("account", 1, params.get("user"));
			String result = account == null ? "-2"
					: md5(account[2]).equals(params.get("password")) ? "1" : "-1";
			boolean ok = result.equals("1");
			reply.put("result", result);
			reply.put("usertype", ok ? account[5] : "0");
			reply.put("userid", ok ? account[3] : "");
			reply.put("clubname", ok ? account[4] : "");
			reply.put("updateip", mServer.getInetAddress().getHostAddress());
			reply.put("versionid", "1");
			reply.put("versionname", "1.0");
			reply.put("moduleidlist", "");
			reply.put("modulenamelist", "");
			reply.put("rolevalue", "");
		} else if (name.equals("1002")) {
			// site: id, name, parent, active, camera count, sub-site count, max cameras
			String[] keys = { "nodeidlist", "nodenamelist", "parentidlist", "activelist",
					"subcameracountlist", "subnodecountlist", "maxcameracountlist" };
			addToLists(reply, keys);
			for (String[] site : rows("site")) {
				if (site[3].equals(params.get("userid")))
					addToLists(reply, keys, site[1], site[2], site[3], site[4], site[5], site[6], site[7]);
			}
		} else if (name.equals("1003")) {
			// camera: id, name, site, ip, port, valid date, active, PTZ, acquisition type
			String[] keys = { "cameraidlist", "cameranamelist", "parentnodeidlist", "serveriplist",
					"serverportlist", "validdatelist", "activelist", "ptzflaglist", "acquisitiontypelist",
					"attermlist" };
			addToLists(reply, keys);
			for (String[] cam : rows("camera")) {
				if (cam[3].equals(params.get("nodeid")))
					addToLists(reply, keys, cam[1], cam[2], cam[3], cam[4], cam[5], cam[6], cam[7], cam[8],
							cam[9], mPaid.contains(cam[1]) ? "0" : "1");
			}
		} else {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		xml.append("<cmd id=\"").append(escape(cmd.getAttribute("id"))).append("\" name=\"").append(name)
				.append("\" type=\"").append(escape(cmd.getAttribute("type"))).append("\">");
		for (Map.Entry<String, String> e : reply.entrySet())
			xml.append("<param key=\"").append(e.getKey()).append("\" value=\"")
					.append(escape(e.getValue())).append("\"/>");
		return xml.append("</cmd>").toString().getBytes(GB2312);
	}

	/** Each list is comma-terminated, one item per row; with no values the lists start empty. */
	private static void addToLists(Map<String, String> reply, String[] keys, String... values) {
		for (int i = 0; i < keys.length; i++)
			reply.put(keys[i], values.length == 0 ? "" : reply.get(keys[i]) + values[i] + ",");
	}

	/** Map sites of the user's sites: header (session, msg ID, count, 9) then nine fields each. */
	private byte[] answerList(byte[] packet) throws IOException {
		List<String> request = new ArrayList<String>();
		int pos = 1;
		while (pos + 4 <= packet.length - 1) {
			int len = readInt(packet, pos);
			request.add(new String(packet, pos + 4, len, GB2312));
			pos += 4 + len;
		}
		if (request.size() < 5 || !request.get(1).equals("1005"))
			return null;
		List<String> fields = new ArrayList<String>();
		for (String[] map : rows("map")) {
			String[] site = find("site", 1, map[2]);
			if (site != null && site[3].equals(request.get(4)))
				for (int i = 1; i <= 9; i++)
					fields.add(map[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String item : new String[] { request.get(0), "1005", String.valueOf(fields.size() / 9), "9" })
			writeItem(out, item);
		for (String item : fields)
			writeItem(out, item);
		return out.toByteArray();
	}

	private String[] find(String kind, int column, String value) {
		for (String[] row : rows(kind))
			if (row[column].equals(value))
				return row;
		return null;
	}

	private static void writeItem(ByteArrayOutputStream out, String item) throws IOException {
		byte[] bytes = item.getBytes(GB2312);
		writeInt(out, bytes.length);
		out.write(bytes);
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		for (int i = 0; i < 4; i++)
			out.write(value >> (i * 8));
	}

	private static int readInt(byte[] bytes, int pos) {
		return (bytes[pos] & 0xff) | (bytes[pos + 1] & 0xff) << 8 | (bytes[pos + 2] & 0xff) << 16
				| (bytes[pos + 3] & 0xff) << 24;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	public static void main(String[] args) throws Exception {
		PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 9100,
				args.length > 1 ? args[1] : "stubs/platform.txt");
		server.start();
		System.out.println("PlatformServer on port " + server.getPort());
		server.mAcceptThread.join();
	}
}
