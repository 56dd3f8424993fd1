/*
 * Serializable alarm entry holding an enabled flag, a type, a picture path and a file path, plus a
 * list position that only setIndex assigns.
 */
package com.data;

import java.io.Serializable;

public class AlarmItem implements Serializable {
	private boolean enabled;
	private int type;
	private String picPath;
	private String filePath;
	/**
	 * Stays 0 until setIndex is called.
	 */
	private int index;

	public AlarmItem(boolean enabled, int type, String picPath, String filePath) {
		this.enabled = enabled;
		this.type = type;
		this.picPath = picPath;
		this.filePath = filePath;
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
