/*
 * Passes every broadcast it receives, unchanged, to the BaseActivity given at construction, which
 * does all the handling; the Context argument is ignored.
 */
package com.brasanor.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 收到广播后交给BaseActivity处理
class AlarmBroadcastReceiver extends BroadcastReceiver {
	final BaseActivity owner;

	AlarmBroadcastReceiver(BaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.handleBroadcast(intent);
	}
}
