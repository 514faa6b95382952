package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the live platform: its HTTP API, chat socket (MIOP frames, ChatServer) and video
 * stream, and a file store (/live/file/upload keeps each uploaded file by field name,
 * /live/file/get?name= serves it back) for the SDK's upload and download calls. Users are made on
 * first sight of their yid, rooms (keyed by host yid) on the first user info or pull address that
 * names them; messages go to the clients bound to the room they were sent to. Replies are
 * {"errno":"0","errmsg":..,"data":{..}}, failures carry the codes of WKErrorCode. Signed requests
 * whose timestamp is more than 5 minutes off the platform's clock are refused with -997. The
 * public statics let a test skew the platform's clock, take it down and read the CDN reports.
 */
public final class LivePlatform {
	static final String CHAT_APP = "1001";
	static final String CHAT_KEY = "stub-chat-key";
	private static final String SECRET = UUID.randomUUID().toString();

	/** How many seconds the platform's clock runs ahead of this machine's; a test may set it. */
	public static volatile long clockSkew;
	/** While true the platform is out of service: every API call answers HTTP 503; a test may set it. */
	public static volatile boolean down;
	/** The CDN statistics received, each with its "path". */
	public static final List<Map<String, String>> cdnReports = new CopyOnWriteArrayList<>();

	private static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	/** Room key of each room, by host yid. */
	private static final Map<String, String> rooms = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

	static void register(HttpServer server) {
		// The calls that carry the chat key and a user's room key are served over TLS alone.
		if (server instanceof HttpsServer) {
			api(server, "/live/index/getconfig", LivePlatform::config);
			api(server, "/user/profile/getUserInfo", LivePlatform::userInfo);
		}
		api(server, "/room/live/getpulladdr", LivePlatform::pullAddr);
		api(server, "/room/live/getCurrentPersonNum", p -> ok(new JSONObject().put("num", "" + ChatServer.count(p.get("host_yid")))));
		api(server, "/chatroom/getinfo", LivePlatform::chatInfo);
		api(server, "/push/live/sendMsg", LivePlatform::sendMsg);
		api(server, "/push/live/sendGenericMsg", LivePlatform::sendGenericMsg);
		api(server, "/b/cdn/s/", p -> {
			cdnReports.add(p);
			return ok(null);
		});
		api(server, "/live/file/upload", LivePlatform::upload);
		server.createContext("/live/stream/", ex -> {
			String path = ex.getRequestURI().getPath();
			String host = path.substring("/live/stream/".length()).replace(".flv", "");
			boolean live = rooms.containsKey(host);
			reply(ex, live ? 200 : 404, live ? stream(host) : new byte[0], "video/x-flv");
		});
		server.createContext("/live/file/get", ex -> {
			byte[] b = files.get(params(ex).get("name"));
			reply(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, "application/octet-stream");
		});
	}

	interface Api {
		JSONObject answer(LiveForm params) throws Exception;
	}

	private static void api(HttpServer server, String path, Api api) {
		server.createContext(path, ex -> {
			if (down) {
				reply(ex, 503, new byte[0], "text/plain");
				return;
			}
			JSONObject json;
			try {
				LiveForm p = params(ex);
				p.put("path", ex.getRequestURI().getPath());
				p.put("host", ex.getRequestHeaders().getFirst("Host"));
				String ts = p.get("timestamp");
				json = ts != null && Math.abs(Long.parseLong(ts) - now()) > 300
						? error("-997", "timestamp expired") : api.answer(p);
			} catch (Exception e) {
				json = error("55", "bad parameters: " + e);
			}
			reply(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
		});
	}

	private static long now() {
		return System.currentTimeMillis() / 1000 + clockSkew;
	}

	private static JSONObject config(LiveForm p) throws Exception {
		return ok(new JSONObject().put("time", "" + now()).put("chat_app", CHAT_APP)
				.put("chat_key", CHAT_KEY).put("pull_stat_interval", "60"));
	}

	private static synchronized JSONObject userInfo(LiveForm p) throws Exception {
		String yid = p.get("yid");
		if (empty(yid)) {
			return error("52", "bad yid");
		}
		JSONObject user = users.get(yid);
		String time = "" + now();
		boolean isNew = user == null;
		if (isNew) {
			String qid = "" + (10000 + users.size() + 1);
			user = new JSONObject().put("id", qid).put("project", p.get("project")).put("yid", yid)
					.put("qid", qid).put("user", "user" + qid).put("roomid", yid)
					.put("roomkey", roomKey(yid)).put("ctime", time);
			users.put(yid, user);
		}
		return ok(new JSONObject(user.toString()).put("mtime", time).put("is_new_user", isNew ? "1" : "0"));
	}

	private static String roomKey(String host) {
		return rooms.computeIfAbsent(host, h -> md5(h + SECRET).substring(0, 16));
	}

	private static JSONObject pullAddr(LiveForm p) throws Exception {
		String host = p.get("host_yid");
		if (empty(host)) {
			return error("54", "no host_yid");
		}
		return ok(new JSONObject().put("room_key", roomKey(host)).put("real_status", "2")
				.put("stream_url_flv", "http://" + p.get("host") + "/live/stream/" + host + ".flv"));
	}

	/** The bytes of a room's stream: an FLV header, then 10 frames of 64x48 RGBA made from the host. */
	private static byte[] stream(String host) {
		byte[] b = new byte[64 * 48 * 4 * 10];
		System.arraycopy("FLV".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 3);
		for (int i = 3; i < b.length; i++) {
			b[i] = (byte) (i * 31 + host.hashCode());
		}
		return b;
	}

	private static JSONObject chatInfo(LiveForm p) throws Exception {
		String rid = p.get("rid");
		String room = p.get("roomid");
		if (!CHAT_APP.equals(p.get("app"))
				|| !md5(rid + "||" + room + "||" + p.get("ts") + "||" + CHAT_KEY).equals(p.get("sign"))) {
			return error("55", "bad sign");
		}
		String ts = "" + now();
		String sign = md5(rid + "@" + CHAT_APP + ts + room + SECRET);
		ChatServer.issue(sign, room);
		return ok(new JSONObject().put("chat_addr_list", new JSONArray().put(ChatServer.address()))
				.put("rid", rid).put("appid", CHAT_APP).put("ts", ts).put("sign", sign).put("authType", "1"));
	}

	private static JSONObject sendMsg(LiveForm p) throws Exception {
		JSONObject from = new JSONObject().put("yid", p.get("yid")).put("host_yid", p.get("host_yid"));
		return push(p, "1", p.get("content"), from);
	}

	private static JSONObject sendGenericMsg(LiveForm p) throws Exception {
		JSONObject from = new JSONObject();
		for (String k : new String[] {"yid", "op_yid", "host_yid", "ext", "gift_id", "gift_price"}) {
			from.putOpt(k, p.get(k));
		}
		return push(p, p.get("type"), p.get("ext"), from);
	}

	/** Checks the message and pushes it to the room of host_yid; "0" and a global gift (311) go to all rooms. */
	private static JSONObject push(Map<String, String> p, String type, String text, JSONObject from) throws Exception {
		String host = p.get("host_yid");
		String sender = p.containsKey("yid") ? p.get("yid") : p.get("op_yid");
		if (empty(text)) {
			return error("53", "empty content");
		}
		if (empty(host)) {
			return error("54", "no host_yid");
		}
		if (empty(sender) || !users.containsKey(sender)) {
			return error("102", "user does not exist");
		}
		JSONObject msg = new JSONObject().put("type", type).put("from", from);
		if ("1".equals(type)) {
			msg.put("content", text);
		}
		ChatServer.push("311".equals(type) ? "0" : host, Integer.parseInt(CHAT_APP), msg.toString());
		return ok(null);
	}

	/** Keeps each file part by its name; answers its size and MD5 and echoes the other fields. */
	private static JSONObject upload(LiveForm p) throws Exception {
		JSONObject data = new JSONObject(p);
		for (Map.Entry<String, byte[]> f : p.files.entrySet()) {
			files.put(f.getKey(), f.getValue());
			data.put(f.getKey(), new JSONObject().put("size", f.getValue().length).put("md5", md5(f.getValue())));
		}
		return ok(data);
	}

	private static LiveForm params(HttpExchange ex) throws IOException {
		return new LiveForm(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
				ex.getRequestBody().readAllBytes());
	}

	private static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("errno", "0").put("errmsg", "ok").putOpt("data", data);
	}

	private static JSONObject error(String errno, String errmsg) {
		try {
			return new JSONObject().put("errno", errno).put("errmsg", errmsg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
