/*
 * Formats a date picked in the dialog as year-month-day and queues it on the activity's UI thread
 * so it is written into the web page field.
 */
package com.melvovio.app.modules.web;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final WebPageFragment.JavaScriptInterface jsInterface;
    final String fieldId;

    DateSetListener(WebPageFragment.JavaScriptInterface jsInterface, String fieldId) {
        this.jsInterface = jsInterface;
        this.fieldId = fieldId;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

        // The month arrives zero-based, so it is incremented. Month and day below ten get a
        // leading zero, so 2024, 0, 5 gives 2024-01-05.
        String date = i + "-" + ((i1 + 1) < 10 ? "0" + ((i1 + 1)) : ((i1 + 1)) + "") + "-" + (i2 < 10 ? "0" + i2 : i2 + "");

        this.jsInterface.fragment.getActivity().runOnUiThread(new SetInputValueRunnable(this, date));
    }

}
