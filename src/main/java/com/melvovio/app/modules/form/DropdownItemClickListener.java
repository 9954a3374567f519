/*
 * Fills a dropdown field's text input with the item tapped in a dialog's list, then closes that
 * dialog.
 */
package com.melvovio.app.modules.form;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

class DropdownItemClickListener implements AdapterView.OnItemClickListener {

	final FormView.DropdownInputField.DropDownAdapter adapter;
	final FormView.DropdownInputField field;
	final AlertDialog dialog;

	DropdownItemClickListener(FormView.DropdownInputField field, FormView.DropdownInputField.DropDownAdapter adapter, AlertDialog dialog) {
		this.field = field;
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> v, View convertView, int idx, long id) {
		// The tapped position idx picks the item, so the adapter must be the one backing the
		// tapped list.
		field.input.setText(adapter.getItem(idx));

		// The text is set first, so the chosen value is in place before the dialog closes.
		dialog.dismiss();
	}

}
