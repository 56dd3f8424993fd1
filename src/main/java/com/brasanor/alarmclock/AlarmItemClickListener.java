/*
 * Handles a confirm click in the delete-alarm dialog: reads the list row at the stored position,
 * deletes that alarm from the database, cancels it, starts the alarm service, refreshes the list
 * and closes the dialog.
 */
package com.brasanor.alarmclock;

import android.content.DialogInterface;
import android.content.Intent;

import com.data.ClockDao;
import com.server.AlarmServer;
import com.util.AlarmHelper;

import java.util.HashMap;

// 删除闹钟项dialog的点击监听器
class AlarmItemClickListener implements DialogInterface.OnClickListener {
	private final int position;
	final AlarmClockActivity activity;

	AlarmItemClickListener(AlarmClockActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, String> item = activity.clockData.get(position);
		String time = item.get("time");
		String type = item.get("periodNum");
		// The time must look like "hour:minute"; for example, "07:30" gives hour 7 and minute 30,
		// while a missing colon or a non-number throws.
		String[] splits = time.split(":");

		int hour = Integer.valueOf(splits[0]);
		int minute = Integer.valueOf(splits[1]);
		ClockDao dao = new ClockDao(activity.getApplicationContext());
		dao.deleteAlarm(hour, minute, type);

		AlarmHelper helper = new AlarmHelper(activity.getApplicationContext());
		helper.cancelAlarm(hour, minute);

		activity.launchIntent = new Intent(activity.getApplicationContext(),
				AlarmServer.class);
		activity.startService(activity.launchIntent);
		activity.refreshClocks();
		activity.deleteDialog.cancel();
		activity.deleteDialog.dismiss();
	}
}
