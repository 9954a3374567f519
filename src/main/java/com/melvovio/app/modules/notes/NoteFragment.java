/*
 * Edits one row of the local note table: with an id argument the fields are filled from that row,
 * and without one a save inserts a new row. The save action in the options menu writes the title
 * and text. It then reads the stored row back, passes it with the session user id to
 * NotesApi.addNote and finishes the activity, so every save also closes the screen.
 */
package com.melvovio.app.modules.notes;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.UUID;

/**
 * A note: a new one (Navigator.ADD_NOTE, on the item of "type"/"typeid" when given) or the note of
 * "id" (Navigator.NOTE_DETAIL). Saving stores it and sends it to the server.
 */
public class NoteFragment extends BaseFragment
{
    /**
     * Item id of the save action, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int saveMenuId = 441;
    private EditText titleField;
    private EditText textField;
    /**
     * Null for a new note until its first save; the insert then stores the new id here, so a later
     * save updates instead of inserting again.
     */
    private String noteId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and no save action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_note, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        titleField = (EditText) view.findViewById(R.id.note_title);
        textField = (EditText) view.findViewById(R.id.note_text);
        LocalizedText.setHint(titleField, "note_label_title");
        LocalizedText.setHint(textField, "note_label_my_note");
        noteId = getArgs().getString("id");
        // Loads only on a fresh start: after recreation the EditTexts restore the user's unsaved
        // text themselves, and reloading would overwrite it.
        if (noteId != null && savedInstanceState == null) {
            // The given id must match a row in the note table.
            DbRow note = DatabaseHelper.findFirst("note", "id", noteId);
            titleField.setText(note.get("title"));
            textField.setText(note.get("text"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.add(0, saveMenuId, 0, LocalizedText.getLocalized("note_action_save"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == saveMenuId) {
            saveNote();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveNote()
    {
        ContentValues values = new ContentValues();
        values.put("title", titleField.getText().toString());
        values.put("text", textField.getText().toString());
        if (noteId == null) {
            Bundle args = getArgs();
            // A new id is the largest numeric id plus one. "id +0" makes SQLite sort numerically,
            // so ids 9 and 10 put 10 first and give 11, whereas text order would put 9 first and
            // give 10. An empty table starts at 1.
            noteId = DatabaseHelper.countRows("note") == 0 ? "1"
                    : String.valueOf(Integer.valueOf(DatabaseHelper.findRowOrdered("note", "id +0 DESC").getValue("id")) + 1);
            values.put("id", noteId);
            // Each new note gets a random UUID as its guid.
            values.put("guid", UUID.randomUUID().toString());
            // type falls back to "note" when the argument is absent; typeid, eventid and
            // displayTitle are stored as given, possibly null.
            values.put("type", args.getString("type", "note"));
            values.put("typeid", args.getString("typeid"));
            values.put("eventid", args.getString("eventid"));
            values.put("displaytitle", args.getString("displayTitle"));
            values.put("moduletypeid", "0");
            DatabaseHelper.insertRow("note", values);
        } else {
            // An existing note has only its title and text changed; its other columns keep their
            // values.
            DatabaseHelper.updateWhereArgs("note", values, "id = ?", new String[] { noteId });
        }
        // The row is read back after the insert or update, so the server receives every stored
        // column, not only the edited ones.
        NotesApi.addNote(getActivity(), UserSession.getUserId(getActivity()), DatabaseHelper.findFirst("note", "id", noteId));
        getActivity().finish();
    }
}
