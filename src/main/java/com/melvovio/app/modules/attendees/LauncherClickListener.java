package com.melvovio.app.modules.attendees;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ModuleLauncher;

/** Opens a launcher's module (the meeting requests, type 95) for the attendee shown: its id as "attendeeid". */
class LauncherClickListener implements View.OnClickListener {
    final AttendeeDetailFragment owner;
    final DbRow launcher;

    LauncherClickListener(AttendeeDetailFragment fragment, DbRow launcher) {
        this.owner = fragment;
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        Intent intent = ModuleLauncher.intentFor(launcher);
        intent.putExtra("attendeeid", owner.attendeeId);
        ModuleLauncher.launch(owner.getActivity(), intent, launcher.get("moduletypeid"), launcher.get("title"));
    }
}
