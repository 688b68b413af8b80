/*
 * Shows a date taken from a Calendar and writes each change back into that same Calendar before
 * passing it to the listener.
 */
package com.obtavan.gamesdk.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that starts from a Calendar and reports every change as a Calendar.
 */
public class QTDatePicker extends DatePicker {

	public interface OnDateChangeListener {
		void onDateChange(Calendar calendar);
	}

	private Calendar mCalendar = Calendar.getInstance();
	private OnDateChangeListener mOnDateChangeListener;

	public QTDatePicker(Context context) {
		super(context);
	}

	public QTDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
		// The change callback is installed only here, so nothing is reported until setCalendar has
		// been called. The listener may be set before or after.
		init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Months are zero-based in both DatePicker and Calendar, and the
						// time-of-day fields keep their values. The caller's own Calendar object
						// is the one changed.
						mCalendar.set(year, monthOfYear, dayOfMonth);
						if (mOnDateChangeListener != null) {
							mOnDateChangeListener.onDateChange(mCalendar);
						}
					}
				});
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mOnDateChangeListener = listener;
	}
}
