/*
 * Adds or edits one alarm's time, ringtone and weekday period. readIntentExtras picks add or edit
 * mode from the flag extra and, in edit mode, keeps the prior alarm. buildItems turns the time,
 * ringtone name and period label into three list rows. Each change (time popup, ringtone picker
 * result, period popup) updates a field, rebuilds the rows and sets a fresh adapter. The popups
 * share one popupWindow/popupView pair and the btCancel/btConfirm ids, so selectedItemType tells
 * the confirm button which popup to read. The confirm image saves through ClockDao, starts
 * AlarmServer and finishes with RESULT_OK.
 */
package com.brasanor.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvirio.ui.AddClockAdapter;
import com.lorvirio.ui.SelectPeriodAdapter;
import com.data.AlarmData;
import com.data.ClockDao;
import com.server.AlarmServer;
import com.util.AlarmHelper;
import com.util.ProfileFormatter;
import com.view.AlarmClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 传入的flag为333（默认）时此页面用于新建记录，否则用于修改记录
 * 
 * @Name：AddClockActvity
 * 
 * 
 */
public class AddClockActvity extends Activity implements OnClickListener,
		OnKeyListener, OnItemClickListener {

	private ImageView backImage;
	private ImageView selectImage;
	private ListView clockList;
	private ImageView confirmImage; // 返回主页面确定增加数据
	/**
	 * Raw list of HashMaps with keys icId, title and value, in row order 0 time, 1 ringtone, 2
	 * period; onItemClick positions and showTimePopup depend on that order.
	 */
	private List itemList;

	private PopupWindow popupWindow;
	private View popupView;// 能够找出popup中的id用
	/**
	 * Only assigned while the time popup is open; btConfirm reads the chosen hour and minute from
	 * it.
	 */
	private AlarmClock clockPicker;
	private int ringtoneRequestCode = 10;// 设置铃声的requestcode
	private AlarmData originalAlarm;// 保存原来的数据
	/**
	 * 2 while the time popup is open and 3 while the period popup is open, as set in onItemClick;
	 * btConfirm ignores any other value, including the initial 0.
	 */
	private int selectedItemType;

	/**
	 * Kept as "HH:mm"; the time popup and the save step split it on ':' into hour and minute.
	 */
	private String time = null;
	private String timeLabel = null;
	private String period = null;
	/**
	 * Seven chars, one per weekday label in showPeriodPopup, where '1' means the alarm rings that
	 * day; the default selects every day.
	 */
	private String periodBits = "1111111";
	private int requestFlag = 333; // 此flag用于更新 和 增加

	/**
	 * 
	 * @Name：readIntentExtras
	 * @Description： 检查是否有从别的界面传值过来
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void readIntentExtras() {

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A missing flag falls back to 333, so an intent without extras opens in add mode.
				requestFlag = extras.getInt("flag", 333);
				if (requestFlag != 333) { // 此为修改操作
					time = extras.getString("time", null);
					timeLabel = null;
					period = extras.getString("period");
					periodBits = extras.getString("periodNum");

					// Edit mode expects a "time" extra of the form hour:minute with numeric parts;
					// originalAlarm built from them is later used both to find the record to
					// update and to cancel its old alarm.
					String[] times = time.split(":");
					int hour = Integer.valueOf(times[0]);
					int minute = Integer.valueOf(times[1]);

					// 保存修改前的数据
					this.originalAlarm = new AlarmData(hour, minute, this.periodBits,
							true);
				}
			}
		}
	}

	/**
	 * 
	 * @Name：showPopup
	 * @Description： 显示弹出窗口
	 * 
	 */
	private void showPopup(int layout) {

		// The popup fills the screen and is focusable, so it takes input until dismissed.
		this.popupView = LayoutInflater.from(this).inflate(layout, null);
		this.popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		this.popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		// The view must be focusable to receive keys; onKey then closes the popup on any key.
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(this);
		// 确定按钮和取消按钮的设置
		popupView.findViewById(R.id.btCancel).setOnClickListener(this);
		popupView.findViewById(R.id.btConfirm).setOnClickListener(this);
	}

	/**
	 * 
	 * @Name：initViews
	 * 
	 */
	private void initViews() {

		try {
			backImage = (ImageView) super.findViewById(R.id.ivBack);
			selectImage = (ImageView) super.findViewById(R.id.ivSelete);
			clockList = (ListView) super.findViewById(R.id.lvAddClockInfo);
			confirmImage = (ImageView) super
					.findViewById(R.id.ivAddClockConfirm);

			buildItems();
			AddClockAdapter adapter = new AddClockAdapter(
					getApplicationContext(), itemList);
			clockList.setAdapter(adapter);
			clockList.setOnItemClickListener(this);
			confirmImage.setOnClickListener(this);
			backImage.setOnClickListener(this);
			selectImage.setOnClickListener(this);
		} catch (Exception e) {
			Log.v("LOG",
					"AddClockActivity class initUI method Error: "
							+ e.getMessage());
		}
	}

	/**
	 * 
	 * @Name：buildItems
	 * 
	 */
	private void buildItems() {

		int[] icIds = new int[] { R.drawable.ic_time, R.drawable.ic_tone,
				R.drawable.ic_days };
		String[] titles = new String[] { "时间", "铃声", "周期" };
		// In add mode no time is passed, so the current time is used, e.g. 7:05 becomes "07:05".
		if (this.time == null) {
			this.time = new SimpleDateFormat("HH:mm")
					.format(System.currentTimeMillis());
		}

		AlarmHelper helper = new AlarmHelper(this.getApplicationContext());
		String ringtone = helper.getRingtoneName();
		// With no chosen period the default label is shown, matching the all-ones default of
		// periodBits.
		String periodText = this.period != null ? this.period : "每天";
		String[] values = new String[] { time, ringtone, periodText };

		// Build the item list
		if (this.itemList == null) {
			this.itemList = new ArrayList();
		} else {
			itemList.clear();
		}
		// The three arrays are parallel: index i gives row i its icon, title and value.
		for (int i = 0; i < icIds.length; i++) {
			HashMap item = new HashMap();
			item.put("icId", icIds[i]);
			item.put("title", titles[i]);
			item.put("value", values[i]);
			this.itemList.add(item);
		}

	}

	private void showTimePopup() {

		showPopup(R.layout.add_alarm_time_popup);
		clockPicker = (AlarmClock) this.popupView
				.findViewById(R.id.acSelectClock);
		// Row 0 holds the same time string that buildItems copied from the time field.
		HashMap item = (HashMap) itemList.get(0);
		String time = (String) item.get("value");
		String[] temps = time.split(":");
		int hour = Integer.parseInt(temps[0]);
		int minute = Integer.parseInt(temps[1]);
		clockPicker.setHour(hour);
		clockPicker.setMinute(minute);
	}

	private void pickRingtone() {

		// Opens a chooser for any audio content; the pick comes back to onActivityResult under
		// ringtoneRequestCode (10).
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		startActivityForResult(Intent.createChooser(intent, "选择铃声"),
				this.ringtoneRequestCode);
	}

	private void showPeriodPopup() {

		// Built inline instead of through showPopup because the weekday list adapter has to be
		// filled before the popup is shown.
		this.popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_selete_period, null);
		this.popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(this);
		popupView.findViewById(R.id.btCancel).setOnClickListener(this);
		popupView.findViewById(R.id.btConfirm).setOnClickListener(this);
		ListView periodList = (ListView) popupView.findViewById(R.id.lvSeletePeriod);
		String[] weekdays = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六", "星期日" };
		List list = new ArrayList();
		// Row i is checked when char i is '1'; for example "1111100" checks the first five labels
		// and leaves the last two clear.
		char[] periodDays = this.periodBits.toCharArray();
		for (int i = 0, length = weekdays.length; i < length; i++) {
			HashMap items = new HashMap();
			items.put("title", weekdays[i]);
			if (periodDays[i] == '1') {
				items.put("isSelete", true);// 此为初始化时用
			} else {
				items.put("isSelete", false);
			}
			list.add(items);
		}
		SelectPeriodAdapter adapter = new SelectPeriodAdapter(
				getApplicationContext(), list);
		periodList.setAdapter(adapter);
		periodList.setOnItemClickListener(this);
		this.popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the ringtone request is handled; a cancelled pick leaves the rows as they were.
		if (requestCode == this.ringtoneRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();

				AlarmHelper helper = new AlarmHelper(this
						.getApplicationContext());
				// The chosen audio is stored through AlarmHelper, and the rebuild reads the new
				// name back with getRingtoneName for row 1.
				helper.setRingtone(uri);
				buildItems();

				AddClockAdapter adapter = new AddClockAdapter(
						getApplicationContext(), itemList);
				clockList.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Both header images close the screen without saving.
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivSelete:
			finish();
			break;

		case R.id.ivAddClockConfirm: {
			// 保存闹钟
			String[] timeString = time.split(":");
			int hour = Integer.valueOf(timeString[0]);
			int minute = Integer.valueOf(timeString[1]);

			ClockDao dao = new ClockDao(this.getApplicationContext());
			// 333 means add; any other flag replaces originalAlarm with the new values.
			if (this.requestFlag == 333) { // 此操作为添加操作
				dao.addAlarm(new AlarmData(hour, minute, this.periodBits, true));

			} else { // 将原数据更新为新数据
				dao.updateAlarm(this.originalAlarm, new AlarmData(hour, minute,
						this.periodBits, true));
				// The alarm scheduled for the old hour and minute is cancelled, and then
				// AlarmServer is started.
				new AlarmHelper(getApplicationContext()).cancelAlarm(
						this.originalAlarm.getHour(), this.originalAlarm.getMinute());
			}
			startService(new Intent(getApplicationContext(), AlarmServer.class));
			// RESULT_OK tells the caller that a record was saved.
			setResult(Activity.RESULT_OK);
			finish();

			break;
		}
		case R.id.btCancel:
			// Closes whichever popup is open without changing any field.
			this.popupWindow.dismiss();
			break;

		case R.id.btConfirm:
			if (this.selectedItemType == 2) {
				int hour = clockPicker.getCurrentHour();
				int minute = clockPicker.getCurrentMinute();
				String h = hour + "";
				String m = minute + "";
				// Zero-pads both parts, so hour 7 and minute 5 give "07:05", while 13 and 30 give
				// "13:30".
				if (hour < 10) {
					h = "0" + hour;
				}
				if (minute < 10) {
					m = "0" + minute;
				}
				time = h + ":" + m;
				buildItems();
				AddClockAdapter adapter = new AddClockAdapter(
						getApplicationContext(), itemList);
				clockList.setAdapter(adapter);
			} else if (this.selectedItemType == 3) { // 周期更改
				ListView periodList = (ListView) this.popupView
						.findViewById(R.id.lvSeletePeriod);
				SelectPeriodAdapter adapter = (SelectPeriodAdapter) periodList
						.getAdapter();
				List items = adapter.getItems();
				StringBuffer sb = new StringBuffer();
				// Reads the checked state of each weekday row in order; checking only the first
				// five rows gives "1111100", which ProfileFormatter turns into the period label.
				for (int i = 0; i < items.size(); i++) {
					HashMap item = (HashMap) items.get(i);
					boolean isSelete = (Boolean) item.get("isSelete");
					if (isSelete) {
						sb.append('1');
					} else {
						sb.append('0');
					}
				}
				this.periodBits = sb.toString().trim();

				this.period = ProfileFormatter.getInstance().getWeekdaysText(
						this.periodBits);
				buildItems();

				AddClockAdapter listAdapter = new AddClockAdapter(
						getApplicationContext(), itemList);
				clockList.setAdapter(listAdapter);
			}
			// Runs for both popup types, after the chosen values have been applied.
			this.popupWindow.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {

		super.onCreate(saveInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.add_clock);
		// The extras are read before initViews so that buildItems shows the passed time and
		// period.
		readIntentExtras();
		initViews();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (itemList != null) {
			itemList.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// One listener serves both the main list and the period popup list, told apart by the
		// parent's id.
		int vid = parent.getId();
		if (vid == R.id.lvAddClockInfo) {
			switch (position) {
			case 0:
				showTimePopup();
				// The ringtone row sets no type because it opens an activity instead of a popup.
				this.selectedItemType = 2;
				break;
			case 1:
				pickRingtone();
				break;
			case 2:
				showPeriodPopup();
				this.selectedItemType = 3;
				break;

			}
		} else if (vid == R.id.lvSeletePeriod) {
			SelectPeriodAdapter adapter = (SelectPeriodAdapter) parent
					.getAdapter();
			// The tapped row's checkbox is set from the adapter's toggled state, and
			// notifyDataSetChanged refreshes the other rows.
			adapter.toggleSelection(position); // 变成选中的或反过来
			HashMap item = (HashMap) adapter.getItem(position);
			boolean isSelete = (Boolean) item.get("isSelete");
			CheckBox cb = (CheckBox) view.findViewById(R.id.cbPreiodSelete);
			cb.setChecked(isSelete);
			adapter.notifyDataSetChanged();

			// 拼接选中结果
			List items = adapter.getItems();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < items.size(); i++) {
				item = (HashMap) items.get(i);
				isSelete = (Boolean) item.get("isSelete");
				if (isSelete) {
					sb.append('1');
				} else {
					sb.append('0');
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Any key event on the popup, down or up, closes it and is consumed, so Back closes the
		// popup without finishing the activity.
		this.popupWindow.dismiss();
		return true;
	}
}
