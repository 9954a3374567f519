/*
 * Adapts a list of conversation messages to inbox rows for a RecyclerView. The owning screen swaps
 * the list in through setItems, and each bind gives its row a click handler. The handler calls
 * load on the message, redraws the whole list and then routes. A non-empty payload is parsed as an
 * in-app path; if that gives a navigation object, the path's own intent is opened, otherwise the
 * message detail screen is.
 */
package com.melvovio.app.modules.notifications;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.messaging.model.ConversationMessage;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Paths;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

/** The inbox page's list: a row per message; tapping one marks it read and opens it, or the item its link names. */
class FormFragment extends RecyclerView.Adapter<MessageViewHolder> {

    private final Activity activity;
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<ConversationMessage> items = new ArrayList<>();

    FormFragment(Activity activity) {
        this.activity = activity;
    }

    void setItems(List<ConversationMessage> items) {
        // The list is kept by reference and no change notification is sent here, so the caller
        // must notify the adapter after swapping it.
        this.items = items;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_inbox_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final ConversationMessage message = items.get(position);
        // Rows are recycled, so the style left by the message bound before is cleared before
        // binding this one.
        holder.resetStyle();
        holder.bind(message, LocalizedText.getInt("navbarColor"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.load();
                // Redraws every row so the message just loaded shows its new state.
                notifyDataSetChanged();
                String payload = message.getPayload();
                // An empty payload, or one the path parser can't turn into a navigation object,
                // falls through to the detail screen below.
                Navigator.NavigationObject link = StringUtils.isEmpty(payload) ? null : new Paths.PathObject(activity, payload).getNavigation();
                if (link == null) {
                    Intent intent = MessageDetailFragment.createIntent(activity, message);
                    Navigator.open(activity, intent, Navigator.detailScreen, LocalizedText.getLocalized("inbox_title_detail"));
                } else {
                    // The raw payload goes along in the intent so the opened screen can read the
                    // whole path.
                    link.intent.putExtra("path", payload);
                    // a meeting's module fetches the meeting first, then opens it
                    boolean meeting = FeatureFlags.MEETING_REQUESTS.equals(link.intent.getStringExtra("moduletypeid"));
                    Navigator.open(activity, link.intent, meeting ? MeetingsFragment.class.getName() : link.target, link.title);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
