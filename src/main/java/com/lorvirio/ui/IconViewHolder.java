/*
 * Holds one icon cell's ImageView for reuse.
 */
package com.lorvirio.ui;

import android.widget.ImageView;

class IconViewHolder {
	
	ImageView iconView;
	
}
