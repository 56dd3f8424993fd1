/*
 * Holds one city row's name TextView so recycled rows skip findViewById.
 */
package com.lorvirio.ui;

import android.widget.TextView;

class CityViewHolder {
	TextView nameView;
}
