/*
 * Holds the label, value text and hidden input field of one row, kept as the row's tag.
 */
package com.lorvirio.ui;

import android.widget.EditText;
import android.widget.TextView;

class ModificationViewHolder{
	TextView title;
	TextView value;
	EditText input ;
}
