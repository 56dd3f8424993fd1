/*
 * Caches the icon and two text views of one add-clock row, stored as the row's tag.
 */
package com.lorvirio.ui;

import android.widget.ImageView;
import android.widget.TextView;

class AddClockViewHolder{
	public ImageView image;
	public TextView title;
	public TextView value;
}
