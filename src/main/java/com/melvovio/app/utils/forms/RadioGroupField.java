/*
 * Single-choice form field whose options are the formfieldoptions rows matching this field's id.
 * buildView makes one RadioButton per option and stores them in buttons, which isValid,
 * getJSONString and getNextPageId scan for the checked one. An option whose formflow_nextscreenid
 * is not "0" makes the field branch, and getNextPageId looks up that screen id for the chosen
 * option.
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioGroupField extends FormField {
	/**
	 * Holds the buttons in option order and is filled only by buildView, so the constructor calls
	 * it before any other method reads the list.
	 */
	private List<RadioButton> buttons = new ArrayList<RadioButton>();
	private DbRow formField;

	public RadioGroupField(Fragment context, DbRow formField, Bundle arguments) {
		super(context, formField, arguments);
		this.formField = formField;
		buildView();
	}

	@Override
	public boolean hasBranch() {
		List<DbRow> options = DatabaseHelper.queryWhereEquals("formfieldoptions", "formfieldid", formField.get("id"));
		for(DbRow option: options){
			// Any value other than "0" counts as a branch; a field with no options returns false.
			if(!option.get("formflow_nextscreenid").equals("0"))
				return true;
		}
		return false;
	}
	
	@Override
	public boolean isValid() {
		if(formField.getOr("required", "").equals("yes")){
			boolean valid = false;
			for(RadioButton b : buttons){
				if(b.isChecked()){
					valid = true;
				}
			}
			return valid;
		} else{
			return true;
		}
	}

	@Override
	public void showError() {
		if(formField.getOr("required", "").equals("yes") && !isValid()){
			findViewById(R.id.group).setBackgroundColor(errorColor);
		} else {
			findViewById(R.id.group).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void buildView(){
		LayoutInflater.from(getContext()).inflate(R.layout.form_radio_group, this);
		
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(formField.getOr("label", ""));
		
		RadioGroup group = (RadioGroup) findViewById(R.id.group);

		List<DbRow> options = DatabaseHelper.queryWhereEquals("formfieldoptions", "formfieldid", formField.get("id"));
		for(DbRow option: options){
			RadioButton button = new RadioButton(getContext());
			button.setText(option.get("value"));
			// The default is checked before the listener is attached and before the button joins
			// the group, so the listener does not run for it.
			if(formField.has("defaultvalue") && option.get("value").equals(formField.get("defaultvalue"))){
				group.clearCheck();
				button.setChecked(true);
			}
			button.setOnCheckedChangeListener(new RadioCheckListener(this, group, button));
			group.addView(button);
			buttons.add(button);
		}
	}

	@Override
	public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("formfieldid", formField.get("id"));
			String value = "";
			for(RadioButton b : buttons){
				if(b.isChecked())
					value += b.getText();
			}
			json.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	@Override
	public String getNextPageId() {
		String selectedOption = "";
		for(RadioButton b : buttons){
			if(b.isChecked())
				selectedOption += b.getText();
		}
		// escape quotes so the value stays a single SQL string literal
		String query = "value == '" + selectedOption.replace("'", "''") +"' AND formfieldid";
		// The query ends at the formfieldid column and the field's id is passed as a separate
		// argument; a missing formflow_nextscreenid yields "0".
		return DatabaseHelper.findFirst("formfieldoptions", query, formField.get("id"))
				.getOr("formflow_nextscreenid", "0");
	}
}
