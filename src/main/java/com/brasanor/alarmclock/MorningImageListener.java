/*
 * Implements the e_2 callback interface from com.baidu.appx by logging a fixed message at error
 * level, under MorningImageActivity's log tag, from each of its six methods; it never uses the
 * stored activity.
 */
package com.brasanor.alarmclock;

import android.util.Log;

import com.baidu.appx.e_2;

// 广告监听
class MorningImageListener implements e_2 {
	final MorningImageActivity activity;

	MorningImageListener(MorningImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		Log.e(MorningImageActivity.logTag, "load success");
	}

	@Override
	public void b() {
		Log.e(MorningImageActivity.logTag, "load failure");
	}

	@Override
	public void c() {
		Log.e(MorningImageActivity.logTag, "on show");
	}

	@Override
	public void d() {
		Log.e(MorningImageActivity.logTag, "on hide");
	}

	@Override
	public void e() {
		Log.e(MorningImageActivity.logTag, "on click");
	}

	@Override
	public void f() {
		Log.e(MorningImageActivity.logTag, "leave");
	}
}
