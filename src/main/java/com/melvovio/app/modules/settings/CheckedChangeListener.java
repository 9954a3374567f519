/*
 * Relays checked-state changes of compound buttons to the settings fragment that handles them.
 */
package com.melvovio.app.modules.settings;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		final SettingsFragment owner;
		
		CheckedChangeListener(SettingsFragment owner) {
			super();
			this.owner = owner;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean state) {
			// The fragment receives which checkbox changed, not only its new state.
			owner.handleCheckedChanged(checkbox, state);
		}
	}
