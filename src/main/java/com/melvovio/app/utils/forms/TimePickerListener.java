/*
 * Writes the hour and minute chosen in a time picker, formatted, into the owning TimeField's
 * input.
 */
package com.melvovio.app.utils.forms;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.melvovio.app.utils.DateFormatter2;

import java.util.Calendar;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
	final TimeField owner;

	TimePickerListener(TimeField owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Starts from the current moment, so the date and seconds come from now and only the hour
		// and minute are replaced.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		owner.input.setText(DateFormatter2.format(owner.getContext(), c.getTime()));
	}
}
