/*
 * Shows a read-only text label taken from the form field row and sized by its fontsize entry; it
 * always passes validation, shows no error and yields no JSON value.
 */
package com.melvovio.app.utils.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;

public class LabelField extends FormField {
	private DbRow formField;

	public LabelField(Fragment context, DbRow formField, Bundle arguments) {
		super(context, formField, arguments);
		this.formField = formField;
		buildView();
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void showError() {
		
	}

	public void buildView(){
		LayoutInflater.from(getContext()).inflate(R.layout.form_label, this);
		
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(formField.getOr("label", ""));
		// "subtitle" sets 18 and "title" sets 20, in scaled pixels; any other or missing fontsize
		// keeps the layout's own size.
		if(formField.getOr("fontsize", "").equals("subtitle")){
			label.setTextSize(18);
		} else if(formField.getOr("fontsize", "").equals("title")){
			label.setTextSize(20);
		}
	}

	@Override
	public String getJSONString() {
		// Returns null rather than a JSON string, since a label holds no value.
		return null;
	}
}
