/*
 * Adapts a list of maps to rows that each show one city name, taken from the map's "name" entry.
 * getView inflates a row only when no recycled view is offered, keeps its TextView in a
 * CityViewHolder stored as the view's tag, and on reuse reads that holder back instead of
 * searching the layout again.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanor.alarmclock.R;

import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

	private Context context;
	private List cities;

	public CityListAdapter(Context context, List cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		CityViewHolder holder;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.select_citys_list_item, null);
			holder = new CityViewHolder();
			holder.nameView = (TextView) contentView
					.findViewById(R.id.tvCitysName);
			contentView.setTag(holder);
		} else {
			holder = (CityViewHolder) contentView.getTag();
		}
		// Each element must be a HashMap; a missing name falls back to a fixed label, so a
		// recycled row never keeps the previous city's text.
		String cityName = (String) ((HashMap) cities.get(position)).get("name");
		if (cityName != null)
			holder.nameView.setText(cityName);
		else
			holder.nameView.setText("未知地区");
		return contentView;
	}

}
