/*
 * Screen for editing a friend's remark. It takes the friend from the intent, prefills the edit box
 * with that friend's display name, and on confirm sends request 18 with the updated UserInfo over
 * the shared socket on a new thread. The reply comes back through handleBroadcast, which finishes
 * with RESULT_OK on success or shows a toast on failure. initViews must run before initRemark,
 * because initRemark writes into remarkEdit.
 */
package com.brasanor.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.util.NameResolver;

/**
 * 修改备注界面
 * 
 */
public class RemarkActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private EditText remarkEdit;
	private TextView confirmButton;
	private UserInfo friendInfo;
	private RelativeLayout loadingLayout;

	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.ivBack);
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		confirmButton = (TextView) this.findViewById(R.id.tvHeaderRightButton);
		remarkEdit = (EditText) this.findViewById(R.id.evSearch);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.rvShowLoad);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		titleView.setText("修改备注");
		confirmButton.setText("确定");
	}

	private void initRemark() {
		friendInfo = getIntentFriend();
		String name = NameResolver.getDisplayName(friendInfo);
		remarkEdit.setText(name);
		// Puts the cursor after the prefilled name so typing appends to it.
		remarkEdit.setSelection(name.length());
	}

	/**
	 * 获取意图附带朋友
	 */
	private UserInfo getIntentFriend() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A missing flag defaults to 111, so an intent that carries only "data" still yields
			// the friend; any other flag, or no extras, yields null.
			int flag = bundle.getInt("flag", 111);
			switch (flag) {
			case 111:
				return (UserInfo) bundle.getSerializable("data");
			}
		}
		return null;
	}

	@Override
	public void handleBroadcast(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			int flag = bundle.getInt("flag", -1);
			switch (flag) {
			case 18:
				// The reply's data is a Boolean saying whether the remark was saved. The overlay
				// is hidden in both outcomes, so a failure leaves the user free to try again.
				boolean isUpdate = (Boolean) bundle.getSerializable("data");
				if (isUpdate) {
					this.setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "修改备注失败", Toast.LENGTH_LONG).show();
				}
				loadingLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvHeaderRightButton:
			String remark = remarkEdit.getText().toString().trim();
			// trim() runs first, so a remark made only of spaces is rejected here and no request
			// is sent.
			if (remark.equals("") || remark.length() <= 0) {
				Toast.makeText(getApplicationContext(), "备注不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The overlay stays shown until reply 18 reaches handleBroadcast.
			loadingLayout.setVisibility(View.VISIBLE);
			// The remark is written into the same friendInfo object that is sent, before the
			// request is built.
			friendInfo.setRemark(remark);
			MessageSender sender = new MessageSender(getApplicationContext(), SocketConnector.socket);
			// Request code 18 must match case 18 in handleBroadcast.
			sender.setRequest(18, friendInfo);
			new Thread(sender).start();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.remark_acitity);
		// Registered here and removed in onDestroy, so reply 18 is handled only while this screen
		// exists.
		super.registerMessageReceiver();
		initViews();
		initRemark();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
	}

}
