package com.brasanor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.socket.SocketConnector;
import com.util.FileUtil;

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

	/** Counts the app's broadcasts of successful logins (11) from now on. */
	private static AtomicInteger logins() {
		AtomicInteger logins = new AtomicInteger();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("flag", -1) == 11)
					logins.incrementAndGet();
			}
		}, new IntentFilter("com.lorvirio.broadcastReceiver.action"));
		return logins;
	}

	@Test
	public void register() throws Exception {
		String taken = Accounts.register("taken").getEmail(), email = "new" + System.nanoTime() + "@example.com";
		AtomicInteger logins = logins();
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
		password.setText(Accounts.PASSWORD);
		register.findViewById(R.id.btRegister).performClick();
		TestSupport.runStartedServices();
		TestSupport.await("registered", register::isFinishing);
		assertEquals(AlarmClockActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		TestSupport.await("socket login", () -> logins.get() == 1);
		assertEquals(email, savedUser().getEmail());
	}

	@Test
	public void backgroundConnection() throws Exception {
		Context app = Accounts.connect();
		UserInfo me = Accounts.login("sleeper"), caller = Accounts.register("caller");
		// the app goes offline, as after a restart; a message for it waits on the server
		SocketConnector.socket.close();
		SocketConnector.socket = null;
		Accounts.sendAs(caller, 14, new ChatMessage(caller.getId(), me.getId(), "wake up", 1, 1000L));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.runStartedServices();
		TestSupport.await("message", () -> new ClockDao(app).listMessages(me.getId(), caller.getId()).size() == 1);
		// the connection drops: the app finds its socket closed and connects again
		AtomicInteger logins = logins();
		Socket dropped = SocketConnector.socket;
		dropped.close();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.runStartedServices();
		TestSupport.await("login again", () -> logins.get() == 1 && SocketConnector.socket != dropped);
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
