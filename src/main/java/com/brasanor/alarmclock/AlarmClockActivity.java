package com.brasanor.alarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.appx.a_2;
import com.data.AlarmData;
import com.data.AlarmItem;
import com.data.ClockDao;
import com.lorvirio.ui.ClockListAdapter;
import com.server.AlarmServer;
import com.server.NetService;
import com.util.ProfileFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面：闹钟列表（点击修改，长按删除，添加闹钟），好友、早安图片、关于的入口。
 * NetService回复index 2的海报开启时，在parentPosterLayout里放一个横幅广告。
 */
public class AlarmClockActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final int ADD_CLOCK = 333; // AddClockActvity的添加flag
	private static final int EDIT_CLOCK = 444; // 不是333即为修改

	private ListView clockList;
	LinearLayout parentPosterLayout; // 横幅广告的容器
	private a_2 bannerAd;

	/** 列表的数据：time(HH:mm)、period(星期文字)、periodNum、close(Boolean) */
	List<HashMap<String, String>> clockData = new ArrayList<HashMap<String, String>>();
	Intent launchIntent;
	AlertDialog deleteDialog;

	private void initViews() {
		clockList = (ListView) super.findViewById(R.id.lvClocks);
		parentPosterLayout = (LinearLayout) super.findViewById(R.id.llParentPoster);
		clockList.setOnItemClickListener(this);
		clockList.setOnItemLongClickListener(this);
		super.findViewById(R.id.btAddClock).setOnClickListener(this);
		super.findViewById(R.id.btFriend).setOnClickListener(this);
		super.findViewById(R.id.btMorningImage).setOnClickListener(this);
		super.findViewById(R.id.btAboutUs).setOnClickListener(this);
	}

	/** 从数据库重新读取闹钟并刷新列表 */
	@SuppressWarnings("unchecked")
	void refreshClocks() {
		clockData.clear();
		List alarms = new ClockDao(getApplicationContext()).listAlarms();
		if (alarms != null) {
			for (Object o : alarms) {
				AlarmData alarm = (AlarmData) o;
				HashMap item = new HashMap();
				item.put("time", String.format("%02d:%02d", alarm.getHour(), alarm.getMinute()));
				item.put("period", ProfileFormatter.getInstance().getWeekdaysText(alarm.getPeriod()));
				item.put("periodNum", alarm.getPeriod());
				item.put("close", alarm.getClose());
				clockData.add(item);
			}
		}
		clockList.setAdapter(new ClockListAdapter(getApplicationContext(), clockData));
	}

	private void addClock() {
		launchIntent = new Intent(getApplicationContext(), AddClockActvity.class);
		launchIntent.putExtra("flag", ADD_CLOCK);
		startActivityForResult(launchIntent, ADD_CLOCK);
	}

	@Override
	public void handleBroadcast(Intent intent) {
		if (intent.getIntExtra("flag", -1) == 20) {
			AlarmItem poster = (AlarmItem) intent.getSerializableExtra("data");
			// index 2 为主界面的横幅广告，只放一次
			if (poster != null && poster.getIndex() == 2 && poster.getEnabled() && bannerAd == null) {
				bannerAd = new a_2(this, "APP_ID_PLACEHOLDER", "AD_PLACE_ID_PLACEHOLDER");
				bannerAd.a(new AdListener(this));
				parentPosterLayout.addView(bannerAd);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btAddClock:
			addClock();
			break;
		case R.id.btFriend:
			launchIntent = new Intent(getApplicationContext(), FriendActivity.class);
			startActivity(launchIntent);
			break;
		case R.id.btMorningImage:
			launchIntent = new Intent(getApplicationContext(), MorningImageActivity.class);
			startActivity(launchIntent);
			break;
		case R.id.btAboutUs:
			launchIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
			startActivity(launchIntent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (clockData.isEmpty()) { // 提示添加闹钟的项
			addClock();
			return;
		}
		HashMap<String, String> item = clockData.get(position);
		launchIntent = new Intent(getApplicationContext(), AddClockActvity.class);
		launchIntent.putExtra("flag", EDIT_CLOCK);
		launchIntent.putExtra("time", item.get("time"));
		launchIntent.putExtra("period", item.get("period"));
		launchIntent.putExtra("periodNum", item.get("periodNum"));
		startActivityForResult(launchIntent, EDIT_CLOCK);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (clockData.isEmpty()) {
			return false;
		}
		deleteDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.main_delete_clock_title)
				.setMessage(R.string.main_delete_clock_message)
				.setPositiveButton(R.string.main_delete, new AlarmItemClickListener(this, position))
				.setNegativeButton(R.string.main_cancel, new DialogClickListener(this))
				.create();
		deleteDialog.show();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			refreshClocks();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.alarm_clock_main);
		super.registerMessageReceiver();
		initViews();
		refreshClocks();
		// 闹钟调度、通知和socket
		launchIntent = new Intent(getApplicationContext(), AlarmServer.class);
		startService(launchIntent);
		// 海报（广告）开关，回复flag 20
		launchIntent = new Intent(getApplicationContext(), NetService.class);
		launchIntent.putExtra("flag", 20);
		startService(launchIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
	}
}
