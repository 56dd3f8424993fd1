/*
 * Lets the user edit a stored profile. It reads a serialized UserInfo from the app's files
 * directory into six key/value rows shown by InfoEditAdapter. Rows 2, 3 and 4 can be changed
 * through a sex popup, a birthday popup or a city-picker activity. Edits change only the maps in
 * dataList until the header's right button copies rows 0-4 into userInfo and sends request 17 on a
 * background thread. The reply is written back to the same file, returned as the activity result,
 * and ends the screen. popupWindow, popupView and popupLayoutId always refer to the most recently
 * opened popup, and onClick relies on them.
 */
package com.brasanor.alarmclock;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.ui.InfoEditAdapter;
import com.data.UserInfo;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.util.BitmapLoader;
import com.util.DateUtil;
import com.util.FileSaver;
import com.util.FileUtil;
import com.util.ViewUtil;
import com.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks, list taps and long presses in one listener each, switching on view id or
 * row position.
 */
public class ModificationUserInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ImageView backButton, logoView;
	private TextView titleView, rightButton;
	private RoundImageView avatarView;
	private ListView infoListView;

	private InfoEditAdapter infoAdapter;
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Stays -1 until a sex or birthday popup opens; only the birthday value changes what the
	 * confirm button does.
	 */
	private int popupLayoutId = -1;
	private Intent launchIntent;
	private File userInfoFile;
	private Bitmap avatarBitmap;

	private UserInfo userInfo;
	/**
	 * Raw list of HashMaps with "key" and "value". Positions are fixed: 0 motto, 1 name, 2 sex, 3
	 * birthday, 4 address, 5 email. getValue, onItemClick and the popup handlers all index it by
	 * these numbers, and row 4 may also carry "cityNum".
	 */
	List dataList;

	private void initViews() {
		// 初始化视图
		backButton = (ImageView) findViewById(R.id.ivBack);
		logoView = (ImageView) findViewById(R.id.ivLogo);
		avatarView = (RoundImageView) findViewById(R.id.rivPic);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightButton = (TextView) findViewById(R.id.tvHeaderRightButton);
		View mainView = findViewById(R.id.llModificationOwnInfoRoot);
		ViewUtil.setClickListenerChildrenFirst(mainView, this);
		infoListView = (ListView) findViewById(R.id.lvInfoList);

		// 设置监听器
		backButton.setOnClickListener(this);
		infoListView.setOnItemClickListener(this);
		infoListView.setOnItemLongClickListener(this);
		rightButton.setFocusable(true);
		rightButton.setFocusableInTouchMode(true);
		rightButton.setOnClickListener(this);
	}

	private void initData() {
		// All stay null when no profile file can be read, so every row then shows a null value.
		String email = null, name = null, sex = null, birthday = null, address = null, motto = null;
		// Labels in the same order as valueName; the fourth label reads "age" but its row holds
		// the birthday string.
		final String[] keyName = { "座右铭", "名称", "性别", "年龄", "地址", "邮箱" };

		// 初始化ListView数据

		userInfoFile = this.getFilesDir();
		userInfoFile = new File(userInfoFile, "UserInfo.txt");
		// A null result leaves userInfo null, which also skips the avatar load below.
		Object object = FileUtil.readObjectFromFile(userInfoFile.getPath());
		if (object != null) {
			userInfo = (UserInfo) object;
			email = userInfo.getEmail();
			name = userInfo.getName();
			// Falls back to the email so the name row is not empty for an account that never set a
			// name.
			if (name == null) {
				name = userInfo.getEmail();
			}
			sex = userInfo.getSex();
			birthday = userInfo.getBirthday();
			address = userInfo.getAddress();
			motto = userInfo.getMotto();
		}

		Object[] valueName = { motto, name, sex, birthday, address, email };

		// Reuses the list on a repeat call, so the adapter's backing list object does not change.
		if (dataList == null) {
			dataList = new ArrayList();
		} else
			dataList.clear();

		for (int i = 0; i < valueName.length; i++) {
			HashMap map = new HashMap();
			map.put("key", keyName[i]);
			map.put("value", valueName[i]);
			dataList.add(map);
		}

		infoAdapter = new InfoEditAdapter(this.getApplicationContext(), dataList);
		infoListView.setAdapter(infoAdapter);

		// Avatar path is the external cache dir plus "friendCache/img/" plus the stored picture
		// name; if loading returns null the layout's default image stays.
		Bitmap bitmap = userInfo == null ? null : BitmapLoader.loadBitmap(getExternalCacheDir().getPath() + "/" + "friendCache" + "/img/" + userInfo.getPicPath());
		if (bitmap != null) {
			avatarView.setImageBitmap(bitmap);
		}

	}

	/** 启动选择城市的界面 */
	private void startSelectCity() {
		launchIntent = new Intent(getApplicationContext(), SelectCitysActivity.class);
		// Request code 24342 is matched in onActivityResult to pick up the chosen city.
		startActivityForResult(launchIntent, 24342);
	}

	/**
	 * Returns the row's current text, or null for a field that was never set.
	 */
	public String getValue(int position) {
		HashMap m = (HashMap) dataList.get(position);
		return (String) m.get("value");
	}

	/** 显示选择性别的popup-window */
	public void showSexPopup() {
		// Full-screen focusable popup; tapping the dimmed root dismisses it, and the boy/girl
		// buttons write row 2 in onClick.
		popupView = LayoutInflater.from(this).inflate(R.layout.popup_select_sex, null);
		popupLayoutId = R.layout.popup_select_sex;
		// create the popup window
		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		int height = RelativeLayout.LayoutParams.MATCH_PARENT;
		boolean focusable = true;
		popupWindow = new PopupWindow(popupView, width, height, focusable);
		// show the popup window
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		// set the on click
		popupView.findViewById(R.id.llPopupRoot).setOnClickListener(this);
		popupView.findViewById(R.id.btPopupBoy).setOnClickListener(this);
		popupView.findViewById(R.id.btPopupGirl).setOnClickListener(this);
		popupView.findViewById(R.id.btPopupCancel).setOnClickListener(this);
	}

	/**
	 * Only flag 17, the reply to the save request, is handled; every other flag, including the -1
	 * default, is ignored.
	 */
	@Override
	public void handleBroadcast(Intent intent) {
		if (intent == null)
			return;
		Bundle data = intent.getExtras();
		if (data == null)
			return;
		int flag = data.getInt("flag", -1);
		switch (flag) {
		case 17:// 服务器返回的用户信息
			UserInfo userInfo = (UserInfo) data.getSerializable("data");
			// A null reply does not overwrite the file, but the activity still finishes with
			// RESULT_OK and null data.
			if (userInfo != null) {
				FileSaver.writeObjectToFile(userInfo, userInfoFile.getAbsolutePath());
			}

			Intent intent2 = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", userInfo);
			intent2.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent2);
			// Closes the loading popup before finishing so it is not left attached to a dying
			// window.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			this.finish();

			break;

		default:
			break;
		}
	}

	/** 显示选择生日的popup-window */
	public void showBirthdayPopup() {
		// Opens a date picker that starts at the birthday in row 3 when that text parses to
		// non-zero milliseconds; otherwise the picker keeps its own default date.
		popupLayoutId = R.layout.popup_select_birthday;
		popupView = LayoutInflater.from(this).inflate(R.layout.popup_select_birthday, null);
		// create the popup window
		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		int height = RelativeLayout.LayoutParams.MATCH_PARENT;
		boolean focusable = true;
		popupWindow = new PopupWindow(popupView, width, height, focusable);
		// show the popup window
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.dpDateSelect);
		HashMap map = (HashMap) dataList.get(3);
		datePicker.setCalendarViewShown(false);
		String date = (String) map.get("value");
		if (date != null && !date.equals("")) {
			long millis = DateUtil.parseDateToMillis(date);
			if (millis != 0) {
				Calendar ca = Calendar.getInstance();
				ca.clear();
				ca.setTimeInMillis(millis);
				// Calendar.MONTH and DatePicker months are both zero-based, so the month passes
				// through unchanged.
				datePicker.updateDate(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE));
			}
		}
		// set the on click
		popupView.findViewById(R.id.llPopupRoot).setOnClickListener(this);
		popupView.findViewById(R.id.llPopupSelectDateContent).setOnClickListener(this);
		popupView.findViewById(R.id.btPopupCancel).setOnClickListener(this);
		popupView.findViewById(R.id.btPopupConfirm).setOnClickListener(this);

	}

	/** 保存用户信息数据. */
	public void saveUserInfo() {
		// Needs userInfo to be loaded by initData. Copies rows 0-4 only; the email row is never
		// written back.
		userInfo.setMotto(getValue(0));
		userInfo.setName(getValue(1));
		userInfo.setSex(getValue(2));
		userInfo.setBirthday(getValue(3));
		userInfo.setAddress(getValue(4));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 24342:
			if (resultCode == Activity.RESULT_OK) {
				// 接受城市选择的数据
				HashMap map = (HashMap) dataList.get(4);
				map.put("value", data.getStringExtra("city"));
				map.put("cityNum", data.getIntExtra("cityNum", -1));
				// Adding the same map at 4 pushes the old entry (that same map) to 5, so removing
				// 5 leaves the order unchanged.
				dataList.add(4, map);
				dataList.remove(5);
				infoAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		HashMap m;
		switch (v.getId()) {
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.btPopupCancel:
			popupWindow.dismiss();
			break;
		case R.id.btPopupConfirm:
			if (popupLayoutId == R.layout.popup_select_birthday) {
				DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.dpDateSelect);
				int year = datePicker.getYear();
				// DatePicker months run 0-11, so +1 gives the calendar month. Values are joined
				// without zero padding, so month index 2 and day 5 give year-3-5.
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				String date = year + "-" + month + "-" + day;
				Log.v("LOG", year + "-" + month + "-" + day);

				HashMap map = (HashMap) dataList.get(3);
				map.put("value", date);
				// With the map at 3, add(4, map) puts a second reference at 4, and remove(3) drops
				// the first one, so the row stays at position 3.
				dataList.add(4, map);
				dataList.remove(3);
			}
			// Confirm from any popup other than the birthday one just closes it.
			popupWindow.dismiss();
			infoAdapter.notifyDataSetChanged();
			break;
		case R.id.tvHeaderRightButton:
			// The loading popup replaces popupWindow, so onKeyDown's back handling now closes it.
			popupView = ViewUtil.inflateView(this, R.layout.popup_loading_hint);
			popupWindow = ViewUtil.showPopup(this, popupView);
			saveUserInfo();
			// The reply to request 17 arrives through handleBroadcast, which closes the loading
			// popup's screen.
			MessageSender messageSender = new MessageSender(this.getApplicationContext(), SocketConnector.socket);
			// Sends the whole userInfo as request 17 on a new thread, off the UI thread.
			messageSender.setRequest(17, userInfo);
			Thread thread = new Thread(messageSender);
			thread.start();
			break;
		case R.id.llPopupRoot:
			Log.v("LOG", "root");
			popupWindow.dismiss();
			break;
		case R.id.btPopupCopy:
			// This button comes from the copy popup opened by a long press on row 0; a null motto
			// copies nothing but still closes the popup.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			String text = (String) ((HashMap) dataList.get(0)).get("value");
			if (text != null)
				cmb.setText(text);
			popupWindow.dismiss();
			break;
		case R.id.btPopupBoy:
			m = (HashMap) dataList.get(2);
			m.put("value", "男");
			// Removing and re-adding at index 2 keeps the row in place; the map itself is already
			// updated.
			dataList.remove(2);
			dataList.add(2, m);
			infoAdapter.notifyDataSetChanged();
			popupWindow.dismiss();
			break;
		case R.id.btPopupGirl:
			m = (HashMap) dataList.get(2);
			m.put("value", "女");
			dataList.remove(2);
			dataList.add(2, m);
			infoAdapter.notifyDataSetChanged();
			popupWindow.dismiss();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setContentView(R.layout.modification_own_info_activity);
		// Paired with unregisterMessageReceiver in onDestroy.
		super.registerMessageReceiver();
		initViews();
		// Runs after initViews because it fills infoListView and avatarView.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		if (dataList != null && !dataList.isEmpty()) {
			dataList.clear();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		HashMap data = (HashMap) parent.getAdapter().getItem(position);
		String key = (String) data.get("key");
		String value = (String) data.get("value");
		Log.v("LOG", "key == " + key);
		// Rows 0, 1 and 5 do nothing on a plain tap.
		switch (position) {

		case 2:
			showSexPopup();
			break;
		case 3:
			showBirthdayPopup();
			break;
		case 4:
			startSelectCity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			popupView = ViewUtil.inflateView(this, R.layout.popup_copy);
			popupWindow = ViewUtil.showPopup(this, popupView);
			ViewUtil.setClickListenerRecursive(popupView, this);
			break;

		default:
			break;

		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup first and stays on the screen; otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
