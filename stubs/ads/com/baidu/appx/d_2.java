// Stand-in for the Baidu AppX ad SDK (com.baidu.appx), which can't be had here: it shows a
// placeholder marked as an ad and fetches nothing.
package com.baidu.appx;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 插屏广告：b() 加载（无需下载，立即就绪），a() 是否就绪，c() 以写着“广告”的对话框展示。
 */
public class d_2 {
	private final Activity activity;
	private e_2 listener;
	private boolean ready;

	public d_2(Activity activity, String appId, String placeId) {
		this.activity = activity;
	}

	/** 设置监听 */
	public void a(e_2 listener) {
		this.listener = listener;
	}

	/** 加载广告 */
	public void b() {
		ready = true;
		if (listener != null) {
			listener.a();
		}
	}

	/** 广告是否已就绪 */
	public boolean a() {
		return ready;
	}

	/** 展示广告 */
	public void c() {
		new AlertDialog.Builder(activity).setTitle("广告").setMessage("广告")
				.setPositiveButton("关闭", null).show();
		ready = false;
		if (listener != null) {
			listener.c();
		}
	}
}
