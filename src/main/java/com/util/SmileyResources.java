package com.util;

import com.brasanor.alarmclock.R;

/**
 * 表情图片的资源id；第i个与R.array.smiley_array的第i个文字对应
 */
public class SmileyResources {
	public static final int[] ids = new int[] {
			R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4,
			R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7, R.drawable.smiley_8, R.drawable.smiley_9,
			R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12, R.drawable.smiley_13, R.drawable.smiley_14,
			R.drawable.smiley_15, R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19,
			R.drawable.smiley_20, R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23, R.drawable.smiley_24,
			R.drawable.smiley_25, R.drawable.smiley_26, R.drawable.smiley_27, R.drawable.smiley_28, R.drawable.smiley_29 };

	/**
	 * 前四个表情在ids中的下标
	 */
	public static final int first = 0;
	public static final int second = 1;
	public static final int third = 2;
	public static final int fourth = 3;

	/**
	 * 下标为index的表情的资源id
	 */
	public static int idOf(int index) {
		return ids[index];
	}
}
