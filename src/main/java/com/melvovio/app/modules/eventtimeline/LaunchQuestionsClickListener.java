/*
 * On a click, builds the launch intent for the given launcher row, adds the fragment's session id
 * as "sessionid", and starts the module with the row's module type and title.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ModuleLauncher;

/** Opens the event's questions module (type 61) for this session. */
class LaunchQuestionsClickListener implements View.OnClickListener {

    private final SessionDetailFragment fragment;
    private final DbRow launcherRow;

    LaunchQuestionsClickListener(SessionDetailFragment fragment, DbRow launcherRow) {
        this.fragment = fragment;
        this.launcherRow = launcherRow;
    }

    @Override
    public void onClick(View v) {
        Intent intent = ModuleLauncher.intentFor(launcherRow);
        // The session id is read when the click happens, so the fragment's current value is the
        // one sent.
        intent.putExtra("sessionid", fragment.sessionId);
        ModuleLauncher.launch(fragment.getActivity(), intent, launcherRow.getValue("moduletypeid"), launcherRow.getValue("title"));
    }
}
