/*
 * Forwards each checked-state change of a compound button to the owning ProfileFragment's
 * onPushToggled, passing the button and its new state unchanged.
 */
package com.melvovio.app.modules.profile;

import android.widget.CompoundButton;

class FormFragment implements CompoundButton.OnCheckedChangeListener {
    final ProfileFragment fragment;

    FormFragment(ProfileFragment profileFragment) {
        fragment = profileFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.onPushToggled(buttonView, isChecked);
    }
}
