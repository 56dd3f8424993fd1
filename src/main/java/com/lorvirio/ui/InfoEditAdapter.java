/*
 * Shows a list of key/value maps as rows made of a label plus either an editable field or a
 * read-only value. The first two rows get the EditText and all later rows a plain TextView. Edits
 * flow back into the item map through a ValueTextWatcher bound to the row's current position.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanor.alarmclock.R;

import java.util.HashMap;
import java.util.List;

public class InfoEditAdapter extends BaseAdapter {
    private List items;
    private Context context;

    public InfoEditAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        InfoViewHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater
                    .from(context)
                    .inflate(
                            R.layout.modification_info_listview_item, null);
            holder = new InfoViewHolder();
            holder.keyView = (TextView) contentView.findViewById(R.id.tvKey);
            holder.valueView = (TextView) contentView
                    .findViewById(R.id.tvValue);
            holder.editView = (EditText) contentView.findViewById(R.id.etValue);
            contentView.setTag(holder);
        } else {
            holder = (InfoViewHolder) contentView.getTag();
        }
        holder.editView.setOnFocusChangeListener(new FocusLogListener(
                context, position));
        // Rows are recycled, so the watcher from the previous binding is removed first; otherwise
        // typing would also write into the item the row showed before.
        holder.editView.removeTextChangedListener(holder.watcher);
        holder.watcher = new ValueTextWatcher(context, position, items);
        holder.editView.addTextChangedListener(holder.watcher);
        HashMap item = (HashMap) getItem(position);
        // Keys and values are read as CharSequence; the watcher later replaces edited values with
        // Strings.
        CharSequence key = (CharSequence) item.get("key");
        CharSequence value = (CharSequence) item.get("value");
        holder.keyView.setText(key);
        // The watcher is attached before setText here, so filling the field also fires it and
        // writes the value back trimmed, as a String.
        if (position <= 1) {
            holder.editView.setText(value);
            holder.valueView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.VISIBLE);
        } else {
            holder.valueView.setText(value);
            holder.valueView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.GONE);
        }
        return contentView;
    }
}
