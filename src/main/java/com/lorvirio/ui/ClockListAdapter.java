/*
 * Shows alarms as rows with a time, a repeat period and an on/off slide switch, each bound to a
 * HashMap with "time", "period" and "close" entries. A null or empty list is swapped at
 * construction for a one-element list, and the adapter then renders a single add-alarm hint row.
 * Row heights and text sizes come from the parent list's height, so they depend on the parent
 * having been laid out.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.telmevel.slideswitch.SlideSwitch;
import com.brasanor.alarmclock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClockListAdapter extends BaseAdapter implements View.OnClickListener {
	/* 智能闹钟列表适配器，其中如果列表的内容为空提示用户添加闹钟 */
	private List clocks;
	private static Context appContext;
	/**
	 * Fixed at construction, so an adapter instance either always renders the hint or never does.
	 */
	private boolean emptyHint = false;

	public ClockListAdapter(Context context, List clocks) {
		this.appContext = context;
		this.clocks = clocks;
		// In this case the caller's list is left untouched; the dummy map only makes getCount
		// return one.
		if (this.clocks == null || this.clocks.isEmpty()
				|| this.clocks.size() == 0) {
			this.clocks = new ArrayList();
			this.clocks.add(new HashMap());// 设置一项空数据提示用户添加数据
			emptyHint = true;
		}
	}

	@Override
	public int getCount() {
		return clocks.size();
	}

	@Override
	public Object getItem(int position) {
		return clocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ClockViewHolder holder;
		int parentHeight = parent.getHeight();
		if (!emptyHint) {
			if (contentView == null) {
				// Sizes are set only when a row is first inflated. For example, a 1200 px parent
				// gives 200 px rows, time text 66 and period text 20, and recycled rows keep the
				// sizes they were created with.
				int itemHeight = parentHeight / 6;
				contentView = LayoutInflater.from(appContext).inflate(
						R.layout.clocks_list_item, null);
				contentView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				holder = new ClockViewHolder();
				holder.timeView = (TextView) contentView
						.findViewById(R.id.tvClockTime);
				holder.timeView.setTextSize(itemHeight * 2 / 6);
				holder.periodView = (TextView) contentView
						.findViewById(R.id.tvClockPeriod);
				holder.periodView.setTextSize(itemHeight / 10);
				holder.switchView = (SlideSwitch) contentView
						.findViewById(R.id.ssClocakClose);
				contentView.setTag(holder);
			} else {
				holder = (ClockViewHolder) contentView.getTag();
			}
			// A fresh listener on each bind replaces the one left from the row's previous
			// position, so switch changes act on the item now shown.
			holder.switchView.setSlideListener(new ClockSwitchListener(
					appContext, position, clocks));
			String time = (String) ((HashMap) clocks.get(position)).get("time");
			String period = (String) ((HashMap) clocks.get(position))
					.get("period");
			boolean close = ((Boolean) ((HashMap) clocks.get(position))
					.get("close")).booleanValue();
			holder.timeView.setText(time);
			holder.periodView.setText(period);
			holder.switchView.setState(close);
		} else {// 如果加载的为提示用户添加数据的项（contentView＝null），确定高度
			if (contentView == null) {
				contentView = LayoutInflater.from(appContext).inflate(
						R.layout.alarm_add_hint, null);
				contentView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, parentHeight / 3));
			}
		}

		return contentView;
	}

	@Override
	public void onClick(View sw) {
		Switch s = (Switch) sw;
		Log.v("LOG", "click" + !s.isClickable() + " ");
		s.setChecked(!s.isClickable());
	}
}
