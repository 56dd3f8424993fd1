package com.data;

import android.app.Application;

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
}
