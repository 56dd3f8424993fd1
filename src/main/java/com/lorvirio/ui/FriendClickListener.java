/*
 * Receives clicks that FriendListAdapter forwards from the header row's picture, name and profile
 * views.
 */
package com.lorvirio.ui;

import android.view.View;

public interface FriendClickListener {
	// 列表中个人信息条的控件点击时，由适配器把点击事件转交给此接口
	public void onClick(View view);

}
