/*
 * Lists the registrants whose ids arrive as an int array, sorted by full name, and lets the user
 * name the group. The name field's text watcher keeps the save action visible only while the
 * trimmed name is non-blank. On save, a BaseRequest posts the event id, the name, a fresh random
 * channel id and the ids, using the screen's progress dialog. ConversationCreateCallback receives
 * the reply.
 */
package com.melvovio.app.modules.conversation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Names a new group chat of the participants picked before (argument "participants") and creates it
 * on the server ("conversation/add"); the new conversation's id is the screen's result.
 */
public class CreateGroupFragment extends BaseListViewFragment {
    /**
     * The save action's item id; onOptionsItemSelected matches on it.
     */
    private final int saveMenuId = Menu.FIRST;
    /**
     * Null until onCreateOptionsMenu runs, so updateSaveItemVisibility does nothing before the
     * menu exists.
     */
    private MenuItem saveItem;
    private EditText nameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This overrides onCreateView instead of createView, so it must set rootView itself;
        // getListView finds the list through getContentView, which falls back to rootView.
        rootView = inflater.inflate(R.layout.fragment_create_group, container, false);
        nameField = rootView.findViewById(R.id.group_name);
        LocalizedText.setHint(nameField, "inbox_placeholder_group_name");
        nameField.addTextChangedListener(new GroupNameTextWatcher(this));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListLoader.TCListHelperObject helper = new ListLoader.TCListHelperObject("full_name", null, "imageurl");
        // IFNULL turns a missing first or last name into an empty string, so full_name is not null
        // as a whole; the ids are joined into quoted literals, e.g. 3 and 7 give IN ('3','7').
        List rows = ListLoader.load("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM registrant WHERE id IN ('" + TextUtils.join("','", participants()) + "') ORDER BY full_name", helper, false);
        setListAdapter(new Attendee.TCListObjectAdapter(getContext(), rows));
    }

    private List<String> participants() {
        List<String> ids = new ArrayList<>();
        // The ids are ints in the arguments; they are turned into strings for both the query and
        // the request.
        int[] participants = getArgs().getIntArray("participants");
        if (participants != null) {
            for (int id : participants) ids.add(String.valueOf(id));
        }
        return ids;
    }

    final void updateSaveItemVisibility() {
        // The text is trimmed, so a name of only spaces hides the save action.
        if (saveItem != null) saveItem.setVisible(nameField.getText().toString().trim().length() > 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        saveItem = menu.add(0, saveMenuId, 0, LocalizedText.getLocalized("inbox_action_save"));
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The menu can be built after text was already typed, so the visibility is set here too
        // and not only by the text watcher.
        updateSaveItemVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sending needs a context, so a tap while the screen is detached falls through to super.
        if (item.getItemId() == saveMenuId && getContext() != null) {
            BaseRequest request = new BaseRequest(getContext(), "conversation/add");
            request.addParam("eventid", Event.getInstance().getEventId());
            request.addParam("name", nameField.getText().toString().trim());
            // Each tap on save draws a new random channel id.
            request.addParam("pubnubchannelid", UUID.randomUUID().toString());
            // The ids are sent as a bracketed, comma-joined list, e.g. ids 3 and 7 give "[3,7]".
            request.addParam("registrants", "[" + TextUtils.join(",", participants()) + "]");
            request.setProgressDialog(progressDialog);
            request.setCallback(new ConversationCreateCallback(this));
            request.send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
