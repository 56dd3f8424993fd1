/*
 * Turns server JSON into app objects. Most responses are a JSON array whose element 0 is a header
 * holding flag, state and msg, and whose element 1, when present, is the payload: a user, a friend
 * list or a chat message. The response methods pass element 1 to parseUser or parseMessage. Absent
 * text arrives as the literal string "null", as JsonWriter emits, and binary fields as Base64
 * text. parseMotto instead reads a single JSON object.
 */
package com.util;

import android.util.Log;

import com.data.ChatMessage;
import com.data.Motto;
import com.data.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数据解析类
 */
public class JsonParser {
	
	
	/**
	 * Only the header's flag is read; the rest of the array is ignored.
	 */
	public static int parseFlag(String source) throws JSONException {
		JSONArray array = new JSONArray(source);
		
		JSONObject header = array.getJSONObject(0);
		return header.getInt("flag");
	}
	
	
	public static String nullIfLiteral(String input) {
		// Input must be non-null. With JsonWriter.toJsonValue, an empty string sent comes back as
		// null.
		return input.equals("null") ? null : input;
	}
	
	public static UserInfo parseUser(JSONObject userJsonObj) throws ParseException,
			JSONException {
		UserInfo user = new UserInfo();
		user.setId(userJsonObj.getInt("id"));
		user.setName(nullIfLiteral(userJsonObj.getString("name")));
		user.setEmail(nullIfLiteral(userJsonObj.getString("email")));
		user.setPassword(nullIfLiteral(userJsonObj.getString("password")));
		user.setSex(nullIfLiteral(userJsonObj.getString("sex")));
		user.setBirthday(nullIfLiteral(userJsonObj.getString("birthday")));
		user.setAddress(nullIfLiteral(userJsonObj.getString("address")));
		user.setMotto(nullIfLiteral(userJsonObj.getString("motto")));
		user.setPicPath(nullIfLiteral(userJsonObj.getString("picPath")));
		// "0" gives timestamp 0; any other value is parsed as yyyy-MM-dd, giving midnight of that
		// day in the default time zone in milliseconds, and other text throws ParseException.
		String timestampStr = userJsonObj.getString("registerTime");
		if (timestampStr != null && !timestampStr.equals("0")) {
			Date registerDate = new SimpleDateFormat("yyyy-MM-dd")
			.parse(timestampStr);
			user.setTimestamp(registerDate.getTime());
		} else {
			user.setTimestamp(0L);
		}

		String picDataStr = nullIfLiteral(userJsonObj.getString("picData"));
		byte[] picData = null;
		if (picDataStr != null) {
			picData = Base64Util.decodeBase64(picDataStr);
		}
		user.setPicData(picData);
		user.setRemark(nullIfLiteral(userJsonObj.getString("remark")));
		return user;
	}

	public static ChatMessage parseMessage(JSONObject messageJsonObj) throws JSONException {
		// getInt, getLong and getString throw JSONException on a missing key, so every field is
		// required.
		int fromId = messageJsonObj.getInt("fromId");
		int toId = messageJsonObj.getInt("toId");
		int type = messageJsonObj.getInt("type");
		long time = messageJsonObj.getLong("time");
		String msgDataStr = messageJsonObj.getString("msg");
		Object msgObj = null;
		if(msgDataStr != null) {
			// 类型3和2的消息内容为Base64编码的二进制数据
			if(type == 3 ||
					type == 2) {
				msgObj = Base64Util.decodeBase64(msgDataStr);
			} else {
				// Text bodies stay as they arrive, so a literal "null" remains a four-character
				// string.
				msgObj = msgDataStr;
			}
		}
		
		return new ChatMessage(fromId, toId, msgObj, type , time);
	}
	
	/**
	 * 服务器返回消息头
	 * @param source
	 * @return {flag, state, msg}
	 * @throws JSONException
	 */
	public static String[] parseHeader(String source) throws JSONException {
		JSONArray responseArray = new JSONArray(source);
		JSONObject header = responseArray.getJSONObject(0);
		int flag = header.getInt("flag");
		int state = header.getInt("state");
		String msg = header.getString("msg");
		// Numbers come back as decimal text: flag 3 and state 1 give {"3", "1", msg}.
		return new String[] {"" + flag,"" + state,msg};
	}
	
	
	public static UserInfo parseUserResponse(String source) throws ParseException, JSONException {
		UserInfo user = null;
		JSONArray responseArr = new JSONArray(source);
		// An array holding only the header gives null, not an exception.
		if(responseArr.length()>1){
			JSONObject userJsonObj = responseArr.getJSONObject(1);
			user = parseUser(userJsonObj);
		}
		return user;
	}
	
	
	public static List parseFriendList(String source) throws ParseException, JSONException {
		List friendList = null;
		JSONArray responseArray = new JSONArray(source);
		if(responseArray.length()>1){
			JSONObject friendsJsonObj = responseArray.getJSONObject(1);
			// The loop runs to count, not to the friends array's length, so a count larger than
			// the array makes getJSONObject throw. A zero count or no payload returns null, not an
			// empty list.
			int friendsLen = friendsJsonObj.getInt("count");
			if(friendsLen>0){
				JSONArray friendsArr = friendsJsonObj.getJSONArray("friends");
				friendList = new ArrayList();
				for(int i=0;i<friendsLen;i++){
					UserInfo user = parseUser(friendsArr.getJSONObject(i));
					if(user!=null){
						friendList.add(user);
					}
				}
			}
		}
		return friendList;
	}
	
	
	public static UserInfo parseUserInfoResponse(String source) throws ParseException, JSONException {
		UserInfo user = null;
		JSONArray responseArray = new JSONArray(source);
		if(responseArray.length()>1){
			JSONObject userJsonObj = responseArray.getJSONObject(1);
			user = parseUser(userJsonObj);
		}
		return user;
	}
	
	
	public static ChatMessage parseMessageResponse(String source) throws JSONException {
		ChatMessage msg = null;
		JSONArray responseArr = new JSONArray(source);
		if(responseArr.length()>1) {
			JSONObject messageJsonObj = responseArr.getJSONObject(1);
			msg = parseMessage(messageJsonObj);
		}
		return msg;
	}
	
	
	/**
	 * 解析每日一句
	 * @param source
	 * @return 解析结果，失败时为null
	 */
	public static Motto parseMotto(String source) {
		// Any missing or mistyped field makes the whole result null.
		Motto motto = null;
		String content = null;
		String byAuthor = null;
		int byId = 0;
		try {
			JSONObject mottoObj = new JSONObject(source);
			content = mottoObj.getString("content");
			byAuthor = mottoObj.getString("byAuthor");
			byId = mottoObj.getInt("byId");
			motto = new Motto(byId,byAuthor,content);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("LOG", "ReadJson readMotto e:" + e.getMessage());
		}
		return motto;
	}
}
