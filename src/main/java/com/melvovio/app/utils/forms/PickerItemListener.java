/*
 * Puts the chosen adapter entry into the owning OptionListField's input and then dismisses its
 * dialog.
 */
package com.melvovio.app.utils.forms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class PickerItemListener implements AdapterView.OnItemClickListener {
	final OptionListField owner;
	final ArrayAdapter adapter;

	PickerItemListener(OptionListField owner, ArrayAdapter adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items must be CharSequence values for this cast to succeed.
		owner.input.setText((CharSequence) adapter.getItem(position));
		owner.dialog.dismiss();
	}
}
