/*
 * Click listener that reloads the fragment's notes, checking canReload on each click so that
 * loadNotes runs only when the fragment allows it.
 */
package com.melvovio.app.modules.notes;

import android.view.View;

class ReloadOnClickListener implements View.OnClickListener
{
    final NotesFragment fragment;

    ReloadOnClickListener(NotesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View paramView)
    {
        if (this.fragment.canReload()) {
            this.fragment.loadNotes();
        }
    }
}
