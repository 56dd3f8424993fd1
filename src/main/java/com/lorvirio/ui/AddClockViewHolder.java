package com.lorvirio.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's views and is stored as the row view's tag for reuse.
 */
class AddClockViewHolder{
	public static ImageView image;
	public static TextView title;
	public static TextView value;
}
