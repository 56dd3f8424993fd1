/*
 * Handles one alarm row's slide switch. Both switch directions go through saveAlarm, which writes
 * the new "close" flag into the row's map, stores it through ClockDao, cancels and reschedules
 * alarms, and then starts AlarmServer.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.content.Intent;

import com.data.AlarmData;
import com.data.ClockDao;
import com.server.AlarmServer;
import com.telmevel.slideswitch.SlideListener;
import com.util.AlarmHelper;

import java.util.HashMap;
import java.util.List;

class ClockSwitchListener implements SlideListener {
	
	// 通过开关的监听，控制闹钟的打开或关闭
	private Context context;
	private int position;
	private List clocks;

	public ClockSwitchListener(Context context, int position, List clocks) {
		this.context = context;
		this.position = position;
		this.clocks = clocks;
	}

	@Override
	public void onChecked() {
		saveAlarm(true);
	}

	// 保存设置，包括改变闹钟数据和启动alarmhelper
	public void saveAlarm(boolean close) {
		HashMap clock = (HashMap) clocks.get(position);
		boolean isClose = ((Boolean) clock.get("close")).booleanValue();
		clock.put("close", close);
		String[] clockTime = ((String) clock.get("time")).split(":");
		// "time" is split on the colon, so "07:30" gives hour 7 and minute 30; a value without a
		// colon or with non-digits throws out of this method before anything is stored.
		int oldHour = Integer.valueOf(clockTime[0]).intValue();
		int oldMin = Integer.valueOf(clockTime[1]).intValue();
		String periodNum = (String) clock.get("periodNum");
		AlarmData data = new AlarmData(oldHour, oldMin, periodNum, close);
		ClockDao dao = new ClockDao(context);
		// The stored flag is written before the alarm at the old hour and minute is cancelled and
		// scheduleAlarms runs.
		dao.setAlarmClosed(data, close);
		// cancleAlarm
		AlarmHelper helper = new AlarmHelper(context);
		helper.cancelAlarm(oldHour, oldMin);
		// setAlarm
		helper.scheduleAlarms();
		// 替换显示值
		clocks.remove(position);
		// The map was already changed in place, so removing it and adding it back keeps the same
		// object at the same index.
		clocks.add(position, clock);
		// 更新alarmservice
		Intent intent = new Intent(context, AlarmServer.class);
		context.startService(intent);
	}

	@Override
	public void onUnchecked() {
		saveAlarm(false);
	}

}
