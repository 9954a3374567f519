/*
 * Form field for an email address: it inflates an input with a label and an optional default value
 * taken from formData. It checks the text against an address pattern and the required flag, marks
 * the row with errorColor, and serializes the field id and text as JSON.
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

import org.json.JSONException;
import org.json.JSONObject;

public class EmailField extends FormField {

	private EditText editText;
	private DbRow formData;

    public EmailField(Fragment context, DbRow formData, Bundle savedInstanceState) {
        super(context, formData, savedInstanceState);
		this.formData = formData;
		buildView();
	}

	@Override
	public boolean isValid() {
		if (editText.getText().length() > 0 && !editText.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,63}"))
			return false;
		
		if(formData.getOrDefault("required", "").equals("yes")) 
			return editText.getText().length() == 0?false:true;
		else
			return true;
	}

	@Override
	public void showError() {
		boolean isReq = formData.getOrDefault("required", "").equals("yes");
		boolean isValid = isValid();
		
		View v = findViewById(R.id.parent);
		// The error color is set only for a required field, so an optional field stays transparent
		// even when isValid returns false.
		if (isReq && !isValid) {
			v.setBackgroundColor(errorColor);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void buildView() {
		LayoutInflater.from(getContext()).inflate(R.layout.form_emailinput, this);
		((TextView) findViewById(R.id.label)).setText(formData.getOrDefault("label", ""));
		editText = ((EditText) findViewById(R.id.edittext));

		if (formData.has("defaultvalue"))
			editText.setText(formData.get("defaultvalue"));
	}

	@Override
	public String getJSONString() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("formfieldid", formData.get("id"));
			ret.put("value", editText.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret.toString();
	}

}
