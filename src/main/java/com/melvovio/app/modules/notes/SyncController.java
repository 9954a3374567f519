package com.melvovio.app.modules.notes;

import android.app.Activity;

/** Shows the notes anew once they are fetched from the server. */
class SyncController implements NotesApi.GetNotesListener
{
    final NotesFragment screen;

    SyncController(NotesFragment screen)
    {
        this.screen = screen;
    }

    @Override
    public void onNotesFetched()
    {
        Activity activity = this.screen.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new RefreshRunnable(this));
        }
    }
}
