/*
 * Shows an AlertDialog with date and time pickers from date_time_dialog, preset from the
 * milliseconds passed to the constructor. On OK the picked fields are written back into the same
 * Calendar, and that time is passed to the listener with seconds and milliseconds set to zero.
 * Cancel only closes the dialog, and a later show starts from the last confirmed time.
 */
package com.valrerex.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valrerex.R;

import java.util.Calendar;

/**
 * 日期+时间选择框（与 ActivityTargetHistoryMap 共用 date_time_dialog 布局），确定后回调选中时间的毫秒数（秒为0）。
 */
public class DateTimePickerDialog {
	private Context context;
	/**
	 * Holds both the starting time and the confirmed time, in the device's default time zone.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Must be set before OK is pressed, because onClick calls it with no null check.
	 */
	private OnDateTimeSetListener listener;

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date) {
		this.context = context;
		calendar.setTimeInMillis(date);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	public void show() {
		View view = View.inflate(context, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// Calendar and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// 24-hour mode lets HOUR_OF_DAY values 0..23 map straight to the picker.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(context).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						// The six-field set leaves milliseconds unchanged, so they are cleared
						// here to make the result a whole minute.
						calendar.set(Calendar.MILLISECOND, 0);
						listener.OnDateTimeSet((AlertDialog) dialog, calendar.getTimeInMillis());
					}
				}).setNegativeButton("取消", null).show();
	}
}
