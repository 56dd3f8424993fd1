package com.data;

import android.app.Application;

import com.brasanor.alarmclock.ChatActivity;

/**
 * Shared through the Application object, so the value lives only as long as the process.
 */
public class AlarmApplication extends Application {
	public int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The open chat screen, set by ChatActivity while it exists.
	 */
	private ChatActivity chatActivity;

	public void setChatActivity(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	/**
	 * Has the open chat reload its list from the database, where the new message is already
	 * stored.
	 */
	public void refreshChat() {
		if (chatActivity != null) {
			chatActivity.loadMessages();
		}
	}
}
