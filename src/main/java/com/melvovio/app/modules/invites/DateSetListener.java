/*
 * One instance handles either the start or the end of a meeting. The date picker's result sets the
 * day, then a time picker opens with this same object as its callback. The view id in which
 * selects the fragment's calendar and time view, so the class edits either cal1 with startTimeView
 * or cal2 with endTimeView.
 */
package com.melvovio.app.modules.invites;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.views.AlertDialogs;

import java.util.Calendar;

/** The day picked for the meeting's start or end; then its time is picked, and the time shows. */
class DateSetListener implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    final AddMeetingRequestFragment fragment;
    /**
     * R.id.start selects the start pair; any other id selects the end pair.
     */
    final int which;

    DateSetListener(AddMeetingRequestFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    private Calendar calendar() {
        return which == R.id.start ? fragment.cal1 : fragment.cal2;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month is zero-based, as Calendar expects. Hour and minute keep their earlier values
        // until onTimeSet runs.
        calendar().set(year, month, day);
        AlertDialogs.showTimePicker(fragment.getActivity(), this);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Calendar calendar = calendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are reset to 0 so that leftover seconds do not carry into the picked time.
        calendar.set(Calendar.SECOND, 0);
        TextView timeView = which == R.id.start ? fragment.startTimeView : fragment.endTimeView;
        timeView.setText(DateFormatter2.formatDateTime(fragment.getActivity(), calendar.getTime()));
    }
}
