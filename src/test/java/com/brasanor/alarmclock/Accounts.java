package com.brasanor.alarmclock;

import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.data.ServerUrls;
import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.socket.UserApi;
import com.util.JsonParser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** Accounts on the stub server for the tests, made through the app's own HTTP and socket code. */
final class Accounts {
	static final String PASSWORD = "secret1";
	private static Context app;

	private Accounts() {}

	/** Registers a fresh user (who + a unique number @example.com) on the stub through index.php. */
	static UserInfo register(String who) throws Exception {
		connect();
		String reply = UserApi.getInstance().addUser(who + System.nanoTime() + "@example.com", PASSWORD);
		assertNotNull("addUser", reply);
		return JsonParser.parseUser(new JSONObject(reply).getJSONObject("user"));
	}

	/** Registers a fresh user and logs the app in as it over its socket (11), which writes UserInfo.txt. */
	static UserInfo login(String who) throws Exception {
		return (UserInfo) send(11, account(register(who))).getSerializableExtra("data");
	}

	/** Connects the app's socket (SocketConnector) for this test's application, unless it already is. */
	static Context connect() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The socket is static but its reader thread broadcasts to one application.
		if (app != context || SocketConnector.socket == null || SocketConnector.socket.isClosed()) {
			if (SocketConnector.socket != null)
				SocketConnector.socket.close();
			SocketConnector.socket = null;
			new SocketConnector(context).connect();
			app = context;
		}
		return context;
	}

	/** Sends request flag over the app's socket with MessageSender, as the screens do, and returns the app's broadcast of the reply. */
	static Intent send(int flag, Object data) throws Exception {
		Context context = connect();
		List<Intent> replies = new CopyOnWriteArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getIntExtra("flag", -1) == flag)
					replies.add(intent);
			}
		};
		context.registerReceiver(receiver, new IntentFilter("com.lorvirio.broadcastReceiver.action"));
		MessageSender sender = new MessageSender(context, SocketConnector.socket);
		sender.setRequest(flag, data);
		new Thread(sender).start();
		TestSupport.await("reply " + flag, () -> !replies.isEmpty());
		context.unregisterReceiver(receiver);
		return replies.get(0);
	}

	/**
	 * Sends request flag as user from another device: a second connection that logs in (11) first.
	 * Returns once the server has handled it. Needs a saved user (UserInfo.txt), as MessageSender does;
	 * leaves the app's own socket as it is.
	 */
	static void sendAs(UserInfo user, int flag, Object data) throws Exception {
		try (Socket other = new Socket(ServerUrls.host, 8055)) {
			MessageSender sender = new MessageSender(RuntimeEnvironment.getApplication(), other);
			Object[][] requests = { { 11, account(user) }, { flag, data }, { 15, "" } };
			for (Object[] request : requests) {
				sender.setRequest((Integer) request[0], request[1]);
				sender.run();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
			while (!in.readLine().contains("\"flag\":15"))
				;
		}
	}

	private static HashMap<String, String> account(UserInfo user) {
		HashMap<String, String> account = new HashMap<>();
		account.put("account", user.getEmail());
		account.put("password", PASSWORD);
		return account;
	}
}
