/*
 * Caches a row's avatar, name and second-line text views for reuse.
 */
package com.lorvirio.ui;

import android.widget.TextView;

import com.view.RoundImageView;

class FriendViewHolder {
    RoundImageView picView;
    TextView nameView;
    TextView mottoView;
}
