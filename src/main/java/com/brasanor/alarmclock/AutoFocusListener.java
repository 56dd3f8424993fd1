/*
 * Autofocus callback that only logs when focusing succeeds; a failed focus is ignored.
 */
package com.brasanor.alarmclock;

import android.hardware.Camera;
import android.util.Log;

// 自动聚焦回调
class AutoFocusListener implements Camera.AutoFocusCallback {
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			Log.v("LOG", "自动对焦");
		}
	}
}
