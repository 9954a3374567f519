/*
 * Makes a group of buttons act as one choice: when a button becomes checked, every child of the
 * group is unchecked and that button is checked again.
 */
package com.melvovio.app.utils.forms;

import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class RadioCheckListener implements CompoundButton.OnCheckedChangeListener{

	private final RadioGroupField owner;
	private final RadioGroup group;
	private final RadioButton button;

	RadioCheckListener(RadioGroupField owner, RadioGroup group, RadioButton button) {
		this.owner = owner;
		this.group = group;
		this.button = button;
	}

	// keeps only this button checked among the group's children
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			for(int i=0; i < group.getChildCount(); i++){
				// Every child of the group must be a RadioButton, or this cast fails.
				RadioButton b = (RadioButton) group.getChildAt(i);
				b.setChecked(false);
			}
			button.setChecked(true);
		}
	}

}
