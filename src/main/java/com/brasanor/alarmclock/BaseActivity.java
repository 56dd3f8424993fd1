package com.brasanor.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 界面基类：服务和socket线程的回复都以广播"com.lorvirio.broadcastReceiver.action"发出，
 * 注册后由AlarmBroadcastReceiver交给handleBroadcast处理。
 */
public class BaseActivity extends Activity {

	private AlarmBroadcastReceiver receiver; // 广播接收器

	/**
	 * 注册广播接收器
	 */
	public void registerMessageReceiver() {
		receiver = new AlarmBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter("com.lorvirio.broadcastReceiver.action");
		registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播接收器
	 */
	public void unregisterMessageReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 处理收到的广播，子类重写
	 */
	public void handleBroadcast(Intent intent) {
	}
}
