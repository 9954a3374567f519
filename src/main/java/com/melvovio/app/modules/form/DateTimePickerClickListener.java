/*
 * Routes a tap on a date/time form field to the picker its pickerType selects.
 */
package com.melvovio.app.modules.form;

import android.view.View;

class DateTimePickerClickListener implements View.OnClickListener {

	final FormView.DateTimePickerInputField field;
	
	DateTimePickerClickListener(FormView.DateTimePickerInputField field) {
		this.field = field;
	}
	
	@Override
	public void onClick(View v) {
		// Values other than 1, 2 or 3 match no case, so the tap does nothing.
		switch (field.pickerType) {
		case 1:
			field.showDatePicker();
			break;
		case 2:
			field.showTimePicker();
			break;
		case 3:
			field.showDatePicker();
			break;
		}
	}

}
