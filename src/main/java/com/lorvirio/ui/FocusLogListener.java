/*
 * Logs the view id and whether focus was gained or lost on each focus change; InfoEditAdapter
 * attaches a new one to each bound row.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;

class FocusLogListener implements View.OnFocusChangeListener {

	private Context context;
	private int position;

	public FocusLogListener(Context context, int position) {
		this.context = context;
		this.position = position;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.v("LOG", "id" + v.getId() + "has" + hasFocus);
	}

}
