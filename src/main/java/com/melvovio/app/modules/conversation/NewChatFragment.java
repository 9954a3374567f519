/*
 * Lets the user pick a contact at the current event to start a chat with. On view creation it
 * lists up to 15 suggested contacts, then reloads that list for an empty search or runs a
 * SearchTask for any other query. Tapping an Attendee row opens a one-on-one chat, and the group
 * chat control hands off to NewGroupChatClickListener. A result for request code 1 that carries a
 * conversation id opens that conversation. rootView is inflated once and reused when the view is
 * recreated, so both loaders and the placeholder helpers work on the same view tree.
 */
package com.melvovio.app.modules.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextHelper;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.search.SearchTask;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.ActionMenuHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Separator;

import java.util.ArrayList;
import java.util.List;

public class NewChatFragment extends BaseListViewFragment implements ActionMenuHelper.TextChangedListener {

    /**
     * Created anew on every onCreateOptionsMenu call, with this fragment as its listener, so
     * search input reaches onTextChanged and onQueryTextSubmit.
     */
    private ActionMenuHelper searchHelper;

    private List<Integer> selectedIds = new ArrayList<>();


    /**
     * Lists every registrant of the current event in tmp_registrant who has a first or last name,
     * is visible in chat and not deleted, except the signed-in user, sorted by full name; a null
     * context returns before any view changes.
     */
    void loadRegistrants(Context context) {

        if (context == null) {
            return;
        }

        // The separator is shown before querying; if no rows come back, showEmptySearch hides it
        // again.
        showResults();

        ((Separator) rootView.findViewById(R.id.suggestedContactsSeparator)).setText(LocalizedText.getLocalized("inbox_label_suggested_contacts"));

        String eventId = Event.getInstance().getId();

        // "full_name" is the alias built in the SELECT below, so the two must stay in step.
        ListLoader.TCListHelperObject helperObject = new ListLoader.TCListHelperObject("full_name", null, "imageurl");
        // IFNULL turns a missing name part into an empty string so the concatenation is never
        // NULL; firstname NULL with name "X" gives " X".
        List rows = ListLoader.load("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM tmp_registrant as registrant WHERE (registrant.firstname != '' OR registrant.name != '') AND id != '" + UserSession.getInstance(context).getString("id", "") + "' AND eventid = '" + eventId + "' AND visibleinchat = 1 AND isdeleted = 0 ORDER BY full_name", helperObject, false);

        // With no rows the existing adapter is left as it is, an alert is shown and the
        // placeholder covers the list.
        if (rows.size() == 0) {
            AlertDialogs.show(getActivity(), false, "", LocalizedText.getLocalized("inbox_error_no_results"));
            showEmptySearch();
            return;
        }

        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(context, rows);
        adapter.setCellLayout(R.layout.cell_tcobject_compact);
        setListAdapter(adapter);
    }

    /**
     * Suggests registrants who have joined any conversation of the current event, excluding the
     * signed-in user; GROUP BY keeps one row per registrant even when they share several
     * conversations, and LIMIT caps the list at 15.
     */
    private void loadConversationContacts(Context context) {
        if (context == null) {
            return;
        }

        showResults();
        ((Separator) rootView.findViewById(R.id.suggestedContactsSeparator)).setText(LocalizedText.getLocalized("inbox_label_suggested_contacts"));

        String eventId = Event.getInstance().getId();

        ListLoader.TCListHelperObject helperObject = new ListLoader.TCListHelperObject("full_name", null, "imageurl");
        List rows = ListLoader.load("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM registrant JOIN conversationparticipant ON conversationparticipant.registrantid = registrant.id JOIN conversation ON conversationparticipant.conversationid = conversation.id WHERE conversationparticipant.status = 'joined' AND conversation.eventid = '" + eventId + "' AND registrant.id != '" + UserSession.getInstance(context).getString("id", "") + "' GROUP BY registrant.id ORDER BY registrant.name, registrant.firstname LIMIT 15", helperObject, false);

        // Unlike loadRegistrants, no alert here: this is the default list shown on opening and on
        // an empty search.
        if (rows.size() == 0) {

            showEmptySearch();
            return;
        }

        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(context, rows);
        adapter.setCellLayout(R.layout.cell_tcobject_compact);
        setListAdapter(adapter);
    }

    private void showResults() {
        rootView.findViewById(R.id.no_content).setVisibility(View.GONE);
        rootView.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.VISIBLE);
    }

    private void showEmptySearch() {
        rootView.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.GONE);
        TextHelper.setLocalizedText(rootView, R.id.no_content_text, "inbox_label_start_typing");
        ((ImageView)rootView.findViewById(R.id.no_content_img)).setImageResource(R.drawable.placeholder_search_contacts);
        rootView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.track(this, Analytics.buildEvent("70", "detail", null));

        Context c = getContext();

        // Loading contacts and tinting the icon need a context; the text and color calls below
        // only need the passed view.
        if (c != null) {

            loadConversationContacts(c);

            // On a white navbar the navigation color is used instead, since tinting with
            // navbarColor would make the icon white on white.
            if (LocalizedText.getInt("navbarColor") == Color.WHITE) {
                ViewHelper.tintDrawable(c, R.drawable.icon_group_chat, LocalizedText.getInt("navigationColor"));
            } else {
                ViewHelper.tintDrawable(c, R.drawable.icon_group_chat, LocalizedText.getInt("navbarColor"));
            }
        }

        TextHelper.setLocalizedText(view, R.id.group_chat_control_text, "inbox_action_new_groupchat");

        if (LocalizedText.getInt("navbarColor") == Color.WHITE) {
            ViewHelper.setTextColor(R.id.group_chat_control_text, LocalizedText.getInt("navigationColor"), view);
        } else {
            ViewHelper.setTextColor(R.id.group_chat_control_text, LocalizedText.getInt("navbarColor"), view);
        }

        view.findViewById(R.id.group_chat_control).setOnClickListener(new NewGroupChatClickListener(this));
    }


    @Override
    public void onQueryTextSubmit(String query) {
        // An empty submit restores the suggested contacts; any other query goes to SearchTask,
        // reporting through a ProgressListener that holds this fragment.
        if (query.equals("")) {
            loadConversationContacts(getContext());
        } else {
            new SearchTask(new ProgressListener(this), getActivity()).execute(query);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On reuse the kept view must be detached from its old parent first, because Android
        // throws when a view that already has a parent is added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_new_chat, container, false);
        } else {
            viewReused = true;
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        searchHelper = new ActionMenuHelper(getContext(), this);
        searchHelper.inflateMenu(menu, inflater);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onTextChanged(CharSequence s, int count) {
        // Only clearing the text reacts here, by showing the placeholder; non-empty text waits for
        // onQueryTextSubmit.
        if (s.toString().equals("")) {
            showEmptySearch();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.hasExtra("conversationid")) {

            String id = data.getStringExtra("conversationid");

            FragmentActivity activity = getActivity();

            if (activity != null) {
                Intent in = new Intent();
                in.putExtra("id", id);

                // The origin is set before opening so the conversation screen is tied to this
                // fragment; the title comes from the stored conversation row.
                Navigator.setOrigin(this);
                DbRow conversation = DatabaseHelper.findFirst("conversation", "id", id);
                Navigator.open(activity, in, Navigator.CONVERSATION, StringUtils.getTitle(conversation));
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object obj = l.getItemAtPosition(position);
        if (obj instanceof Attendee) {
            // The attendee's id is passed as the conversation name for the one-on-one chat.
            String conversationName = ((Attendee) obj).getId();
            PubNubChatManager.openOneOnOneChat(getActivity(), conversationName, progressDialog, this);
        }
    }


}
