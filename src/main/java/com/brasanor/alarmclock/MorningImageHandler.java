/*
 * For message code 11, calls MorningImageActivity.showAd on the looper this handler was created
 * on; all other codes are ignored.
 */
package com.brasanor.alarmclock;

import android.os.Handler;
import android.os.Message;

class MorningImageHandler extends Handler {
	private MorningImageActivity activity;

	public MorningImageHandler(
			MorningImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 显示广告
		case 11:
			activity.showAd();
			break;
		}
	}
}
