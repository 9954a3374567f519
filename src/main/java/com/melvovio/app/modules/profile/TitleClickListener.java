/*
 * Click handler that opens a page through Navigator with the title request code. It passes an
 * empty intent and uses the "title" string from the fragment's arguments as the page title.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class TitleClickListener implements View.OnClickListener {
    final ProfileFragment owner;

    TitleClickListener(ProfileFragment profileFragment) {
        this.owner = profileFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Navigator.openPage(
                owner.getActivity(),
                intent,
                Navigator.REQUEST_TITLE,
                owner.getArguments().getString("title")
        );
    }
}
