/*
 * Copies the tapped adapter item into the owning QueryListField's input, then closes that field's
 * dialog.
 */
package com.melvovio.app.utils.forms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class DropdownItemListener implements AdapterView.OnItemClickListener {
	final QueryListField owner;
	final ArrayAdapter adapter;

	DropdownItemListener(QueryListField owner, ArrayAdapter adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter must hold CharSequence items, or this cast fails.
		owner.input.setText((CharSequence) adapter.getItem(position));
		owner.dialog.dismiss();
	}
}
