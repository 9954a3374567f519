/*
 * Opens the add-note screen on click, building an intent from the type, type id, event id and
 * display title that it reads from the shared NotesFragment at click time, then passing it to
 * Navigator.open with ADD_NOTE.
 */
package com.melvovio.app.modules.notes;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class AddNoteClickListener implements View.OnClickListener
{
    final NotesFragment fragment;

    AddNoteClickListener(NotesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View paramView)
    {
        // Type and typeId are forwarded only when both are non-null; with type set but typeId
        // null, the fallback below runs instead and sends type "note" with no typeid extra.
        if ((this.fragment.type != null) && (this.fragment.typeId != null))
        {
            Intent localIntent2 = new Intent();
            localIntent2.putExtra("type", this.fragment.type);
            localIntent2.putExtra("typeid", this.fragment.typeId);
            localIntent2.putExtra("eventid", this.fragment.eventId);
            localIntent2.putExtra("displayTitle", this.fragment.displayTitle);
            Navigator.open(this.fragment.getActivity(), localIntent2, Navigator.ADD_NOTE, "");
            return;
        }
        Intent localIntent1 = new Intent();
        localIntent1.putExtra("type", "note");
        localIntent1.putExtra("eventid", this.fragment.eventId);
        localIntent1.putExtra("displayTitle", this.fragment.displayTitle);
        Navigator.open(this.fragment.getActivity(), localIntent1, Navigator.ADD_NOTE, "");
    }
}
