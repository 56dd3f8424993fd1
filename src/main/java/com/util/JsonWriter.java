/*
 * Builds the JSON sent to the server, mirroring what JsonParser reads: a message packet as a
 * two-element array of a flag header and a message object, a login array with one header carrying
 * the credentials, a bare status object, and user objects. Absent text and binary values are
 * written as the literal string "null", binary data as Base64.
 */
package com.util;

import android.util.Log;

import com.data.ChatMessage;
import com.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数据写入类
 */
public class JsonWriter {
	
	
	public static String toJsonValue(String s) {
		// Both null and the empty string become "null", which JsonParser.nullIfLiteral turns back
		// into null.
		if (s == null || s.equals(""))
			return "null";
		return s;
	}

	
	public static JSONArray buildMessageJson(int flag, ChatMessage message)
			throws JSONException {
		JSONArray msgArr = new JSONArray();
		JSONObject header = new JSONObject();
		header.put("flag", flag);
		msgArr.put(header);
		JSONObject msgObj = new JSONObject();
		msgObj.put("fromId", message.getFromId());
		msgObj.put("toId", message.getToId());
		msgObj.put("type", message.getType());
		Object obj = message.getMsg();
		String data = null;
		if(obj!=null) {
			// 类型3和2的消息内容为二进制数据，需Base64编码
			if(message.getType() == 3
			|| message.getType() == 2) {
				if(obj != null) {
					data = Base64Util.encodeBase64((byte[])message.getMsg());
				}
			} else {
				data = (String)obj;
			}
		}
		// A null body is sent as the text "null".
		msgObj.put("msg",data == null ? "null" : data);
		msgObj.put("time", message.getTime());		
		msgArr.put(msgObj);
		
		return msgArr;
	}

	/**
	 * 登陆json构造
	 * @param account
	 * @param password
	 * @return	登陆json数组，失败时为null
	 */
    public static JSONArray buildLoginJson(int flag, String account, String password) {
		JSONArray msgArr = new JSONArray();
    	JSONObject header = new JSONObject();
    	try {
	    	header.put("flag", flag);
			header.put("account", account);
			header.put("password", password);
			msgArr.put(header);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("LOG", "WriteJson login e: " + e.getMessage());
			// Returns null rather than a partial array when a put fails.
			return null;
		}
		return msgArr;
    }
    
    
    /**
     * 状态包json生成
     * @param state
     * @param msg
     * @return 状态包json
     * @throws JSONException
     */
    public static JSONObject buildStatusJson(int flag, int state, String msg) throws JSONException {
    	// Same keys that JsonParser.parseHeader reads, but as a plain object, not wrapped in an
    	// array.
    	JSONObject status = new JSONObject();
    	status.put("flag", flag);
		status.put("state", state);
		status.put("msg", msg);
    	return status;
    }

    
    public static JSONObject buildUserJson(UserInfo user) throws JSONException {
    	JSONObject userJson = null;
    	// A null user gives a null result.
    	if(user != null) { 
    		userJson = new JSONObject();
    		userJson.put("id", user.getId());
    		userJson.put("name", toJsonValue(user.getName()));
			userJson.put("email", toJsonValue(user.getEmail()));
			userJson.put("password", toJsonValue(user.getPassword()));
			userJson.put("sex", toJsonValue(user.getSex()));
			userJson.put("birthday", toJsonValue(user.getBirthday()));
			userJson.put("address", toJsonValue(user.getAddress()));
			userJson.put("motto", toJsonValue(user.getMotto()));
			
			userJson.put("picPath", toJsonValue(user.getPicPath()));
			// Written as the stored millisecond long, not as formatted text.
			userJson.put("registerTime", user.getTimestamp());
			
			String picData = null;
			if(user.getPicData() != null) {
				picData = Base64Util.encodeBase64(user.getPicData());
			}
			userJson.put("picData", picData == null ? "null" : picData);
			
			userJson.put("remark", toJsonValue(user.getRemark()));
    	}
    	
    	return userJson;
    }
}
