// Stand-in for the Baidu AppX ad SDK (com.baidu.appx), which can't be had here: it shows a
// placeholder marked as an ad and fetches nothing.
package com.baidu.appx;

/**
 * 插屏广告（d_2）的监听：a 加载成功，b 加载失败，c 已展示，d 关闭，e 点击，f 离开应用。
 */
public interface e_2 {
	void a();

	void b();

	void c();

	void d();

	void e();

	void f();
}
