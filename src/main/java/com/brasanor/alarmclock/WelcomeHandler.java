/*
 * Passes messages to WelcomeActivity after the base Handler.handleMessage runs: code 10 calls
 * enterMain, code 23 calls fadeOutWelcome, and other codes do nothing more.
 */
package com.brasanor.alarmclock;

import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {
	private WelcomeActivity activity;

	public WelcomeHandler(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// 进入主界面
		case 10:
			activity.enterMain();
			break;
		// 淡出
		case 23:
			activity.fadeOutWelcome();
			break;
		}
	}
}
