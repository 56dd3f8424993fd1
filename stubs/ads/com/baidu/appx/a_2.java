// Stand-in for the Baidu AppX ad SDK (com.baidu.appx), which can't be had here: it shows a
// placeholder marked as an ad and fetches nothing.
package com.baidu.appx;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 横幅广告：一行写着“广告”的占位文字。放进界面时告诉监听者已加载并已展示。
 */
public class a_2 extends TextView {
	private b_2 listener;

	public a_2(Activity activity, String appId, String placeId) {
		super(activity);
		setText("广告");
		setGravity(Gravity.CENTER);
	}

	/** 设置监听 */
	public void a(b_2 listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.a();
			listener.c();
		}
	}
}
