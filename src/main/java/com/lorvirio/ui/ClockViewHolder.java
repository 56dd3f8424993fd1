/*
 * Caches a clock row's time, period and switch views for reuse.
 */
package com.lorvirio.ui;

import android.widget.TextView;

import com.telmevel.slideswitch.SlideSwitch;

class ClockViewHolder {
	
	TextView timeView;
	TextView periodView;
	SlideSwitch switchView;
	
}
