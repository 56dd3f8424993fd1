package com.data;

/**
 * 闹钟数据，对应clock_group表的一行
 */
public class AlarmData {
	private int hour;
	private int minute;
	private String period;// 星期，七个字符，周一在前，'1'为选中
	private boolean close;// 闹钟的开关，true为开
	private boolean scheduled;// 已交给AlarmManager

	public AlarmData(int hour, int minute, String period, boolean close) {
		this.hour = hour;
		this.minute = minute;
		this.period = period;
		this.close = close;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public String getPeriod() {
		return period;
	}

	public boolean getClose() {
		return close;
	}

	/**
	 * 开关打开的闹钟才需要设置
	 */
	public boolean isEnabled() {
		return close;
	}

	public void markScheduled() {
		scheduled = true;
	}
}
