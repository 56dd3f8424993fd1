/*
 * Holds a row's views and the watcher currently attached to its field.
 */
package com.lorvirio.ui;

import android.widget.EditText;
import android.widget.TextView;

class InfoViewHolder {
	
	TextView keyView;
	TextView valueView;
	EditText editView;
	ValueTextWatcher watcher;
	
}
