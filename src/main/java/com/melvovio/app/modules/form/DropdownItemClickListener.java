package com.melvovio.app.modules.form;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.bndfqwwpoeqirpv;

class DropdownItemClickListener implements AdapterView.OnItemClickListener {

	final FormView.DropdownInputField.DropDownAdapter adapter;
	final FormView.DropdownInputField field;
	final bndfqwwpoeqirpv dialog;

	DropdownItemClickListener(FormView.DropdownInputField field, FormView.DropdownInputField.DropDownAdapter adapter, bndfqwwpoeqirpv dialog) {
		this.field = field;
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> v, View convertView, int idx, long id) {
		field.input.setText(adapter.getItem(idx));

		dialog.dismiss();
	}

}
