/*
 * Opens AlarmActivity for two kinds of broadcast. A friend's alarm message, sent with this
 * receiver's own action, has its extras passed straight through. A "startAlarm" broadcast carries
 * an hour and minute, which are matched against a stored alarm; the activity starts only when that
 * alarm's period enables today's weekday.
 */
package com.obrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.data.AlarmData;
import com.data.ClockDao;
import com.util.FileSaver;
import com.util.ProfileFormatter;
import com.brasanor.alarmclock.AlarmActivity;

import java.util.Calendar;

public class StartAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //朋友开启闹钟广播
        if(intent.getAction().equals("com.obrotix.StartAlarmReceiver")) {
            Bundle bundle = intent.getExtras();
            Intent activityIntent = new Intent(context, AlarmActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The whole bundle is forwarded, so fields set by the sender, such as flag 22 and the
            // serialized message from MessageReceiver, reach the activity unchanged.
            activityIntent.putExtras(bundle);
            context.startActivity(activityIntent);
        }

        if(intent != null && "startAlarm".equals(intent.getAction())){
            int hour = intent.getExtras().getInt("hour");
            int minute = intent.getExtras().getInt("minute");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7; this raw value is what
            // isWeekdayEnabled is asked about.
            int week = c.get(Calendar.DAY_OF_WEEK);
            int date = c.get(Calendar.DAY_OF_MONTH);
            ClockDao clockDao = new ClockDao(context);
            AlarmData ad = clockDao.getAlarm(hour, minute);
            // With no alarm stored for this hour and minute, nothing is started and nothing is
            // logged.
            if (ad != null) {
                String period = ad.getPeriod();
                // 根据星期来判断 是否启动闹钟
                if (ProfileFormatter.getInstance().isWeekdayEnabled(period, week)) {
                    Intent activityIntent = new Intent(context, AlarmActivity.class);
                    activityIntent.putExtra("hour", hour);
                    activityIntent.putExtra("minute", minute);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                } else{
                    Log.v("LOG", "闹钟 不启动");
                }
                // Logged whether or not the activity was started, so skipped weekdays also leave a
                // trace.
                FileSaver.appendLog(context, "StartAlarmReceiver class 接收到闹钟 " + " --- " + date + "日" +
                        hour + ":" + minute + " period " + period + " week " + week);
            }
        }
    }
}
