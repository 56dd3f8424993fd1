/*
 * When a region row is tapped, puts "province city" into the search box and returns it to
 * SelectCitysActivity along with the row's city number.
 */
package com.brasanor.alarmclock;

import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.data.RegionQuery;

import java.util.HashMap;

// 地区选择事件监听器
class CitySelectListener implements AdapterView.OnItemClickListener {
	final SelectCitysActivity activity;
	
	CitySelectListener(SelectCitysActivity activity){
		this.activity = activity;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Adapter adapter = parent.getAdapter();
		HashMap<String, Object> item = (HashMap<String, Object>) adapter
				.getItem(position);
		// The row map must hold provinceId and cityNum as Integer and name as String, or these
		// casts throw.
		int provinceId = (Integer) item.get("provinceId");
		String area = (String) item.get("name");
		int cityNum = (Integer) item.get("cityNum");
		Log.v("LOG", provinceId + " " + area);
		// The lookup uses provinceId + 1, so a row with provinceId 0 queries province 1. A null
		// result means the click does nothing.
		HashMap<String, Object> provinceData = RegionQuery
				.findProvince(
						activity.getApplicationContext(),
						provinceId + 1, activity.cityDbName, activity.dbPath);
		if (provinceData != null) {
			String province = (String) provinceData
					.get("name");
			// Removes the province name from the area name: for example, province "A" and area
			// "AB" give city "B" and the result "A B".
			String city = area.replace(province.trim(),
					"");
			String result = province + " " + city;
			activity.searchBox.setText(result);
			activity.returnResult(result, cityNum);
		}
	}
}
