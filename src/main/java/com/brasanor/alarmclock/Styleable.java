package com.brasanor.alarmclock;

public final class Styleable {
	public static final int[] AlarmClock = {
			0x7f010002
	};

	public static final int[] slideswitch = {
			0x7f010003, 0x7f010004,
			0x7f010005
	};

	public static final int[] triangleButton = {
			0x7f010000, 0x7f010001
	};

	/**
	 * Each index is a position in the array with the same prefix, e.g. slideswitch_shape 2 is the
	 * third entry of slideswitch.
	 */
	public static final int AlarmClock_textSize = 0;

	public static final int slideswitch_themeColor = 0;
	public static final int slideswitch_isOpen = 1;
	public static final int slideswitch_shape = 2;

	public static final int triangleButton_direction = 0;
	public static final int triangleButton_triangleColor = 1;

}
