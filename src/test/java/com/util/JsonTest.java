/*
 * Round-trips users and chat messages through JsonWriter and JsonParser, and checks how the
 * server's reply arrays are read, whose first element is a header with flag, state and msg. Text
 * fields with no value travel as the string null and come back as Java null.
 */
package com.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.data.ChatMessage;
import com.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

	@Test
	public void userRoundTripWritesAbsentTextAsNullLiteral() throws Exception {
		UserInfo user = new UserInfo(7, "小明", "ming@example.com", "secret1");
		user.setSex("男");
		user.setBirthday("1990-03-04");
		user.setAddress("");
		user.setPicData(new byte[] { 1, 2, 3, (byte) 255 });
		// Standard output is captured around buildUserJson so that whatever it prints can be
		// searched for the password.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		JSONObject json = JsonWriter.buildUserJson(user);
		System.setOut(out);
		assertFalse(printed.toString().contains("secret1")); // the password is not printed
		// Both an empty address and an unset motto are written as the string null.
		assertEquals("null", json.getString("address"));
		assertEquals("null", json.getString("motto"));
		UserInfo back = JsonParser.parseUser(new JSONObject(json.toString()));
		// Parsing turns that string into Java null, so the expected user is given null before the
		// two are compared.
		user.setAddress(null);
		assertEquals(user.toString(), back.toString());
		assertArrayEquals(user.getPicData(), back.getPicData());
		// A picData of null yields no bytes, and a registerTime in yyyy-MM-dd form becomes the
		// local-midnight timestamp of that day.
		json.put("picData", "null").put("registerTime", "2024-01-02");
		back = JsonParser.parseUser(json);
		assertNull(back.getPicData());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-02").getTime(), back.getTimestamp());
	}

	@Test
	public void messageRoundTripKeepsTextAndBinaryContent() throws Exception {
		ChatMessage text = new ChatMessage(1, 2, "早上好 [微笑]", 4, 1700000000000L);
		String json = JsonWriter.buildMessageJson(14, text).toString();
		// The flag passed to buildMessageJson comes back out of the serialized JSON.
		assertEquals(14, JsonParser.parseFlag(json));
		ChatMessage back = JsonParser.parseMessageResponse(json);
		assertEquals(text.getId(), back.getId());
		assertEquals(4, back.getType());
		assertEquals("早上好 [微笑]", back.getMsg());
		// Type 3 carries a byte array as its content, and it survives the round trip byte for
		// byte, including negative values.
		ChatMessage picture = new ChatMessage(1, 2, new byte[] { 0, 9, -1 }, 3, 5L);
		back = JsonParser.parseMessageResponse(JsonWriter.buildMessageJson(14, picture).toString());
		assertArrayEquals(new byte[] { 0, 9, -1 }, (byte[]) back.getMsg());
	}

	@Test
	public void serverRepliesAndRequests() throws Exception {
		// parseHeader returns flag, state and msg as strings, in that order.
		assertArrayEquals(new String[] { "11", "-1", "密码错误" },
				JsonParser.parseHeader("[{\"flag\":11,\"state\":\"-1\",\"msg\":\"密码错误\"}]"));
		String header = "{\"flag\":12,\"state\":1,\"msg\":\"ok\"}";
		// A reply holding only the header, or a friend list with count 0, parses to null.
		assertNull(JsonParser.parseUserInfoResponse("[" + header + "]"));
		assertNull(JsonParser.parseFriendList("[" + header + ",{\"count\":0,\"friends\":[]}]"));
		JSONArray friends = new JSONArray().put(JsonWriter.buildUserJson(new UserInfo(3, null, "a@example.com", null)))
				.put(JsonWriter.buildUserJson(new UserInfo(4, "B", "b@example.com", null)));
		List<?> list = JsonParser.parseFriendList("[" + header + ",{\"count\":2,\"friends\":" + friends + "}]");
		assertEquals(4, ((UserInfo) list.get(1)).getId());
		assertNull(((UserInfo) list.get(0)).getName());
		JSONObject login = JsonWriter.buildLoginJson(11, "a@example.com", "secret1").getJSONObject(0);
		assertEquals("11 a@example.com secret1", login.getInt("flag") + " " + login.getString("account") + " " + login.getString("password"));
	}
}
