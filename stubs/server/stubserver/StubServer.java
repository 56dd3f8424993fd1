/*
 * StubServer: a small working stand-in for the app's own server, which can't be had. Written from
 * the app's calls (shared/PROTOCOL.md): HTTP under /quailAlarm/ (index.php, showposter.php,
 * motto.php, image.php) and the socket on port 8055, one JSON array plus "\r\n" each way.
 * It keeps users, friendships, each user's remarks on friends, held messages and pictures in
 * memory; the poster switches and the mottos come from stubs/server/stub-data.json
 * (-Dalarm.stub.data=FILE for another). Loopback only: HTTP on 127.0.0.1:80
 * (-Dalarm.stub.httpPort=N for another), socket on 127.0.0.1:8055. Point the app at it with
 * -Dalarm.server.host=127.0.0.1.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
 * Tests call StubServer.start() (once per JVM, whatever the class loader) and StubServer.reset().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	public static final int SOCKET_PORT = 8055;
	// Kept in the system properties, so a second class loader (another Robolectric sandbox) finds
	// the running server instead of binding the ports again, and reset() reaches its state.
	private static final String RUNNING = "stubserver.reset";
	// Android's Base64.DEFAULT: standard alphabet, padded, a "\n" every 76 characters.
	private static final Base64.Encoder B64 = Base64.getMimeEncoder(76, new byte[] {'\n'});

	static class User {
		int id;
		String email, password, name, sex, birthday, address, motto, picPath, registerTime;
		final Set<Integer> friends = new LinkedHashSet<>();
		final Map<Integer, String> remarks = new HashMap<>(); // this user's remarks on friends
	}

	static class Conn {
		final Socket socket;
		User user; // who logged in on this connection
		Conn(Socket socket) { this.socket = socket; }

		synchronized boolean send(JSONArray reply) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((reply.toString() + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	record Out(Conn to, JSONArray reply, Integer holdFor) {}

	private static final Map<Integer, User> users = new LinkedHashMap<>();
	private static final Map<Integer, Conn> online = new HashMap<>();
	private static final Map<Integer, List<JSONArray>> held = new HashMap<>();
	private static final Map<String, byte[]> pictures = new HashMap<>();
	private static int nextId = 1, picSeq = 0;
	private static JSONObject data;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("StubServer: HTTP on 127.0.0.1:" + Integer.getInteger("alarm.stub.httpPort", 80)
				+ ", socket on 127.0.0.1:" + SOCKET_PORT);
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(RUNNING) != null)
				return;
			try {
				data = new JSONObject(new String(Files.readAllBytes(Paths.get(
						System.getProperty("alarm.stub.data", "stubs/server/stub-data.json"))), StandardCharsets.UTF_8));
			} catch (JSONException e) {
				throw new IOException("stub-data.json: " + e.getMessage(), e);
			}
			InetAddress lo = InetAddress.getLoopbackAddress();
			ServerSocket server = new ServerSocket(SOCKET_PORT, 50, lo);
			HttpServer http;
			try {
				http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("alarm.stub.httpPort", 80)), 0);
			} catch (IOException e) {
				server.close();
				throw e;
			}
			http.createContext("/quailAlarm/", StubServer::http);
			http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
			http.start();
			daemon(() -> accept(server)).start();
			System.getProperties().put(RUNNING, (Runnable) StubServer::clear);
		}
	}

	/** Forgets every user, friendship, held message and picture; connections stay, logged out. */
	public static void reset() {
		Runnable clear = (Runnable) System.getProperties().get(RUNNING);
		if (clear != null)
			clear.run();
	}

	private static synchronized void clear() {
		users.clear();
		held.clear();
		pictures.clear();
		for (Conn c : online.values())
			c.user = null;
		online.clear();
		nextId = 1;
		picSeq = 0;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	}

	// ---- HTTP ----

	private static void http(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body = null;
		String type = "text/plain; charset=utf-8";
		try {
			synchronized (StubServer.class) {
				switch (ex.getRequestURI().getPath()) {
				case "/quailAlarm/index.php":
					String text = index(p);
					body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
					break;
				case "/quailAlarm/showposter.php":
					body = new JSONObject().put("head", head(20, "1", "ok")).put("one", data.getJSONObject("one"))
							.put("two", data.getJSONObject("two")).toString().getBytes(StandardCharsets.UTF_8);
					break;
				case "/quailAlarm/motto.php": // one motto a day, in turn
					JSONArray mottos = data.getJSONArray("mottos");
					body = mottos.getJSONObject((int) (LocalDate.now().toEpochDay() % mottos.length()))
							.toString().getBytes(StandardCharsets.UTF_8);
					break;
				case "/quailAlarm/image.php":
					body = p.get("img") == null ? null : pictures.get(p.get("img"));
					type = "image/jpeg";
					break;
				}
			}
		} catch (JSONException e) {
			body = null;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}

	// The app writes "&a=b&c=d" with URL-encoded (UTF-8) values.
	private static Map<String, String> params(String s) {
		Map<String, String> p = new HashMap<>();
		if (s != null)
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	private static String index(Map<String, String> p) throws JSONException {
		String flag = String.valueOf(p.get("flag")), email = p.get("email"), password = p.get("password");
		switch (flag) {
		case "hasUser":
			return byAccount(email) != null ? "该用户存在" : "该用户不存在";
		case "addUser": // NetService reads head.state with getString, so it goes out as text
			if (email == null || email.isEmpty() || password == null || password.isEmpty())
				return new JSONObject().put("head", head(402, "-1", "邮箱或密码为空")).toString();
			if (byAccount(email) != null)
				return new JSONObject().put("head", head(402, "-1", "该用户已存在")).toString();
			User u = new User();
			u.id = nextId++;
			u.email = email;
			u.password = password;
			u.registerTime = LocalDate.now().toString();
			users.put(u.id, u);
			return new JSONObject().put("head", head(402, "1", "注册成功")).put("user", userJson(u, u)).toString();
		case "login":
			User user = byAccount(p.get("account"));
			return user == null ? "该用户不存在" : user.password.equals(password) ? "登录成功" : "密码错误";
		}
		return null;
	}

	// ---- socket ----

	private static void accept(ServerSocket server) {
		while (true) {
			try {
				Socket s = server.accept();
				daemon(() -> serve(new Conn(s))).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void serve(Conn c) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().isEmpty())
					continue;
				List<Out> outs = new ArrayList<>();
				try {
					handle(c, new JSONArray(line), outs);
				} catch (JSONException e) {
					System.err.println("StubServer: bad request " + e.getMessage());
				}
				for (Out o : outs)
					if (!o.to().send(o.reply()) && o.holdFor() != null)
						hold(o.holdFor(), o.reply());
			}
		} catch (IOException e) {
			// the app went away
		} finally {
			synchronized (StubServer.class) {
				if (c.user != null)
					online.remove(c.user.id, c);
			}
			try {
				c.socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static synchronized void hold(int userId, JSONArray message) {
		held.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
	}

	private static synchronized void handle(Conn c, JSONArray req, List<Out> outs) throws JSONException {
		JSONObject h = req.getJSONObject(0);
		int flag = h.getInt("flag");
		User me = c.user;
		if (flag == 11) {
			User u = byAccount(h.optString("account"));
			if (u == null || !u.password.equals(h.optString("password"))) {
				outs.add(new Out(c, reply(11, -1, u == null ? "该用户不存在" : "密码错误", null), null));
				return;
			}
			if (me != null)
				online.remove(me.id, c);
			c.user = u;
			online.put(u.id, c);
			outs.add(new Out(c, reply(11, 1, "登录成功", userJson(u, u)), null));
			List<JSONArray> waiting = held.remove(u.id);
			if (waiting != null)
				for (JSONArray m : waiting)
					outs.add(new Out(c, m, u.id));
			return;
		}
		if (flag == 15) {
			String key = h.optString("account");
			User u = byAccount(key);
			for (User o : users.values())
				if (u == null && key.equals(o.name))
					u = o;
			outs.add(new Out(c, reply(15, 1, u == null ? "找不到该用户" : "找到该用户", u == null ? null : userJson(u, me)), null));
			return;
		}
		if (me == null) {
			outs.add(new Out(c, reply(flag, -1, "请先登录", null), null));
			return;
		}
		switch (flag) {
		case 12: {
			JSONArray friends = new JSONArray();
			for (int id : me.friends)
				friends.put(userJson(users.get(id), me));
			outs.add(new Out(c, reply(12, 1, "好友列表", new JSONObject().put("count", friends.length()).put("friends", friends)), null));
			break;
		}
		case 13: {
			User f = users.get(h.optInt("addId", -1));
			String msg = f == null ? "该用户不存在" : f == me ? "不能添加自己为好友" : me.friends.contains(f.id) ? "你们已经是好友了" : null;
			if (msg == null) {
				me.friends.add(f.id);
				f.friends.add(me.id);
			}
			outs.add(new Out(c, reply(13, 1, "添加好友", new JSONObject().put("isAdd", msg == null).put("msg", msg == null ? "添加成功" : msg)), null));
			break;
		}
		case 14: {
			JSONObject m = req.getJSONObject(1).put("fromId", me.id);
			User to = users.get(m.getInt("toId"));
			if (to == null) {
				outs.add(new Out(c, reply(14, -1, "该用户不存在", null), null));
				break;
			}
			JSONArray r = reply(14, 1, "新消息", m);
			Conn tc = online.get(to.id);
			if (tc != null)
				outs.add(new Out(tc, r, to.id));
			else
				hold(to.id, r);
			break;
		}
		case 17: {
			JSONObject u = req.getJSONObject(1);
			me.name = text(u, "name");
			me.sex = text(u, "sex");
			me.birthday = text(u, "birthday");
			me.address = text(u, "address");
			me.motto = text(u, "motto");
			outs.add(new Out(c, reply(17, 1, "保存成功", userJson(me, me)), null));
			break;
		}
		case 18: {
			JSONObject f = req.getJSONObject(1);
			int id = f.getInt("id");
			if (!me.friends.contains(id)) {
				outs.add(new Out(c, reply(18, -1, "不是好友", null), null));
				break;
			}
			String remark = text(f, "remark");
			if (remark == null)
				me.remarks.remove(id);
			else
				me.remarks.put(id, remark);
			outs.add(new Out(c, reply(18, 1, "备注成功", null), null));
			break;
		}
		case 19: {
			int id = req.getJSONObject(1).getInt("id");
			User f = users.get(id);
			boolean was = me.friends.remove(id);
			me.remarks.remove(id);
			if (f != null) {
				f.friends.remove(me.id);
				f.remarks.remove(me.id);
			}
			outs.add(new Out(c, reply(19, 1, "删除好友", new JSONObject().put("isDelete", was).put("content", v(f == null ? null : f.email))), null));
			break;
		}
		case 4422: {
			byte[] bytes = Base64.getMimeDecoder().decode(h.getString("data"));
			String name = "u" + me.id + "_" + (++picSeq) + ".jpg";
			pictures.put(name, bytes);
			me.picPath = name;
			outs.add(new Out(c, reply(4422, 1, "上传成功", new JSONObject().put("picName", name)), null));
			break;
		}
		default:
			outs.add(new Out(c, reply(flag, -1, "未知请求", null), null));
		}
	}

	// ---- JSON ----

	private static User byAccount(String account) {
		for (User u : users.values())
			if (u.email.equals(account) || String.valueOf(u.id).equals(account))
				return u;
		return null;
	}

	private static JSONObject head(int flag, Object state, String msg) throws JSONException {
		return new JSONObject().put("flag", flag).put("state", state).put("msg", msg);
	}

	private static JSONArray reply(int flag, int state, String msg, JSONObject payload) throws JSONException {
		JSONArray r = new JSONArray().put(head(flag, state, msg));
		return payload == null ? r : r.put(payload);
	}

	// JsonWriter.toJsonValue / JsonParser.nullIfLiteral: an absent text is the literal "null".
	private static String v(String s) {
		return s == null || s.isEmpty() ? "null" : s;
	}

	private static String text(JSONObject o, String key) {
		String s = o.optString(key, "null");
		return s.equals("null") || s.isEmpty() ? null : s;
	}

	// A user as the viewer sees it: the viewer's own remark; password and picture only for oneself.
	private static JSONObject userJson(User u, User viewer) throws JSONException {
		boolean self = u == viewer;
		byte[] pic = self && u.picPath != null ? pictures.get(u.picPath) : null;
		// The picture is encoded with B64, whose output has no "\n" after its last line. Android's
		// Base64.encodeToString with DEFAULT ends its output with a "\n", so picData here differs
		// from what that call gives for the same bytes.
		return new JSONObject().put("id", u.id).put("name", v(u.name)).put("email", v(u.email))
				.put("password", v(self ? u.password : null)).put("sex", v(u.sex)).put("birthday", v(u.birthday))
				.put("address", v(u.address)).put("motto", v(u.motto)).put("picPath", v(u.picPath))
				.put("registerTime", u.registerTime).put("picData", pic == null ? "null" : B64.encodeToString(pic))
				.put("remark", v(viewer == null ? null : viewer.remarks.get(u.id)));
	}
}
