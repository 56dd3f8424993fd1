/*
 * Holds the title text and checkbox of one period row, kept as the row's tag.
 */
package com.lorvirio.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class PeriodViewHolder{
	public TextView title;
	public CheckBox checkBox;
}
