/*
 * Schedules and cancels the app's daily alarm broadcasts and reads or sets the default alarm
 * ringtone. scheduleAlarms loads every stored alarm through ClockDao and registers each enabled
 * one as a daily repeating wake-up broadcast to StartAlarmReceiver. It also records the earliest
 * first trigger, which getNextAlarmTime reports afterwards. cancelAlarm rebuilds the same
 * PendingIntent from hour and minute so it can be removed.
 */
package com.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.obrotix.StartAlarmReceiver;
import com.data.AlarmData;
import com.data.ClockDao;

import java.util.Calendar;
import java.util.List;

public class AlarmHelper {
	private Context context;
	/**
	 * -1 means no enabled alarm was scheduled, or scheduleAlarms has not run on this instance.
	 */
	long nextAlarmTime=-1;
	public AlarmHelper(Context context) {
		this.context=context;
	}
	public String getRingtoneName() {
		String ret="";
		Uri uri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		Ringtone ringtone=RingtoneManager.getRingtone(context, uri); // null when it can't be opened
		if(ringtone!=null)
			ret=ringtone.getTitle(context).replace("默认铃声（","").replace("）","");
		return ret;
	}
	public void cancelAlarm(int hour,int minute){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, StartAlarmReceiver.class);
		intent.setAction("startAlarm");
		intent.putExtra("hour", hour);
		intent.putExtra("minute", minute);
		int id = hour * 60 + minute; // one entry per alarm time

		// PendingIntent matching ignores extras, so this matches the intent scheduleAlarms created
		// even without the flag extra. Action, component and the hour*60+minute request code must
		// agree, e.g. 07:30 gives 450.
		PendingIntent pend = PendingIntent.getBroadcast(context, id, intent, 0);
		am.cancel(pend);
	}
	public boolean setRingtone(Uri uri){
		Ringtone alarmRingtone=RingtoneManager.getRingtone(context, uri);

		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_ALARM, uri);
		return true;
	}
	public long getNextAlarmTime(){
		return nextAlarmTime;
	}
	public boolean scheduleAlarms() {
		boolean ret = false;
		nextAlarmTime=-1;
		ClockDao myDao = new ClockDao(context);
		List<AlarmData> clocks = myDao.listAlarms();
		if (clocks != null) {
			ret = false;
			for (AlarmData ac : clocks) {
				int hour = ac.getHour(), min = ac.getMinute();
				if (ac.isEnabled()) {
					ac.markScheduled();
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent(context, StartAlarmReceiver.class);
					intent.setAction("startAlarm");
					intent.putExtra("hour", hour);
					intent.putExtra("minute", min);
					intent.putExtra("flag", 111);

					Calendar cl = Calendar.getInstance();
					// Picks the next occurrence: later today if the time is still ahead, otherwise
					// tomorrow. At 08:00 an alarm for 07:30 goes to tomorrow, and an alarm for the
					// current minute also goes to tomorrow, since that minute is not strictly
					// ahead.
					if (cl.get(Calendar.HOUR_OF_DAY) < hour) {
						cl.set(Calendar.HOUR_OF_DAY, hour);
						cl.set(Calendar.MINUTE, min);
					} else if (cl.get(Calendar.HOUR_OF_DAY) == hour) {
						if (cl.get(Calendar.MINUTE) < min) {
							cl.set(Calendar.MINUTE, min);
						} else {
							cl.set(Calendar.DATE, cl.get(Calendar.DATE) + 1);
							cl.set(Calendar.HOUR_OF_DAY, hour);
							cl.set(Calendar.MINUTE, min);
						}
					} else {
						cl.set(Calendar.DATE, cl.get(Calendar.DATE) + 1);
						cl.set(Calendar.HOUR_OF_DAY, hour);
						cl.set(Calendar.MINUTE, min);
					}
					cl.set(Calendar.SECOND, 0);
					cl.set(Calendar.MILLISECOND, 0);
					int id = hour * 60 + min;
					PendingIntent pend = PendingIntent.getBroadcast(context, id, intent, 0);
					if(nextAlarmTime==-1){
						nextAlarmTime=cl.getTimeInMillis();
					}else if(nextAlarmTime>cl.getTimeInMillis()){
						nextAlarmTime=cl.getTimeInMillis();
					}
					// Registering the same request code and intent again replaces the earlier
					// alarm for that time instead of adding a second one.
					am.setRepeating(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pend);
					ret = true;
				}
			}
		}
		return ret;
	}
}
