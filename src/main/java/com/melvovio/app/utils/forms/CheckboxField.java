/*
 * Renders one form checkbox labelled from the row data, checks whether a required box is ticked,
 * and serializes its state as the field id plus "1" or "0". The constructor builds the view, so
 * the checkbox exists before validation or serialization is called.
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckboxField extends FormField {

	private CheckBox checkBox;
	private DbRow formData;


    public CheckboxField(Fragment context, DbRow formData, Bundle savedInstanceState) {
        super(context, formData, savedInstanceState);
		this.formData = formData;
		buildView();
	}

	@Override
	public boolean isValid() {
		// Passes when ticked, or when "required" is anything but "yes", including when it is
		// absent.
		return checkBox.isChecked() || !formData.getOrDefault("required", "").equals("yes");
	}

	@Override
	public void showError() {
		boolean isReq = formData.getOrDefault("required", "").equals("yes");
		boolean isValid = isValid();
		
		// The label id names the checkbox itself, so the tint covers the whole box.
		View v = findViewById(R.id.label);
		if (isReq && !isValid) {
			v.setBackgroundColor(errorColor);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void buildView() {
		LayoutInflater.from(getContext()).inflate(R.layout.form_checkboxes, this);
		checkBox = (CheckBox) findViewById(R.id.label);
		checkBox.setText(formData.getOrDefault("label", ""));
	}

	@Override
	public String getJSONString() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("formfieldid", formData.get("id"));
			ret.put("value", checkBox.isChecked() ? "1":"0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret.toString();
	}

}
