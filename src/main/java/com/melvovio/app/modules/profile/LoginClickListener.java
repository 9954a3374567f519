/*
 * Handles a click by building the Login intent from the fragment's host activity, adding the
 * homebutton and restart extras as true, and starting it for a result.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.launcher.Login;

class LoginClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    LoginClickListener(ProfileFragment profileFragment) {
        fragment = profileFragment;
    }

    @Override
    public void onClick(View v) {
        Intent loginintent = Login.createIntent(fragment.getActivity());
        loginintent.putExtra("homebutton", true);
        loginintent.putExtra("restart", true);
        // Starting through the fragment with request code 0 sends the result to the fragment's own
        // onActivityResult rather than only the activity's.
        fragment.startActivityForResult(loginintent, 0);
    }
}
