/*
 * Click listener bound to one row index: it flips the boolean under "isSelete" in that row's map
 * and puts the same map back at the same index. Only the data changes; notifyDataSetChanged is not
 * called.
 */
package com.lorvirio.ui;

import android.view.View;

import java.util.HashMap;
import java.util.List;

class PeriodCheckListener implements View.OnClickListener{
	
	
	private int position ;
	private List items ;
	
	public PeriodCheckListener(int position,List data){
		this.position = position;
		this.items = data; 
	}

	@Override
	public void onClick(View v) {
		
		HashMap itemMap = (HashMap)items.get(position);
		// Unboxing throws if the "isSelete" key is missing.
		boolean isSelete = (boolean) itemMap.get("isSelete");
		itemMap.put("isSelete",!isSelete );
		
		// Remove then add at the same index keeps order and size.
		items.remove(position);
		items.add(position, itemMap);
		
	}

	
}
