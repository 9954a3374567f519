/*
 * Shows the user's notes as a sectioned list, and lets the user open, add, mail and swipe-select
 * them. Each onResume calls loadNotes, which runs LoadListTask: doInBackground reads the note
 * table into a mixed list of String section headers and Attendee notes, and onPostExecute copies
 * it into listItems and builds a new adapter, or shows the empty view instead. Notes held in
 * selectedNotes are deleted from the database when the fragment pauses, and they are left out of
 * every reload. The type, typeId, eventId and displayTitle arguments are read in onActivityCreated
 * and decide both the query and the extras of a new note.
 */
package com.melvovio.app.modules.notes;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.LabelHelper;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SwipeTouchListener;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.ActionMenuHelper;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotesFragment extends BaseListViewFragment
{
    /**
     * When both type and typeId are non-null, the list shows only that item's notes, and a new
     * note is attached to it.
     */
    String type;
    String typeId;
    /**
     * Latest load; loadNotes cancels it before starting another.
     */
    private LoadListTask loadTask;
    /**
     * Holds String headers and Attendee notes in display order; the adapter is built over this
     * same list, so it is changed in place.
     */
    private List<Object> listItems;
    /**
     * Notes marked for deletion, matched by id; they are removed from storage in onPause.
     */
    private List<Object> selectedNotes;
    private Attendee.TCListObjectAdapter adapter;
    private View rootView;
    SwipeTouchListener touchHandler;

    /**
     * The switch in onOptionsItemSelected dispatches on these ids, so they must stay distinct from
     * each other.
     */
    private final int sendMenuId = 347;
    private final int openMenuId = 325;
    private final int changeEmailMenuId = 234;
    String eventId;
    String displayTitle;

    public NotesFragment()
    {
        listItems = new ArrayList(0);
        selectedNotes = new ArrayList();
    }

    /**
     * An empty stored email opens EmailDialog instead of sending; otherwise the notes are sent,
     * the event is logged with the email, and a confirmation alert is shown.
     */
    final void sendNotes()
    {
        //Use registered user email.
        final String email = UserSession.getEmail(getActivity().getApplicationContext());
        if(email.equals("")) {
            new EmailDialog(getActivity(), new EmailDialogCallback(this), "").show();
        }
        else
        {
            NotesApi.sendNotes(getActivity());
            Analytics.logEventWithEmail("sendnotes", "note", getArguments().getString("launcherid", ""), email);
            AlertDialogs.show(getActivity(), false, "", LocalizedText.getLocalized("note_alert_message_notes_sent"));
        }
    }

    final void loadNotes()
    {
        {
            // Cancelling the running task stops a stale result from reaching onPostExecute,
            // because AsyncTask calls onCancelled rather than onPostExecute for a cancelled task.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadListTask();
            loadTask.execute();
        }
    }

    /** True when no load of the list is running. */
    final boolean canReload()
    {
        return loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    @Override
    public void onPause()
    {
        // Deletion of swiped notes is committed here; removeSelectedNote removes each entry
        // through this iterator.
        for (Iterator i = selectedNotes.iterator(); i.hasNext(); ) {
            removeSelectedNote((Attendee) (i.next()), i);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume picks up notes added or edited on other screens.
        Analytics.logView("launcher", getArguments().getString("launcherid", null));
        loadNotes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Starts a fetch for this user's notes with a SyncController listener, before the
        // arguments below are read.
        NotesApi.fetchNotesWithListener(getActivity(), UserSession.getUserId(getActivity()), new SyncController(this));
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        typeId = bundle.getString("typeid");
        eventId = bundle.getString("eventid");
        displayTitle = bundle.getString("displayTitle");

        ImageView addButton = (ImageView) getView().findViewById(R.id.add_button);
        addButton.setVisibility(View.VISIBLE);

        ShapeDrawable addShape = new ShapeDrawable(new OvalShape());
        addShape.getPaint().setColor(LocalizedText.getInt("navbarColor"));

        // On an opaque white navbar colour the oval background is white, so the icon is replaced
        // by the no_notes drawable tinted with navigationColor.
        if(LocalizedText.getInt("navbarColor") == 0xFFFFFFFF) {
            addButton.setImageDrawable(ViewHelper.getTintedDrawable(getActivity(), R.drawable.no_notes, LocalizedText.getInt("navigationColor")));
        }

        addButton.setBackground(addShape);

        addButton.setContentDescription(LocalizedText.getLocalized("note_action_add_note"));
        addButton.setOnClickListener(new AddNoteClickListener(this));

        Tracker.trackScreen(this, Tracker.buildScreenInfo("35", "list", null));
    }

    void deleteNote(Attendee note)
    {
        // The row is looked up before deleteRows runs; in the reverse order findFirst would no
        // longer find it.
        NotesApi.removeNote(getActivity(), DatabaseHelper.findFirst("note", "id", note.getId()));
        DatabaseHelper.deleteRows("note", "id", note.getId());

        // Clears the note from the pending selection as well, so a later onPause does not try to
        // delete it again.
        Iterator iterator = selectedNotes.iterator();
        while(iterator.hasNext()){
            Attendee selectedNoteAttendee = (Attendee)iterator.next();
            if(selectedNoteAttendee.getId() == note.getId()) {
                iterator.remove();
            }
        }

        // The note is removed from both listItems and the adapter, then the adapter is notified so
        // the row disappears without a reload.
        listItems.remove(note);
        adapter.remove(note);
        adapter.notifyDataSetChanged();

        Analytics.logEvent("deletenotes", "note", getArguments().getString("launcherid", null));
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle)
    {
        super.onViewCreated(paramView, paramBundle);
        ListView localListView = getListView();
        // One SwipeTouchListener handles touches and also supplies the scroll listener, so swipe
        // and scroll share its state.
        touchHandler = new SwipeTouchListener(localListView, new NoteDismissCallback(this));
        localListView.setOnTouchListener(touchHandler);
        localListView.setOnScrollListener(touchHandler.createScrollListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case changeEmailMenuId:
                DeviceIds.promptForEmail(this, "general_alert_label_need_email_notes");
                break;
            case openMenuId:
                //Open new note screen.
                if ((this.type != null) && (this.typeId != null))
                {
                    Intent localIntent2 = new Intent();
                    localIntent2.putExtra("type", this.type);
                    localIntent2.putExtra("typeid", this.typeId);
                    localIntent2.putExtra("eventid", this.eventId);
                    localIntent2.putExtra("displayTitle", this.displayTitle);
                    Navigator.open(this.getActivity(), localIntent2, Navigator.ADD_NOTE, this.displayTitle);
                }
                else
                {
                    Intent localIntent1 = new Intent();
                    localIntent1.putExtra("type", "note");
                    localIntent1.putExtra("eventid", this.eventId);
                    localIntent1.putExtra("displayTitle", this.displayTitle);
                    Navigator.open(this.getActivity(), localIntent1, Navigator.ADD_NOTE, this.displayTitle);
                }
                break;
            case sendMenuId:
                //Send mail notes
                sendNotes();
                break;
        }

        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
    {
        //Mail menu item
        MenuItem localMenuItem = paramMenu.add(0, sendMenuId, 0, LocalizedText.getLocalized("note_action_mail"));
        // The value 1 is SHOW_AS_ACTION_IF_ROOM.
        localMenuItem.setShowAsAction(1);
        localMenuItem.setIcon(ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_email, LocalizedText.getInt("navigationColor")));

        //Check if this screen is opened from menu.
        String type = getArguments().getString("type");

        // A missing type argument marks the screen as opened from the menu, so the shared action
        // menu items are added.
        if(type == null) {
            new ActionMenuHelper(this).createMenu(paramMenu, paramMenuInflater);
        }

        //Change email menu item
        paramMenu.add(0, changeEmailMenuId, 0, LocalizedText.getLocalized("note_action_change_email"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    }

    @Override
    public void onListItemClick(final ListView paramListView, View paramView, int paramInt, long paramLong)
    {
        Object localObject = paramListView.getItemAtPosition(paramInt);
        // Header rows are Strings, so only exact Attendee items react to a tap.
        if (localObject.getClass() != Attendee.class)
            return;
        final Attendee note = (Attendee)localObject;
        Attendee selectedNote = new Attendee();
        boolean contains = false;

        // Matches by id. A tap on a selected note unselects it and resets the swipe handler
        // instead of opening it.
        for(Attendee att : (List<Attendee>)(List)selectedNotes) {
            if(att.getId() == note.getId()) {
                contains = true;
                selectedNote = att;
            }
        }

        if(contains)
        {
            selectedNotes.remove(selectedNote);
            touchHandler.reset();
        }
        else
        {
            //Open note detail
            Intent localIntent = new Intent();
            // The detail screen gets only the note id and uses the title as its heading.
            localIntent.putExtra("id", note.getId());
            Navigator.open(getActivity(), localIntent, Navigator.NOTE_DETAIL, note.getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater ly, ViewGroup vg, Bundle b)
    {
        // The inflated view is kept across view recreation; it is detached from its old parent
        // first, because a view can have only one parent.
        if (rootView == null) {
            rootView = ly.inflate(R.layout.listview_notes, vg, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Deletes the note from the server and then from the database, in the same order as
     * deleteNote, and drops it from selectedNotes through the caller's iterator.
     */
    private void removeSelectedNote(Attendee selectedNote, Iterator iterator){
        NotesApi.removeNote(getActivity(), DatabaseHelper.findFirst("note", "id", selectedNote.getId()));
        DatabaseHelper.deleteRows("note", "id", selectedNote.getId());

        iterator.remove();

        for(Object obj : selectedNotes){
            if(((Attendee)obj).getId() == selectedNote.getId()){
                selectedNotes.remove(obj);
            }
        }

        Analytics.logEvent("deletenotes", "note", getArguments().getString("launcherid", null));
    }

    private class LoadListTask extends AsyncTask<Void, Void, ArrayList<Object>>
    {
        private LoadListTask()
        {

        }

        /**
         * Walks the group tree depth-first through parentid. For group A with child B, A's notes
         * are gathered first, then B's, all into the same result list.
         */
        private List<DbRow> collectSubgroupItems(String groupId, List<DbRow> result) {
            result = collectGroupItems(groupId, result);
            for (DbRow row : DatabaseHelper.rawQueryList(String.format("SELECT id FROM groups WHERE parentid == '%1$s'", groupId))) {
                result = collectSubgroupItems(row.get("id"), result);
            }
            return result;
        }

        private List<DbRow> collectGroupItems(String groupId, List<DbRow> result) {
            // Collects notes attached to catalog items in one group; rows already present in
            // result are skipped.
            for (DbRow row : DatabaseHelper.rawQueryList(String.format("SELECT note.* FROM note INNER JOIN groupitems ON groupitems.itemid == catalog.id INNER JOIN catalog ON note.typeid == catalog.id WHERE groupitems.itemtable == 'catalog' AND note.type == 'catalog' AND groupitems.groupid == '%1$s'", groupId))) {
                if (!result.contains(row)) {
                    result.add(row);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> item) {
            super.onPostExecute(item);

            // The fragment may have been detached while the task ran, and getListView and rootView
            // need an attached view.
            if(!isAdded())
                return;

            // A non-empty result replaces listItems in place, and a fresh adapter is built over it
            // each time.
            if (item != null && !item.isEmpty()) {
                getListView().setVisibility(View.VISIBLE);
                listItems.clear();
                listItems.addAll(item);
                rootView.findViewById(R.id.no_notes).setVisibility(View.GONE);
                getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                adapter = new Attendee.TCListObjectAdapter(getActivity(), listItems, 0);
                setListAdapter(adapter);
            }
            else {
                // A null or empty result hides the list and shows the no_notes view with the
                // localized empty label.
                getListView().setVisibility(View.GONE);
                LabelHelper.setLabel(getView(), R.id.noitems, "note_label_no_items");
                rootView.findViewById(R.id.no_notes).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {
            // Filled in display order: each header String is added once, before the first note of
            // its group. This works because the query sorts by type.
            ArrayList<Object> groups = new ArrayList<Object>();

            List<DbRow> rows;
            // Filtered branch: only this item's notes in the event. The where text ends with
            // eventid, the column matched against eventId, and "id+0 DESC" sorts ids numerically
            // in descending order.
            if ((type != null) && (!type.equals("eventid"))) {
                rows = DatabaseHelper.queryWhereEqualsOrdered("note", "typeid ='" + typeId + "' AND type ='" + type + "' AND eventid", eventId, "id+0 DESC");
                for (DbRow row : rows) {
                    Attendee attendee = new Attendee(row.get("id"), row.get("title"), row.get("displaytitle"), null, false);
                    groups.add(attendee);
                }
            } else {
                //Selects notes ordered by type.
                rows = DatabaseHelper.queryWhereEqualsOrdered("note", "(type != 'catalog' OR type IS NULL) AND eventid", eventId, "type, id+0 DESC");

                AppConfig2.Dev.log("Note", "Note Count : "+rows.size());

                for (DbRow row : rows) {

                    String groupName = "";
                    // Notes with a module type get that module's title as header, and their
                    // section stays "".
                    if ((row.has("moduletypeid")) && (!"0".equals(row.get("moduletypeid")))) {

                        String moduleName = FeatureFlags.getModuleTitle(row.get("moduletypeid"), eventId);
                        if (!groups.contains(moduleName)) {
                            groups.add(moduleName);
                        }
                    } else if (row.has("type")) {
                        String table = row.get("type");
                        // Notes of type "note" take the header of module "35"; other types take
                        // their type title.
                        groupName = "note".equals(table)
                                ? FeatureFlags.getModuleTitle("35", eventId)
                                : FeatureFlags.getTypeTitle(table, eventId);

                        if (!groups.contains(groupName)) {
                            groups.add(groupName);
                        }

                        // The note type "registrants" is looked up in the singular "registrant"
                        // table.
                        if ("registrants".equals(table)) {
                            table = "registrant";
                        }
                        DbRow source = DatabaseHelper.findFirst(table, "id", row.get("typeid"));
                        // After the header is added, groupName becomes the linked record's label:
                        // the full name for speakers, otherwise its name, then its title, then "".
                        if ("speakers".equalsIgnoreCase(table))
                            groupName = StringUtils.fullName(source.get("firstname"), source.get("name"));
                        else {
                            groupName = source.getOrDefault("name", source.getOrDefault("title", ""));
                        }
                    } else {


                        // Notes with no type go under the module "35" header, with the localized
                        // note label as their section.
                        groupName = FeatureFlags.getModuleTitle("35", eventId);

                        if (!groups.contains(groupName)) {
                            groups.add(groupName);
                        }
                        groupName = "";
                        // The label is read only while an activity is attached, since this runs
                        // off the main thread.
                        if(getActivity() != null)
                            groupName = LocalizedText.getLocalized("note_label_note");

                    }

                    // The section equals the group label, so the adapter can group rows by it.
                    Attendee note = new Attendee(row.get("id"), row.get("title"), groupName, row.get("displaytitle"), false);
                    note.setSection(groupName);
                    groups.add(note);
                }
                // For each launcher whose moduletypeid is "15", notes in its whole group tree are
                // added under its title. The title is added only when that tree has notes.
                for (DbRow launchers : DatabaseHelper.findAll("launchers", "moduletypeid", "15")) {
                    List<DbRow> items = collectSubgroupItems(launchers.get("groupid"), new ArrayList());
                    if (items.size() > 0) {
                        if (!groups.contains(launchers.get("title"))) {
                            groups.add(launchers.get("title"));
                        }
                    }
                    for (DbRow dbRow : items) {
                        // Each catalog note is sectioned by its catalog item's name, then its
                        // title, then "".
                        DbRow source = DatabaseHelper.findFirst("catalog", "id", dbRow.get("typeid"));
                        String title = source.getOrDefault("name", source.getOrDefault("title", ""));
                        Attendee note = new Attendee(dbRow.get("id"), dbRow.get("title"), title, null, false);
                        note.setSection(title);

                        groups.add(note);
                    }
                }
            }
            // Pending deletions are removed from the result so they do not reappear before onPause
            // deletes them.
            if(selectedNotes.size() != 0){
                groups.removeAll(selectedNotes);
            }
            return groups;
        }
    }
}
