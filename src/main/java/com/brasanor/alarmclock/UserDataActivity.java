/*
 * Profile page for another user, built from the UserInfo that the intent carries under flag 601:
 * name, a profile line formatted from sex, birthday and address, and an avatar decoded from the
 * picture bytes. Confirm shows a loading popup and sends request 13 with that user's id on a new
 * thread. The reply in handleBroadcast closes the popup, shows the server's message and finishes
 * the screen when the reply reports success. While the popup is showing, the back key only
 * dismisses it.
 */
package com.brasanor.alarmclock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.util.ProfileFormatter;
import com.util.ViewUtil;
import com.view.RoundImageView;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 用户资料界面
 * 
 */
public class UserDataActivity extends BaseActivity implements View.OnClickListener {

	private RoundImageView avatarView; // 头像图片视图
	private TextView otherView; // 其他用户资料文本视图
	private TextView nameView; // 用户名称视图

	private ImageView backButton; // 返回按钮
	private ImageView logoView; // 图标视图

	private Button confirmButton; // 添加好友按钮

	/**
	 * Holds the decoded avatar softly so it can be reclaimed; onDestroy clears it.
	 */
	private SoftReference avatarRef; // 头像图片引用
	private TextView titleView;

	/**
	 * Null until loadUserData reads a 601 intent; confirm does nothing while it is null.
	 */
	private UserInfo friendInfo;
	private PopupWindow popupWindow; // 加载数据弹出匡
	private View popupContent; // 弹出匡视图

	private int pendingFlag = -1;

	/**
	 * 初始化控件
	 */
	private void initViews() {

		backButton = (ImageView) super.findViewById(R.id.ivBack);
		logoView = (ImageView) super.findViewById(R.id.ivLogo);
		titleView = (TextView) super.findViewById(R.id.tvTitle);
		avatarView = (RoundImageView) super.findViewById(R.id.rivPic);
		nameView = (TextView) super.findViewById(R.id.tvName);
		otherView = (TextView) super.findViewById(R.id.tvOther);
		confirmButton = (Button) super.findViewById(R.id.btConfirm);

		backButton.setOnClickListener(this);
		logoView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		otherView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 加载用户资料
	 */
	public void loadUserData() {
		int flag;
		Intent intent = this.getIntent();
		if (intent != null) {
			// The flag is read from the intent extras with -1 as default; any value but 601 leaves
			// every view at its layout text and friendInfo null.
			flag = intent.getIntExtra("flag", -1);
			switch (flag) {
				// 获取用户详细资料
			case 601:
				Bundle bundle = intent.getExtras();
				// A 601 intent without extras returns early, so nothing is loaded.
				if (bundle == null || bundle.isEmpty()) {
					return;
				}
				Serializable serial = bundle.getSerializable("data");
				if (serial != null) {
					friendInfo = (UserInfo) serial;
					String profile = ProfileFormatter.getInstance().buildProfileText(friendInfo.getSex(),
							friendInfo.getBirthday(), friendInfo.getAddress());
					nameView.setText(friendInfo.getName());
					otherView.setText(profile);
					byte[] data = friendInfo.getPicData();
					if (data != null) {
						// decodeByteArray gives null for bytes it cannot decode, and the null then
						// clears the avatar view.
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						avatarRef = new SoftReference(bitmap);
						avatarView.setImageBitmap((Bitmap) avatarRef.get());
					}
				}
				break;
			}
		}
	}

	@Override
	public void handleBroadcast(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int flag = bundle.getInt("flag", -1);
				// -1 is the default when the broadcast carries no flag, so such broadcasts are
				// dropped here.
				if (flag == -1) {
					return;
				}
				switch (flag) {
				//添加或删除好友服务器端响应。
				case 13:
					// The popup is closed first, so it goes away for both success and failure.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// The reply data is a map with "msg", the text to show, and "isAdd", whether
					// the request succeeded; only success closes the screen.
					HashMap map = (HashMap) bundle.getSerializable("data");
					String info = (String) map.get("msg");
					boolean isDone = (Boolean) map.get("isAdd");
					Log.v("LOG", "UserDataActivity receiver end");
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
					if (isDone) {
						this.finish();
					}
					break;
				}
			}

		}
	}

	/**
	 * 捕获弹出匡显示事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Returning false after dismissing keeps the activity open, because the key never
			// reaches super.onKeyDown.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btConfirm:
			// Without a loaded user there is nobody to add.
			if (friendInfo == null) {
				break;
			}
			// The popup stays up until reply 13 arrives in handleBroadcast.
			popupContent = ViewUtil.inflateView(UserDataActivity.this, R.layout.popup_loading_hint);
			popupWindow = ViewUtil.showPopup(UserDataActivity.this,popupContent);
			MessageSender sender = new MessageSender(getApplicationContext(), SocketConnector.socket);
			// Only the user's id is sent; code 13 must match case 13 in handleBroadcast.
			sender.setRequest(13, friendInfo.getId());
			new Thread(sender).start();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.user_data_activity);
		initViews();
		loadUserData();
		// Registered after the data is loaded and removed in onDestroy, so reply 13 is handled
		// only while the screen exists.
		super.registerMessageReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
		// Drops the soft avatar reference when the screen goes away.
		if (avatarRef != null) {
			avatarRef.clear();
		}
	}

}
