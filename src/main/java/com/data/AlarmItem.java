package com.data;

import java.io.Serializable;

public class AlarmItem implements Serializable {
	private boolean enabled;
	private int hour;
	private String label;
	private String ringtone;
	/**
	 * Not set by the constructor, so it stays 0 until setIndex is called.
	 */
	private int index;

	public AlarmItem(boolean enabled, int hour, String label, String ringtone) {
		this.enabled = enabled;
		this.hour = hour;
		this.label = label;
		this.ringtone = ringtone;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public int getIndex() {
		return this.index;
	}
}
