/*
 * A read-only text box whose value is picked from the rows stored in formfieldoptions for this
 * field's id. Tapping the box re-reads those rows, lists their values in a single-choice dialog,
 * and passes the selection handling to a PickerItemListener. Each option row carries a
 * formflow_nextscreenid, so the field can branch: hasBranch checks whether any option points to a
 * screen other than "0", and getNextPageId looks up the row whose value equals the current text.
 */
package com.melvovio.app.utils.forms;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionListField extends FormField implements View.OnClickListener {
	EditText input;
	private DbRow formField;
	AlertDialog dialog;

	public OptionListField(Fragment context, DbRow formField, Bundle arguments) {
		super(context, formField, arguments);
		this.formField = formField;
		buildView();
	}

	@Override
	public boolean hasBranch() {
		// Branching is decided from all options, not the current selection; options with next
		// screen ids "0" and "5" make the field a branch even while the "0" option is chosen.
		List<DbRow> options = DatabaseHelper.queryWhereEquals("formfieldoptions", "formfieldid", formField.get("id"));
		for(DbRow option: options){
			if(!option.get("formflow_nextscreenid").equals("0"))
				return true;
		}
		return false;
	}

	@Override
	public boolean isValid() {
		// Only a value of exactly "yes" makes the field required; a missing key falls back to ""
		// and counts as optional.
		if(formField.getOr("required", "").equals("yes"))
			return input.getText().length() != 0;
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
		// Not focusable, so the keyboard does not open on it and the value changes through the
		// options dialog that onClick opens.
		input.setFocusable(false);
		input.setOnClickListener(this);

		if(formField.has("defaultvalue"))
			input.setText(formField.get("defaultvalue"));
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
	public String getNextPageId() {
		// escape quotes so the value stays a single SQL string literal
		String selectedOption = input.getText().toString().replace("'", "''");
		// For the text A'B the clause becomes value == 'A''B' AND formfieldid, with the field id
		// passed to findFirst as a separate argument.
		String query = "value == '" + selectedOption +"' AND formfieldid";
		return DatabaseHelper.findFirst("formfieldoptions", query, formField.get("id"))
				.getOr("formflow_nextscreenid", "0");
	}
	
	@Override
	public void onClick(View v) {
		// Options are read again on every tap, so table changes appear the next time the dialog
		// opens.
		final List<DbRow> options = DatabaseHelper.queryWhereEquals("formfieldoptions", "formfieldid", formField.get("id"));
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice);
		for(DbRow option: options){
			arrayAdapter.add(option.get("value"));
		}
		ListView listView = new ListView(getContext());
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new PickerItemListener(this, arrayAdapter));
		// With exactly one option the text is filled at once, before the user picks anything in
		// the dialog.
		if(options.size() == 1){
			input.setText(options.get(0).get("value"));
		}
		dialog = new AlertDialog
				.Builder(getContext())
				.setView(listView)
				.create();
		// The new dialog replaces any earlier reference held in the dialog field.
		dialog.show();

	}
}
