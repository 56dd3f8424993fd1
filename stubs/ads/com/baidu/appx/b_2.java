// Stand-in for the Baidu AppX ad SDK (com.baidu.appx), which can't be had here: it shows a
// placeholder marked as an ad and fetches nothing.
package com.baidu.appx;

/**
 * 横幅广告（a_2）的监听：a 加载成功，b 加载失败，c 已展示，d 点击，e 离开应用。
 */
public interface b_2 {
	void a();

	void b();

	void c();

	void d();

	void e();
}
