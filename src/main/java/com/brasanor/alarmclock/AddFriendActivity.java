/*
 * Lets the user search for a friend by keyword. A find tap shows a loading popup and sends the
 * query on a background thread through the shared socket. handleBroadcast receives the reply,
 * closes the popup and either opens UserDataActivity with the found user or shows a failure toast.
 * The message receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.brasanor.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.util.AppUtils;
import com.util.ViewUtil;

/**
 * Friend search. The query goes out as request 15 over the shared socket, and the reply arrives
 * through handleBroadcast.
 */
public class AddFriendActivity extends BaseActivity implements OnClickListener {
	
	private ImageView backImage;
	private EditText searchInput;
	private TextView findButton;
	private View loadingView;
	private PopupWindow loadingPopup;
	
	private void initViews(){
		this.backImage = (ImageView)this.findViewById(R.id.ivBack);
		this.searchInput = (EditText)super.findViewById(R.id.etSearch);
		this.findButton = (TextView)super.findViewById(R.id.tvFind);
		this.backImage.setOnClickListener(this);
		this.findButton.setOnClickListener(this);
		this.searchInput.setText("花千骨");
	}

	@Override
	public void handleBroadcast(Intent intent) {
		
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// A missing flag reads as -1, and only flag 15 is acted on.
				int flag = bundle.getInt("flag", -1);
				switch(flag){
				case 15:{
					// With no network the popup is closed and nothing is read from the bundle.
					if(!AppUtils.isNetworkAvailable(getApplicationContext())){
						Toast.makeText(this.getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
						if(this.loadingPopup != null && this.loadingPopup.isShowing()){
							this.loadingPopup.dismiss();
						}
						return;
					}
					
					Object object = bundle.getSerializable("data");// 用来判断是否找到用户
					if(this.loadingPopup != null && this.loadingPopup.isShowing()){
						this.loadingPopup.dismiss();
					}
					if(object != null){
						UserInfo info = (UserInfo)object;
						if(info != null){
							Intent to = new Intent(this.getApplicationContext(),UserDataActivity.class);
							// The received bundle is reused: its flag is overwritten with 601 and
							// every extra, including "data", is forwarded.
							bundle.putInt("flag", 601);
							to.putExtras(bundle);
							this.startActivityForResult(to, 25242);
							break;
						}
					}
					Toast.makeText(this.getApplicationContext(), "搜索用户失败", Toast.LENGTH_SHORT).show();
					break;
				}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ivBack:{
			this.finish();
			break;
		}
		case R.id.tvFind:{
			String key = this.searchInput.getText().toString().trim();
			// An empty or whitespace-only key is rejected before any popup or thread starts.
			if(key.equals("")){
				Toast.makeText(this.getApplicationContext(), "没有输入搜索内容哦!", Toast.LENGTH_LONG).show();
				return;
			}
			this.loadingView = ViewUtil.inflateView(this, R.layout.popup_loading_hint);
			this.loadingPopup = ViewUtil.showPopup(this, this.loadingView);
			this.loadingView.setFocusable(true);
			this.loadingPopup.setFocusable(true);
			// 发送搜索信息
			MessageSender sender = new MessageSender(this.getApplicationContext(), SocketConnector.socket);
			sender.setRequest(15, key);
			new Thread(sender).start();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.add_friend);
		
		this.initViews();
		super.registerMessageReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// While the loading popup is showing, Back only closes it and skips the default back
		// handling for that press.
		if(keyCode == KeyEvent.KEYCODE_BACK && this.loadingPopup != null){
			if(this.loadingPopup.isShowing()){
				this.loadingPopup.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
