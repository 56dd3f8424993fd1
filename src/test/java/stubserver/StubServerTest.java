/*
 * Drives the stub server through both of its interfaces: HTTP requests to its PHP-named pages, and
 * the line-based JSON socket that Peer opens. Socket requests are arrays whose first object
 * carries a numeric flag, and replies put a header with a state first and any payload second. The
 * stub keeps accounts, friendships and messages across tests, so each test registers its own
 * accounts under fresh addresses.
 */
package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 28: the stub answers PROTOCOL.md over HTTP and the socket, keeping real state. */
public class StubServerTest {
	/** A second client of the stub's socket: one JSON array plus "\r\n" each way. */
	public static final class Peer implements Closeable {
		private final Socket socket;
		private final BufferedReader in;

		public Peer() throws IOException {
			socket = new Socket("127.0.0.1", StubServer.SOCKET_PORT);
			// An eight-second read timeout makes a reply that never comes fail the test instead of
			// hanging it.
			socket.setSoTimeout(8000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		}

		public void send(JSONObject head, JSONObject body) throws IOException {
			JSONArray a = new JSONArray().put(head);
			// A null body sends a one-element array; the trailing CRLF ends the message, matching
			// the one-line-per-message reading done in read().
			socket.getOutputStream().write(((body == null ? a : a.put(body)) + "\r\n").getBytes(StandardCharsets.UTF_8));
		}

		public JSONArray read() throws Exception {
			return new JSONArray(in.readLine());
		}

		public JSONArray ask(JSONObject head, JSONObject body) throws Exception {
			send(head, body);
			return read();
		}

		/** Logs in on this connection and returns the reply's header state. */
		public int login(String email, String password) throws Exception {
			// Flag 11 logs in; the header's state is 1 on success and -1 on a bad password in
			// these tests.
			return ask(head(11).put("account", email).put("password", password), null).getJSONObject(0).getInt("state");
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	@BeforeClass
	public static void startStub() throws IOException {
		StubServer.start();
	}

	public static JSONObject head(int flag) throws Exception {
		return new JSONObject().put("flag", flag);
	}

	public static String email(String tag) {
		// nanoTime makes each address unique, so a test never meets an account left behind by
		// another on the shared stub.
		return tag + System.nanoTime() + "@t.cn";
	}

	static byte[] http(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/quailAlarm/" + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 gives null, which the missing-image check relies on; a
		// non-null body turns the request into a POST.
		return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : null;
	}

	static String index(String body) throws IOException {
		return new String(http("index.php", body), StandardCharsets.UTF_8);
	}

	/** Registers through index.php and returns the user the stub answers with. */
	public static JSONObject register(String email, String password) throws Exception {
		return new JSONObject(index("&flag=addUser&email=" + email + "&password=" + password)).getJSONObject("user");
	}

	@Test
	public void accountsPostersAndMotto() throws Exception {
		String e = email("acc");
		assertEquals("该用户不存在", index("&flag=hasUser&email=" + e));
		JSONObject u = register(e, "secret1");
		assertEquals(e, u.getString("email"));
		assertEquals("secret1", u.getString("password"));
		assertEquals("null", u.getString("name"));
		assertTrue(u.getString("registerTime").matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals("该用户存在", index("&flag=hasUser&email=" + e));
		// Registering an address a second time, or with an empty password, is refused with header
		// state -1, given as a string.
		assertEquals("-1", new JSONObject(index("&flag=addUser&email=" + e + "&password=other1"))
				.getJSONObject("head").getString("state"));
		assertEquals("-1", new JSONObject(index("&flag=addUser&email=" + email("np") + "&password="))
				.getJSONObject("head").getString("state"));
		assertEquals("登录成功", index("&flag=login&account=" + e + "&password=secret1"));
		assertEquals("密码错误", index("&flag=login&account=" + e + "&password=wrong1"));
		assertEquals("该用户不存在", index("&flag=login&account=" + email("no") + "&password=secret1"));
		try (Peer p = new Peer()) {
			assertEquals(-1, p.login(e, "wrong1"));
			// Flag 12, the friend list, is refused before login; a wrong password leaves the
			// connection logged out.
			assertEquals(-1, p.ask(head(12), null).getJSONObject(0).getInt("state")); // not logged in
			JSONArray r = p.ask(head(11).put("account", e).put("password", "secret1"), null);
			assertEquals(1, r.getJSONObject(0).getInt("state"));
			assertEquals(u.getInt("id"), r.getJSONObject(1).getInt("id"));
		}
		JSONObject posters = new JSONObject(new String(http("showposter.php", null), StandardCharsets.UTF_8));
		assertTrue(posters.getJSONObject("one").has("isShow"));
		assertTrue(posters.getJSONObject("two").has("isShow"));
		JSONObject motto = new JSONObject(new String(http("motto.php", null), StandardCharsets.UTF_8));
		assertFalse(motto.getString("content").isEmpty());
		assertFalse(motto.getString("byAuthor").isEmpty());
	}

	@Test
	public void friendsRemarksProfileAndDelete() throws Exception {
		String ea = email("fa"), eb = email("fb");
		int a = register(ea, "secret1").getInt("id"), b = register(eb, "secret1").getInt("id");
		try (Peer pa = new Peer(); Peer pb = new Peer()) {
			assertEquals(1, pa.login(ea, "secret1"));
			assertEquals(1, pb.login(eb, "secret1"));
			// Flag 15 looks a user up by account: the found user's password comes back as null,
			// and an unknown account gets a header-only reply of length 1.
			JSONArray found = pa.ask(head(15).put("account", eb), null);
			assertEquals(b, found.getJSONObject(1).getInt("id"));
			assertEquals("null", found.getJSONObject(1).getString("password"));
			assertEquals(1, pa.ask(head(15).put("account", email("none")), null).length());
			JSONObject added = pa.ask(head(13).put("addId", b), null).getJSONObject(1);
			assertTrue(added.getBoolean("isAdd"));
			// Flag 13 adds a friend once; a repeat request, or adding oneself, answers isAdd
			// false, and the friendship then shows in pb's list too.
			assertFalse(pa.ask(head(13).put("addId", b), null).getJSONObject(1).getBoolean("isAdd"));
			assertFalse(pa.ask(head(13).put("addId", a), null).getJSONObject(1).getBoolean("isAdd"));
			JSONObject ofB = pb.ask(head(12), null).getJSONObject(1);
			assertEquals(1, ofB.getInt("count"));
			assertEquals(a, ofB.getJSONArray("friends").getJSONObject(0).getInt("id"));

			JSONObject friendB = pa.ask(head(12), null).getJSONObject(1).getJSONArray("friends").getJSONObject(0);
			// Flag 18 sets a remark, sent with the friend object taken from pa's list; pb still
			// sees null, so a remark belongs to one side, and an id that is not a friend gets
			// state -1.
			assertEquals(1, pa.ask(head(18), friendB.put("remark", "老B")).getJSONObject(0).getInt("state"));
			assertEquals("老B", pa.ask(head(12), null).getJSONObject(1).getJSONArray("friends").getJSONObject(0).getString("remark"));
			assertEquals("null", pb.ask(head(12), null).getJSONObject(1).getJSONArray("friends").getJSONObject(0).getString("remark"));
			assertEquals(-1, pa.ask(head(18), new JSONObject().put("id", 99999).put("remark", "x")).getJSONObject(0).getInt("state"));

			// Flag 17 updates pa's profile and returns it; pb sees the new fields when looking the
			// account up.
			JSONObject me = pa.ask(head(17), new JSONObject().put("id", a).put("name", "阿A").put("motto", "早起")
					.put("sex", "女").put("birthday", "1990-5-6").put("address", "江苏 苏州")).getJSONObject(1);
			assertEquals("阿A", me.getString("name"));
			JSONObject seen = pb.ask(head(15).put("account", ea), null).getJSONObject(1);
			assertEquals("早起", seen.getString("motto"));
			assertEquals("江苏 苏州", seen.getString("address"));

			// Flag 19 removes the friendship on both sides: the reply names pb's email in content
			// and pb's count drops to 0.
			JSONObject del = pa.ask(head(19), friendB).getJSONObject(1);
			assertTrue(del.getBoolean("isDelete"));
			assertEquals(eb, del.getString("content"));
			assertEquals(0, pb.ask(head(12), null).getJSONObject(1).getInt("count"));
		}
	}

	@Test
	public void messagesHeldUntilLoginAndPictures() throws Exception {
		String ea = email("ma"), eb = email("mb");
		int a = register(ea, "secret1").getInt("id"), b = register(eb, "secret1").getInt("id");
		try (Peer pa = new Peer(); Peer pb = new Peer()) {
			assertEquals(1, pa.login(ea, "secret1"));
			// pa sends while pb is offline, using a fromId that is not its own; the stub holds the
			// message and later reports pa's id as the sender.
			pa.send(head(14), new JSONObject().put("fromId", 999).put("toId", b).put("type", 4).put("msg", "起床").put("time", 5L));
			Thread.sleep(300);
			assertEquals(1, pb.login(eb, "secret1"));
			// The held message arrives on pb's connection right after the login reply, so the
			// first read after login gets it.
			JSONObject held = pb.read().getJSONObject(1);
			assertEquals(a, held.getInt("fromId"));
			assertEquals("起床", held.getString("msg"));
			assertEquals(4, held.getInt("type"));
			pa.send(head(14), new JSONObject().put("fromId", a).put("toId", b).put("type", 1).put("msg", "hi").put("time", 6L));
			assertEquals("hi", pb.read().getJSONObject(1).getString("msg"));

			byte[] pic = new byte[3000];
			new java.util.Random(7).nextBytes(pic);
			// Flag 4422 uploads a picture as MIME Base64; JSON escapes the line breaks that
			// encoder inserts, so the request still fits on one line.
			String name = pa.ask(head(4422).put("data", Base64.getMimeEncoder().encodeToString(pic)), null)
					.getJSONObject(1).getString("picName");
			// image.php serves the stored bytes unchanged; an unknown name gets a non-200 status
			// and so null.
			assertArrayEquals(pic, http("image.php?img=" + name + "&type=false", null));
			assertNull(http("image.php?img=missing.jpg&type=false", null));
			// Logging in again on the same connection returns the user with the upload as picPath
			// and as Base64 picData.
			JSONObject again = pa.ask(head(11).put("account", ea).put("password", "secret1"), null).getJSONObject(1);
			assertEquals(name, again.getString("picPath"));
			assertArrayEquals(pic, Base64.getMimeDecoder().decode(again.getString("picData")));
		}
	}
}
