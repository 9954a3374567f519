/*
 * Takes the date chosen in a DatePickerDialog and stores it in a form's date/time field. For one
 * picker type it opens the time picker next; otherwise it writes the formatted date into the
 * field's text.
 */
package com.melvovio.app.modules.form;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melvovio.app.utils.DateFormatter2;

import java.util.Date;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    final FormView.DateTimePickerInputField dateField;

    DatePickerListener(FormView.DateTimePickerInputField dateField) {
        this.dateField = dateField;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month is zero-based, as both DatePicker and Calendar.set expect, so it is passed
        // through unchanged.
        this.dateField.calendar.set(year, month, day);
        // For picker type 3 the text is not set here, since picking a time comes next.
        if (3 == this.dateField.pickerType) {
            this.dateField.showTimePicker();
        } else {
            Date calendarTime = new Date(this.dateField.calendar.getTimeInMillis());
            String formattedDate = DateFormatter2.format(this.dateField.formView.getContext(), calendarTime);
            this.dateField.input.setText(formattedDate);
        }
    }
}
