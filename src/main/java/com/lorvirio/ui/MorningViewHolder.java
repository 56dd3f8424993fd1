/*
 * Caches the thumbnail and three text views of a grid cell, kept as the cell's tag.
 */
package com.lorvirio.ui;

import android.widget.ImageView;
import android.widget.TextView;

class MorningViewHolder {
		ImageView thumbnail;
		TextView name ;
		TextView talk;
		TextView date;
		
	}
