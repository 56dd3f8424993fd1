/*
 * Feeds a list view with rows built from the list's maps, each holding an icon resource id under
 * "icId" and strings under "title" and "value". A row is inflated only when no recycled view is
 * offered, sized at that moment, and keeps its views in an AddClockViewHolder tag so reused rows
 * skip the lookups.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanor.alarmclock.R;

import java.util.HashMap;
import java.util.List;

public class AddClockAdapter extends BaseAdapter{
	
	private Context context;
	private List items;
	
	public AddClockAdapter(Context context,List data){
		this.context = context;
		this.items = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		AddClockViewHolder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.add_clock_listview_item, null);
			// The parent's height is split into size + 1 equal parts, e.g. 600 px and 5 items give
			// 100 px per row. It is computed only on first inflation, so a recycled row keeps the
			// height from when it was made.
			int height = parent.getHeight() / (this.items.size() +1);
			
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height));
			
			holder = new AddClockViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivAddClockListViewIc);
			holder.title = (TextView) convertView.findViewById(R.id.tvAddClockListViewTitle);
			holder.value = (TextView) convertView.findViewById(R.id.tvAddClockListViewValue);
			convertView.setTag(holder);
		}else{
			holder = (AddClockViewHolder) convertView.getTag();
		}
		
		// Each item is cast to HashMap; a missing "icId" gives null, which throws when unboxed for
		// setImageResource.
		Integer iconId = (Integer) ((HashMap)items.get(position)).get("icId");
		String title = (String) ((HashMap)items.get(position)).get("title");
		String value = (String) ((HashMap)items.get(position)).get("value");
		
		holder.image.setImageResource(iconId);
		holder.title.setText(title);
		holder.value.setText(value);
		
		return convertView;
	}

}
