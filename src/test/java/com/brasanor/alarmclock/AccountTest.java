package com.brasanor.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.data.ChatMessage;
import com.data.ClockDao;
import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.socket.UserApi;
import com.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static UserInfo savedUser() {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UserInfo.txt");
		return file.exists() ? (UserInfo) FileUtil.readObjectFromFile(file.getPath()) : null;
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void awaitToast(String text) {
		TestSupport.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Counts the app's broadcasts of replies to flag (11: successful logins) from now on. */
	private static AtomicInteger replies(int flag) {
		AtomicInteger count = new AtomicInteger();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("flag", -1) == flag)
					count.incrementAndGet();
			}
		}, new IntentFilter("com.lorvirio.broadcastReceiver.action"));
		return count;
	}

	@Test
	public void register() throws Exception {
		String taken = Accounts.register("taken").getEmail(), email = "new" + System.nanoTime() + "@example.com";
		AtomicInteger logins = replies(11);
		LoginActivity login = next(Robolectric.buildActivity(FriendActivity.class).setup().get(), LoginActivity.class);
		login.findViewById(R.id.tvRegister).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		EditText emailField = register.findViewById(R.id.etEmails), password = register.findViewById(R.id.etPassword);
		register.findViewById(R.id.btRegister).performClick();
		awaitToast("邮箱不能为空");
		String[][] checks = { { "nobody@", "邮箱不正确" }, { taken, "这个邮箱已经注册，请重新输入" }, { email, "邮箱正确" } };
		for (String[] check : checks) {
			emailField.setText(check[0]);
			emailField.requestFocus();
			password.requestFocus();
			TestSupport.runStartedServices();
			awaitToast(check[1]);
		}
		password.setText("12345");
		register.findViewById(R.id.btRegister).performClick();
		awaitToast("密码不能小于6位数");
		assertNull(savedUser());
		password.setText("me&you+1"); // form characters reach the server as typed
		register.findViewById(R.id.btRegister).performClick();
		TestSupport.runStartedServices();
		TestSupport.await("registered", register::isFinishing);
		assertEquals(AlarmClockActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		TestSupport.await("socket login", () -> logins.get() == 1);
		assertEquals(email, savedUser().getEmail());
		assertEquals("登录成功", UserApi.getInstance().login(email, "me&you+1"));
		String phrase = Accounts.PASSWORD.repeat(200); // the reply takes several 1024-byte reads
		assertEquals(phrase, new JSONObject(UserApi.getInstance().addUser("long" + System.nanoTime() + "@example.com", phrase))
				.getJSONObject("user").getString("password"));
	}

	@Test
	public void backgroundConnection() throws Exception {
		Context app = Accounts.connect();
		UserInfo me = Accounts.login("sleeper"), caller = Accounts.register("caller");
		// the app goes offline, as after a restart; two messages for it wait on the server and come
		// back to back with the login reply; the server has seen it go once it hangs up
		SocketConnector.socket.shutdownOutput();
		TestSupport.await("server hung up", SocketConnector.socket::isClosed);
		SocketConnector.socket = null;
		Accounts.sendAs(caller, 14, new ChatMessage(caller.getId(), me.getId(), "wake up", 1, 1000L));
		Accounts.sendAs(caller, 14, new ChatMessage(caller.getId(), me.getId(), "get up", 1, 2000L));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.runStartedServices();
		ClockDao dao = new ClockDao(app);
		TestSupport.await("messages", () -> dao.listMessages(me.getId(), caller.getId()).size() == 2);
		// the connection drops: the app finds its socket closed and connects again
		AtomicInteger logins = replies(11);
		Socket dropped = SocketConnector.socket;
		dropped.close();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.runStartedServices();
		TestSupport.await("login again", () -> logins.get() == 1 && SocketConnector.socket != dropped);
		// a request made with the socket closed goes out as soon as it is connected again
		SocketConnector.socket.close();
		AtomicInteger lists = replies(12);
		long asked = System.currentTimeMillis();
		MessageSender sender = new MessageSender(app, null);
		sender.setRequest(12, null);
		new Thread(sender).start();
		TestSupport.await("friend list", () -> lists.get() == 1);
		assertTrue(System.currentTimeMillis() - asked < 3000);
		// connecting again while connected keeps one reader: a long reply (login with a picture) stays whole
		Accounts.send(4422, new byte[20000]);
		new SocketConnector(app).connect();
		Accounts.send(12, null);
		assertArrayEquals(new byte[20000], savedUser().getPicData());
	}

	@Test
	public void logIn() throws Exception {
		String email = Accounts.register("login").getEmail();
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		LoginActivity login = next(friends, LoginActivity.class);
		EditText password = login.findViewById(R.id.etPassword);
		((EditText) login.findViewById(R.id.etAccountNumber)).setText(email);
		password.setText("12345");
		login.findViewById(R.id.btLogin).performClick();
		awaitToast("密码不正确");
		password.setText("wrong12");
		login.findViewById(R.id.btLogin).performClick();
		awaitToast("登录失败");
		assertFalse(login.isFinishing());
		assertNull(savedUser());
		password.setText(Accounts.PASSWORD);
		login.findViewById(R.id.btLogin).performClick();
		TestSupport.await("logged in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(email, savedUser().getEmail());
		TestSupport.await("own name", () -> email.equals(((TextView) friends.findViewById(R.id.tvOwnName)).getText().toString()));
	}
}
