/*
 * Handles the time chosen in a TimePickerDialog for one form date/time field. It writes the hour
 * and minute into that field's shared Calendar and leaves the calendar's date and other fields as
 * they were. It then redisplays the resulting instant in the field's input, formatted by
 * DateFormatter2.
 */
package com.melvovio.app.modules.form;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.melvovio.app.utils.DateFormatter2;

import java.util.Calendar;
import java.util.Date;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    TimePickerListener(FormView.DateTimePickerInputField dateTimePickerInputField) {
        this.field = dateTimePickerInputField;
    }

    /**
     * The field owns the Calendar, picker type, form view and input that this listener updates, so
     * date and time choices accumulate in one calendar.
     */
    final FormView.DateTimePickerInputField field;

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Example: with the calendar at some day 09:00 and a pick of 14:30, only HOUR_OF_DAY and
        // MINUTE change, giving 14:30 on the same day.
        this.field.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.field.calendar.set(Calendar.MINUTE, minute);

        Date date = new Date(this.field.calendar.getTimeInMillis());

        // Picker type 3 shows only the time; every other type formats both date and time from the
        // same calendar value.
        if (3 == this.field.pickerType) {
            String formattedDate = DateFormatter2.formatTime(this.field.formView.getContext(), date);
            this.field.input.setText(formattedDate);
        } else {
            // DateTimePicker gives both Dates an Times...
            String formattedDate = DateFormatter2.formatDateTime(this.field.formView.getContext(), date);
            this.field.input.setText(formattedDate);
        }
    }
}
