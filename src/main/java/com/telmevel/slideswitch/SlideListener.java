package com.telmevel.slideswitch;

/**
 * 开关状态改变监听器：滑动结束后由SlideSwitchEndListener调用
 */
public interface SlideListener {
	void onChecked();

	void onUnchecked();
}
