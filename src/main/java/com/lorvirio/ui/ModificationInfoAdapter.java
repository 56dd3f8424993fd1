/*
 * Lists label and value rows: each item is a map whose "key" and "value" entries are CharSequences
 * shown in two TextViews. Rows are inflated once and reused through a ModificationViewHolder tag.
 * Every bind shows the value text and hides the EditText, so a recycled row always comes back in
 * display mode.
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

public class ModificationInfoAdapter extends BaseAdapter{
	

	private Context context;
	private List items;
	
	public ModificationInfoAdapter(Context context,List data){
		this.context = context;
		this.items = data;
	}
	
	
	

	@Override
	public int getCount() {
		return this.items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ModificationViewHolder holder ;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.modification_info_listview_item, null);
			holder = new ModificationViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tvKey);
			holder.value = (TextView) convertView.findViewById(R.id.tvValue);
			holder.input = (EditText) convertView.findViewById(R.id.etValue);
			convertView.setTag(holder);
		}else{
			holder = (ModificationViewHolder) convertView.getTag();
		}
		
		HashMap item = (HashMap) getItem(position);
		// Cast to CharSequence, so String values work; a missing key gives null, which setText
		// shows as empty text.
		CharSequence key = (CharSequence) item.get("key");
		CharSequence value = (CharSequence) item.get("value");
		
		holder.title.setText(key);
		holder.value.setText(value);
		// Visibility is reset on every bind because a recycled row may carry another row's state.
		holder.value.setVisibility(View.VISIBLE);
		holder.input.setVisibility(View.GONE);
		
		return convertView;
	}

}
