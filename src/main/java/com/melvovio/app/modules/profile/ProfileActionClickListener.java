/*
 * Click handler for an interest entry in InterestsFragment: it starts a DeleteInterestTask for the
 * bound profile row and passes itself to the task.
 */
package com.melvovio.app.modules.profile;

import android.view.View;

import com.melvovio.app.utils.DbRow;

class ProfileActionClickListener implements View.OnClickListener {

    final InterestsFragment owner;
    final DbRow profile;

    ProfileActionClickListener(InterestsFragment interestsFragment, DbRow profile) {
        this.owner = interestsFragment;
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        new DeleteInterestTask(this).execute(profile);
    }
}
