/*
 * Lists periods with a checkbox each: every item is a map holding a "title" string and a boolean
 * "isSelete". Rows are inflated once, sized to split the parent's height evenly, and reused
 * through a PeriodViewHolder tag. Each bind attaches a PeriodCheckListener for the current
 * position, so a tap flips the flag in the shared list; toggleSelection does the same from code,
 * and getItems returns that list so the caller can read the choices.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasanor.alarmclock.R;

import java.util.HashMap;
import java.util.List;

public class SelectPeriodAdapter extends BaseAdapter{
	
	private Context context;
	private List items;
	
	
	public SelectPeriodAdapter(Context context,List data){
		this.context = context;
		this.items = data;
	}


	public List getItems(){
		return this.items;
	}
	
	public void toggleSelection(int position){
		HashMap itemMap = (HashMap)items.get(position);
		boolean isSelete = (boolean) itemMap.get("isSelete");
		itemMap.put("isSelete",!isSelete );
		
		// Inserting at position pushes the old entry to position + 1, which is then removed, so
		// size and order end unchanged.
		items.add(position, itemMap);
		items.remove(position+1);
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
		PeriodViewHolder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.selete_period_list_item, null);
			
			
			// Each row gets the parent height divided by the item count, e.g. 700 px and 7 items
			// give 100 px; this happens only when a row is first inflated.
			int height = parent.getHeight() / this.items.size();			
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height));
			
			holder = new PeriodViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tvPeriodName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbPreiodSelete);
			
			convertView.setTag(holder);
		}else{
			holder = (PeriodViewHolder) convertView.getTag();
		}
		// A new listener is set on every bind because a recycled row may now show a different
		// position.
		PeriodCheckListener checkListener = new PeriodCheckListener(position, items);
		holder.checkBox.setOnClickListener(checkListener);
		
		String title = (String) ((HashMap)items.get(position)).get("title");
		holder.title.setText(title);
		
		// setChecked fires no OnClickListener, so binding the state does not toggle the data.
		boolean isSelete = (boolean) ((HashMap)items.get(position)).get("isSelete");
		holder.checkBox.setChecked(isSelete);
	
	
		
		return convertView;
	}

}
