/*
 * Shows a labelled text box that cannot be typed into; tapping it opens a date picker preset to
 * today, and its text is sent as the field's value. The constructor builds the view, so dateText
 * is set before isValid, showError or getJSONString run. The picker is given a DatePickerListener
 * that receives this field.
 */
package com.melvovio.app.utils.forms;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateField extends FormField implements View.OnClickListener {

	EditText dateText;
	private DbRow formData;

    public DateField(Fragment context, DbRow formData, Bundle savedInstanceState) {
        super(context, formData, savedInstanceState);
		this.formData = formData;
		buildView();
	}

	@Override
	public boolean isValid() {
		// A required field passes on any non-empty text, and an optional field always passes, even
		// when blank.
		if(formData.getOrDefault("required", "").equals("yes")) 
			return dateText.getText().toString().length() > 0;
		else
			return true;
	}

	@Override
	public void showError() {
		boolean isReq = formData.getOrDefault("required", "").equals("yes");
		boolean isValid = isValid();
		
		// Tints the whole field container rather than only the label.
		View v = findViewById(R.id.parent);
		if (isReq && !isValid) {
			v.setBackgroundColor(errorColor);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void buildView() {
		LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);

		((TextView) findViewById(R.id.label)).setText(formData.getOrDefault("label", ""));
		dateText = ((EditText) findViewById(R.id.edittext));
		// Not focusable, so a tap does not start typing and instead reaches onClick.
		dateText.setFocusable(false);
		dateText.setOnClickListener(this);
	}

	@Override
	public String getJSONString() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("formfieldid", formData.get("id"));
			ret.put("value", dateText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret.toString();
	}

	@Override
	public void onClick(View v) {
		int mYear, mMonth, mDay;

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar months count from zero, which is what DatePickerDialog expects, so no
		// adjustment is made.
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog picker = new DatePickerDialog(getContext(), 
				new DatePickerListener(this), mYear, mMonth, mDay);
		picker.show();
	}

}
