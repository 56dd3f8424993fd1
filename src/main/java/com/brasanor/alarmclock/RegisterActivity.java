/*
 * Registration screen. It checks the email and password locally, shows a loading popup and asks
 * NetService with flag 402 to register. When the password field gains focus and the email is well
 * formed, NetService is also asked with flag 401 whether that email exists, and the reply only
 * shows a toast. A 402 reply carrying a UserInfo sends login request 11 with the same credentials
 * on a background thread, then opens AlarmClockActivity and closes this screen. Any other 402
 * reply is shown as text and the user stays here.
 */
package com.brasanor.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.server.NetService;
import com.util.AppUtils;
import com.util.ViewUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
	private ImageView backButton, logoView;
	private TextView loginLink;
	private EditText emailInput, passwordInput;
	private Button registerButton;
	private PopupWindow popupWindow;
	private View popupView;
	private Intent launchIntent;

	/** 初始化视图 */
	private void initViews() {
		backButton = (ImageView) super.findViewById(R.id.ivBack);
		logoView = (ImageView) super.findViewById(R.id.ivLogo);
		loginLink = (TextView) super.findViewById(R.id.tvLogin);
		emailInput = (EditText) super.findViewById(R.id.etEmails);
		passwordInput = (EditText) super.findViewById(R.id.etPassword);
		registerButton = (Button) super.findViewById(R.id.btRegister);

		// 设置监听器
		backButton.setOnClickListener(this);
		emailInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		registerButton.setOnClickListener(this);
		loginLink.setOnClickListener(this);
	}

	/** 尝试注册 */
	private void attemptRegister(String email, String password) {
		// Checks run in order: empty email, then password length below 6 (5 characters fail, 6
		// pass), then email format, then network. Only the first failing check shows a toast.
		if (email.equals("")) {
			Toast.makeText(this.getApplicationContext(), "邮箱不能为空", Toast.LENGTH_LONG).show();
		} else if (password.equals("") || password.length() <= 5) {
			Toast.makeText(this.getApplicationContext(), "密码不能小于6位数", Toast.LENGTH_LONG).show();
		} else if (!email.equals("")) {
			if (isValidEmail(email)) {
				if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(this.getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
				} else {
					// 显示进度条
					popupView = ViewUtil.inflateView(this, R.layout.popup_loading_hint);
					popupWindow = ViewUtil.showPopup(this, popupView);

					// 启动服务来链接服务器
					launchIntent = new Intent(this.getApplicationContext(), NetService.class);
					// Flag 402 tells NetService to register; its reply comes back through
					// handleBroadcast with the same flag.
					launchIntent.putExtra("flag", 402);
					launchIntent.putExtra("email", email);
					launchIntent.putExtra("password", password);
					this.getApplicationContext().startService(launchIntent);
				}
			} else {
				Toast.makeText(this.getApplicationContext(), "邮箱不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean isValidEmail(String emailAddress) {
		// Anchored at both ends, so find() must match the whole string. The local part allows
		// letters, digits, "_", "-" and "."; the domain is either a bracketed three-number prefix
		// or one or more dot-terminated labels, and it ends in 2-4 letters or 1-3 digits with an
		// optional "]". A domain with no dot fails.
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(emailAddress);
		return m.find();
	}

	// 处理服务器返回的数据
	@Override
	public void handleBroadcast(Intent intent) {
		if (intent == null)
			return;
		Bundle data = intent.getExtras();
		if (data == null)
			return;
		String email = "";
		int flag = data.getInt("flag", -1);
		switch (flag) {
		case 401:
			// The reply is text. A toast appears only when it contains one of the two server
			// phrases; any other text is ignored.
			String exist = (String) data.getSerializable("data");
			if (exist != null) {
				if (exist.contains("该用户存在"))
					Toast.makeText(this.getApplicationContext(), "这个邮箱已经注册，请重新输入", Toast.LENGTH_SHORT).show();
				else if (exist.contains("该用户不存在"))
					Toast.makeText(this.getApplicationContext(), "邮箱正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case 402:// 服务器注册账号的结果
			// The loading popup is closed before either outcome is handled.
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			Serializable serializable = data.getSerializable("data");
			if (serializable instanceof UserInfo) {
				Toast.makeText(this.getApplicationContext(), "账号注册成功", Toast.LENGTH_LONG).show();
				// The credentials are read from the fields again when the reply arrives, not
				// copied from the request.
				email = emailInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				MessageSender messageSender = new MessageSender(this.getApplicationContext(), SocketConnector.socket);
				HashMap map = new HashMap();
				map.put("account", email);
				map.put("password", password);
				messageSender.setRequest(11, map);
				Thread thread = new Thread(messageSender);
				thread.start();

			} else {
				// The failure text is shown and break skips the jump, so the user can correct the
				// input.
				Toast.makeText(this.getApplicationContext(), (String) serializable, Toast.LENGTH_SHORT).show();
				break;
			}

			// 页面跳转
			launchIntent = new Intent(this.getApplicationContext(), AlarmClockActivity.class);
			this.startActivity(launchIntent);
			this.finish();
			break;
		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.tvLogin:
			launchIntent = new Intent(this.getApplicationContext(), LoginActivity.class);
			this.startActivity(launchIntent);
			this.finish();
			break;
		case R.id.btRegister:
			String email = emailInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			attemptRegister(email, password);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.register_activity);
		initViews();
		// Paired with unregisterMessageReceiver in onDestroy.
		super.registerMessageReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Read on every focus change; only the password field uses it.
		String email = emailInput.getText().toString().trim();
		switch (v.getId()) {
		case R.id.etEmails:
			break;
		case R.id.etPassword:
			// Runs only when the password field gains focus; an empty email starts no check, and a
			// malformed one only shows a toast.
			if (hasFocus) {
				if (email.equals("")) {
					// 焦点获得
					break;
				} else {
					if (isValidEmail(email)) {
						// 启动服务
						launchIntent = new Intent(this.getApplicationContext(), NetService.class);
						launchIntent.putExtra("flag", 401);
						launchIntent.putExtra("email", email);
						this.getApplicationContext().startService(launchIntent);
					} else
						Toast.makeText(this.getApplicationContext(), "邮箱不正确", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open loading popup and stays on the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
