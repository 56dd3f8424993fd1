/*
 * An IntentService that handles one request intent at a time on its worker thread, chosen by the
 * int "flag" extra. It calls PosterLoader or UserApi and broadcasts the outcome with the same flag
 * and a Serializable "data" extra. Registration (402) also parses the reply header, saves the new
 * user locally and deletes the cached friend file.
 */
package com.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.data.AlarmItem;
import com.data.UserInfo;
import com.socket.PosterLoader;
import com.socket.UserApi;
import com.util.FileSaver;
import com.util.JsonParser;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NetService extends IntentService {
	
	/**
	 * No-argument constructor so the system can instantiate the service. The worker thread is
	 * named "net".
	 */
	public NetService() {
		this("net");
	}

	public NetService(String name) {
		super(name);
	}
	
	/**
	 * The result is cast to Serializable, so a non-Serializable object throws ClassCastException;
	 * null passes through as null. Receivers tell replies apart by the "flag" extra.
	 */
	public void sendResultBroadcast(int flag, Object result) {
		Intent intent = new Intent("com.lorvirio.broadcastReceiver.action");
		intent.putExtra("flag", flag);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (Serializable)result);
		intent.putExtras(bundle);
		getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Returns {flag, state, msg} as strings, or null on any JSON error. For example,
	 * {"head":{"flag":402,"state":"-1","msg":"m"}} gives {"402","-1","m"}.
	 */
	public String[] getResultHeader(String result) {
		String[] r = null;
		JSONObject json ;
		try {
			json = new JSONObject(result);
			JSONObject head = json.getJSONObject("head");
			r = new String[] {
					head.getInt("flag") + "",
					head.getString("state"),
					head.getString("msg")
			};
		} catch (JSONException e) {
			Log.v("LOG", "NetService getResultHeader e: " + e.getMessage());
		}
		
		return r;
	}
	
	/**
	 * Returns null on any exception, whether from JSON parsing or from JsonParser.
	 */
	public UserInfo parseUserInfo(String result) {
		UserInfo r = null;
		JSONObject json;
		
		try {
			json = new JSONObject(result);
			JSONObject user = json.getJSONObject("user");
			r = JsonParser.parseUser(user);
		} catch (Exception e) {
			Log.v("LOG", "NetService parseResultUserInfo e: " + e.getMessage());
		}
		
		return r;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing flag becomes -1; no case matches it, so nothing is broadcast.
		int flag = intent.getIntExtra("flag", -1);
		UserApi userApi = UserApi.getInstance();
		String result;
		
		switch(flag) {
		// Each poster found is sent as its own broadcast, tagged index 1 or 2; a missing poster is
		// simply skipped.
		case 20:
			PosterLoader.refreshPoster(this.getApplicationContext());
			AlarmItem main = PosterLoader.getMainPoster(this.getApplicationContext(), "one");
			if(main != null) {
				main.setIndex(1);
				sendResultBroadcast(20, main);
			}
			main = PosterLoader.getMainPoster(this.getApplicationContext(), "two");
			if(main != null) {
				main.setIndex(2);
				sendResultBroadcast(20, main);
			}
			break;
		case 401:
			// 401 and 403 forward the raw server string, which may be null.
			result = userApi.checkEmail(intent.getStringExtra("email"));
			sendResultBroadcast(401, result);
			break;
		case 402:
			// A break inside this case skips the generic failure broadcast. A null result, a null
			// header, or a user that fails to parse all fall through to it.
			result = userApi.addUser(intent.getStringExtra("email"), intent.getStringExtra("password"));
			Log.v("LOG", "result == "+result);
			if(result != null) {
				String[] head = getResultHeader(result);
				if(head != null) {
					int state = Integer.parseInt(head[1]);
					// A state of -1 means the server rejected the request, and its msg is sent
					// back instead of a user.
					if(state == -1) {
						String msg = head[2];
						sendResultBroadcast(402, msg);
						break;
					} else {
						UserInfo user = parseUserInfo(result);
						if(user != null) {
							FileSaver.writeObjectToFile(user, new File(getApplicationContext().getFilesDir(), "UserInfo.txt").getPath());//存储本地信息
							SharedPreferences sharedPreferences = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
							// "friendCache" holds a file name under the external cache's
							// friendCache folder; that file is removed after a successful
							// registration.
							String friendCache = sharedPreferences.getString("friendCache", null);
							if(friendCache != null) {
								String cacheFile = this.getExternalCacheDir().getPath()
										+ "/" + "friendCache" + "/" + friendCache;
								File file = new File(cacheFile);
								if(file != null && file.exists() && file.isFile()) {
									file.delete();
								}
							}
							sendResultBroadcast(402, user);
							break;
						}
					}
				}
			}
			sendResultBroadcast(402, "注册失败");
			break;
		case 403:
			result = userApi.login(intent.getStringExtra("account"), intent.getStringExtra("password"));
			sendResultBroadcast(403, result);
			break;
		}
	}
}
