/*
 * Form field whose text input is filled from a time picker dialog instead of by typing. Tapping
 * the input calls onClick, which opens the picker with a TimePickerListener. That listener writes
 * the formatted time back into input, which isValid and getJSONString then read.
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.views.AlertDialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeField extends FormField implements View.OnClickListener {
	/**
	 * Package-visible so TimePickerListener can set its text.
	 */
	EditText input;
	private DbRow formField;

	public TimeField(Fragment context, DbRow formField, Bundle arguments) {
		super(context, formField, arguments);
		this.formField = formField;
		buildView();
	}

	@Override
	public boolean isValid() {
		// A required field is valid only once a time has been picked and the text is non-empty.
		if(formField.getOr("required", "").equals("yes"))
			return input.getText().toString().length() > 0;
		else
			return true;
	}

	@Override
	public void showError() {
		if(formField.getOr("required", "").equals("yes") && !isValid()){
			findViewById(R.id.parent).setBackgroundColor(errorColor);
		} else {
			findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void buildView(){
		LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);
		
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(formField.getOr("label", ""));
		
		input = (EditText) findViewById(R.id.edittext);
		// Not focusable, so tapping does not start keyboard entry; onClick opens the picker
		// instead.
		input.setFocusable(false);
		input.setOnClickListener(this);
	}

	@Override
	public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("formfieldid", formField.get("id"));
			json.put("value", input.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void onClick(View v) {
		AlertDialogs.showTimePicker(getContext(), new TimePickerListener(this));
	}
}
