/*
 * Provides a time picker made of an hour field, a minute field and four step buttons, all inflated
 * from one layout. The view handles the buttons' touches itself. It turns a short tap, or a held
 * press that keeps moving, into single steps that wrap the hour through 0 to 23 and the minute
 * through 0 to 59. The hour and minute fields hold the current value. setHour and setMinute store
 * a value and write it with two digits into the matching field, and the getters read the stored
 * value back.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brasanor.alarmclock.R;

import java.text.DecimalFormat;

public class AlarmClock extends FrameLayout implements View.OnTouchListener {
	private View rootView;
	private int hour = 0;
	private int minute = 0;
	/**
	 * Set by onTouch when the current event should step a value, and cleared again before the same
	 * call returns.
	 */
	boolean fired;
	/**
	 * Times come from the event clock; lastRepeatTime marks the press start or the last repeated
	 * step, so repeats while held can be spaced.
	 */
	long lastRepeatTime = 0, downTime;
	private Context context;

	public AlarmClock(Context context) {
		this(context, null);
	}

	public AlarmClock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlarmClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflation must come first, since setTextSize and bindButtons look up views inside
		// rootView.
		initView(context);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AlarmClock);
		// The styled size in pixels, default 18, is divided by 1.5 and truncated, so the default
		// gives 12 for both fields and the separator.
		int size = (int) (ta.getDimension(R.styleable.AlarmClock_textSize, 18) / 1.5);
		ta.recycle();
		setTextSize(size);
		bindButtons();
	}

	private void bindButtons() {
		rootView.findViewById(R.id.btHourNext).setOnTouchListener(this);
		rootView.findViewById(R.id.btHourBack).setOnTouchListener(this);
		rootView.findViewById(R.id.btMinuteNext).setOnTouchListener(this);
		rootView.findViewById(R.id.btMinuteBack).setOnTouchListener(this);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.time_clock, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		this.addView(rootView);
	}

	private void incrementHour() {
		hour++;
		// Wraps past the top: 23 becomes 24 and then 0.
		if (hour >= 24) {
			hour = 0;
		}
		setHour(hour);
	}

	private void decrementHour() {
		hour--;
		// Wraps below zero: 0 becomes -1 and then 23.
		if (hour <= -1) {
			hour = 23;
		}
		setHour(hour);
	}

	private void incrementMinute() {
		minute++;
		if (minute >= 60) {
			minute = 0;
		}
		setMinute(minute);
	}

	private void decrementMinute() {
		minute--;
		if (minute <= -1) {
			minute = 59;
		}
		setMinute(minute);
	}

	private void setTextSize(int size) {
		EditText etHour = (EditText) rootView.findViewById(R.id.etHour);
		TextView tvSemicolon = (TextView) rootView.findViewById(R.id.tvSemicolon);
		EditText etMinute = (EditText) rootView.findViewById(R.id.etMinute);
		etHour.setTextSize(size);
		tvSemicolon.setTextSize(size);
		etMinute.setTextSize(size);
	}

	public int getCurrentHour() {
		return hour;
		
	}

	public int getCurrentMinute() {
		return minute;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// The button still gets its own handling, such as its pressed state, before the step logic
		// runs; returning true keeps the rest of the gesture coming here.
		v.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = event.getDownTime();
			lastRepeatTime = downTime;
			fired = false;
			break;
		case MotionEvent.ACTION_UP:
			// A release within 100 ms of the press counts as a tap: down at 1000 and up at 1100
			// steps once, up at 1101 does not.
			if (event.getDownTime() + 100 + 1 > event.getEventTime()) {
				fired = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While held, each move event more than 101 ms after the last mark steps again: with a
			// press at 1000, a move at 1102 steps and becomes the new mark. Without move events
			// nothing repeats.
			if (lastRepeatTime + 100 + 1 < event.getEventTime()) {
				fired = true;
				lastRepeatTime = event.getEventTime();
			}
		}
		if (fired) {
			switch (v.getId()) {
			case R.id.btHourNext:
				downTime = event.getEventTime();
				incrementHour();
				break;
			case R.id.btHourBack:
				decrementHour();
				break;
			case R.id.btMinuteNext:
				incrementMinute();
				break;
			case R.id.btMinuteBack:
				decrementMinute();
				break;
			}
		}
		if (fired) {
			fired = false;
		}
		return true;
	}

	public void setHour(int hour) {
		this.hour = hour;
		DecimalFormat decimalFormat = new DecimalFormat("##");
		String tHour = decimalFormat.format(hour);
		// Single digits get a leading zero by hand, so 7 is shown as 07 and 23 stays 23.
		if (hour < 10) {
			tHour = "0" + hour;
		}
		EditText etHour = (EditText) rootView.findViewById(R.id.etHour);
		etHour.setText(tHour);
	}

	public void setMinute(int minute) {
		this.minute = minute;
		DecimalFormat decimalFormat = new DecimalFormat("##");
		String tMinute = decimalFormat.format(minute);
		if (minute < 10) {
			tMinute = "0" + minute;
		}
		EditText etMinute = (EditText) rootView.findViewById(R.id.etMinute);
		etMinute.setText(tMinute);
	}
}
