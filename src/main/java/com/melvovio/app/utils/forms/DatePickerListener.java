/*
 * Writes the date chosen in a picker dialog, formatted, into the owning DateField's text.
 */
package com.melvovio.app.utils.forms;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melvovio.app.utils.DateFormatter2;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final DateField owner;

	DatePickerListener(DateField owner) {
		this.owner = owner;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months arrive zero-based, so January (0) becomes 1 in this day/month/year
		// string.
		String date = "" + day + "/" + (month + 1) + "/" + year;
		owner.dateText.setText(DateFormatter2.format(owner.getContext(), date, "dd/MM/yyyy"));
	}
}
