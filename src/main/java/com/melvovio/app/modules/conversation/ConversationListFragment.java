package com.melvovio.app.modules.conversation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.LeadTracker;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends BaseListViewFragment {

    private List<DbRow> conversations;
    private boolean fromNotification;
    private List<Object> items;

    private BroadcastReceiver loadStartedReceiver = new ViewShowReceiver(this);
    private BroadcastReceiver messageReceivedReceiver = new NewMessagesReceiver(this);
    private BroadcastReceiver loadCompletedReceiver = new ChannelsRefreshReceiver(this);
    private BroadcastReceiver loadErrorReceiver = new ConversationListErrorReceiver(this);

    final View findLoadingBar() {
        return rootView.findViewById(R.id.loading_bar);
    }

    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void openNewChat() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            Navigator.open(activity, intent, Navigator.NEW_CHAT, LocalizedText.getLocalized("inbox_title_new_chat"));
        }
    }

    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loadStartedReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loadCompletedReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(loadErrorReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(messageReceivedReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();

        if (activity != null) {
            if (UserSession.isLoggedIn()) {
                Context context = activity.getApplicationContext();

                if (context != null) {
                    loadConversations();

                    PubNubChatManager.registerReceiver(context, "TC.PUBNUB.loading_channels_started", loadStartedReceiver);
                    PubNubChatManager.registerReceiver(context, "TC.PUBNUB.loading_channels_completed", loadCompletedReceiver);
                    PubNubChatManager.registerReceiver(context, "TC.PUBNUB.loading_channels_error", loadErrorReceiver);
                    PubNubChatManager.registerReceiver(context, "TC.PUBNUB.message_received", messageReceivedReceiver);
                    if (activity instanceof TCActivity) {
                        PubNubChatManager.connect((TCActivity) activity);
                    }
                }
            } else {
                if (LeadTracker.isActive()) {
                    Toast.makeText(getContext(), LocalizedText.getLocalized("login_alert_message_no_access_to_module"), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    setResult(246, intent);
                    Navigator.openLogin(this);
                }
            }
        }
    }

    final void loadConversations() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            DbRow messagingSettings = DatabaseHelper.findFirst("messagingsettings", "eventid", Event.getInstance().getId());

            String sql = "SELECT conversation.* FROM conversation " +
                    "LEFT JOIN conversationmessage ON conversationmessage.isdeleted = '0' AND conversationmessage.conversationid = conversation.id " +
                    "LEFT JOIN conversationparticipant ON conversationparticipant.conversationid = conversation.id " +
                    "LEFT JOIN registrant ON registrant.id = conversationparticipant.registrantid AND registrant.eventid = " + sqlLiteral(Event.getInstance().getId()) + " " +
                    "LEFT JOIN messagingsettings ON messagingsettings.eventid = " + sqlLiteral(Event.getInstance().getId()) + " AND messagingsettings.conversationid != conversation.id " +
                    "WHERE conversation.id != " + sqlLiteral(messagingSettings.get("conversationid")) + " " +
                    "AND conversation.eventid = " + sqlLiteral(Event.getInstance().getId()) + " " +
                    "AND ((conversation.public != '1') OR (conversation.public = '1' AND NULLIF(conversation.lastmessage, '') IS NOT NULL)) " +
                    "AND ((registrant.id = " + sqlLiteral(UserSession.getRegistrantId(activity)) + " AND conversationparticipant.status = 'joined') OR conversation.public = '1') " +
                    "GROUP BY conversation.id " +
                    "ORDER BY conversation.public DESC, conversationmessage.timestamp DESC";

            conversations = DatabaseHelper.query(sql);

            if (getView() == null) return;

            if ((conversations != null) && (!conversations.isEmpty())) {
                getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.no_content).setVisibility(View.GONE);

                items = new ArrayList<>();
                DbRow user = UserSession.getRegistrant(activity);
                String userName = user.getOrDefault("firstname", "") + " " + user.getOrDefault("name", "");

                for (DbRow conv : conversations) {
                    String id = conv.get("id");
                    String title = conv.get("name");
                    String subTitle = conv.get("lastmessageauthor");
                    String text = conv.get("lastmessage");
                    String date = conv.get("lastmessagedate");
                    String logoUrl = conv.getOrDefault("imageurl", "");

                    if (title == null && conv.has("one_on_one_registrant_id")) {
                        DbRow participant = DatabaseHelper.findFirst("registrant", "id", conv.getOrDefault("one_on_one_registrant_id", ""));
                        title = participant.getOrDefault("firstname", "") + " " + participant.getOrDefault("name", "");
                        logoUrl = logoUrl.equals("") ? participant.getOrDefault("imageurl", "") : logoUrl;
                    }

                    if (conv.getOrDefault("fromorganizer", "0").equals("1")) {
                        subTitle = subTitle == null ? conv.get("lastmessage") : subTitle;
                        text = "&nbsp;" + LocalizedText.getLocalized("messaging_label_organizer_info_text");
                    }

                    if (title != null && subTitle != null) {
                        if (title.equals(subTitle) || subTitle.equals(userName)) {
                            subTitle = null;
                        }
                    }

                    if (date != null) {
                        try {
                            // the stored date is in seconds
                            double timestamp = Double.valueOf(date) * 1000;
                            long longtimestamp = (long) timestamp;
                            if (longtimestamp != 0)
                                date = DateFormatter2.formatDate(longtimestamp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Attendee o = new Attendee(id, title, subTitle, text, date, logoUrl);

                    String unread = conv.getOrDefault("unreadcount", "0");

                    if (conv.getOrDefault("muted", "0").equals("1"))
                        o.addBadge(new BadgeView(getContext(), "\ud83d\udd07", Color.WHITE, 0));

                    if (!unread.equals("0"))
                        o.addBadge(new BadgeView(getContext(), unread, LocalizedText.getInt("navigationColor"), LocalizedText.getInt("navbarColor")));

                    items.add(o);
                }

                Attendee.TCListObjectAdapter a = new MessagingAdapter(activity, items, conversations);
                a.setCellLayout(R.layout.cell_tcobject_with_right_text);

                setListAdapter(a);

            } else {
                getView().findViewById(android.R.id.list).setVisibility(View.GONE);
                getView().findViewById(R.id.no_content).setVisibility(View.VISIBLE);

                ImageView imageView = getView().findViewById(R.id.no_content_img);
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_messages, null));

                TextView textView = getView().findViewById(R.id.no_content_text);
                textView.setText(LocalizedText.getLocalized("messaging_label_empty_inbox_text"));
            }
        }
    }

    @Override
    public boolean reloadConversations() {
        if (fromNotification) {
            if ((conversations != null) && (!conversations.isEmpty())) {
                getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.no_content).setVisibility(View.GONE);

                items = new ArrayList<>();
                DbRow user = UserSession.getRegistrant(getContext());
                String userName = user.getOrDefault("firstname", "") + " " + user.getOrDefault("name", "");

                for (DbRow conv : conversations) {
                    String id = conv.get("id");
                    String title = conv.get("name");
                    String subTitle = conv.get("lastmessageauthor");
                    String text = conv.get("lastmessage");
                    String date = conv.get("lastmessagedate");
                    String logoUrl = conv.getOrDefault("imageurl", "");

                    if (title == null && conv.has("one_on_one_registrant_id")) {
                        DbRow participant = DatabaseHelper.findFirst("registrant", "id", conv.getOrDefault("one_on_one_registrant_id", ""));
                        title = participant.getOrDefault("firstname", "") + " " + participant.getOrDefault("name", "");
                        logoUrl = logoUrl.equals("") ? participant.getOrDefault("imageurl", "") : logoUrl;
                    }

                    if (conv.getOrDefault("fromorganizer", "0").equals("1")) {
                        subTitle = subTitle == null ? conv.get("lastmessage") : subTitle;
                        text = "&nbsp;" + LocalizedText.getLocalized("messaging_label_organizer_info_text");
                    }

                    if (title != null && subTitle != null) {
                        if (title.equals(subTitle) || subTitle.equals(userName)) {
                            subTitle = null;
                        }
                    }

                    if (date != null) {
                        try {
                            // the stored date is in seconds
                            double timestamp = Double.valueOf(date) * 1000;
                            long longtimestamp = (long) timestamp;
                            if (longtimestamp != 0)
                                date = DateFormatter2.formatDate(longtimestamp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Attendee o = new Attendee(id, title, subTitle, text, date, logoUrl);

                    String unread = conv.getOrDefault("unreadcount", "0");

                    if (conv.getOrDefault("muted", "0").equals("1"))
                        o.addBadge(new BadgeView(getContext(), "\ud83d\udd07", Color.WHITE, 0));

                    if (!unread.equals("0"))
                        o.addBadge(new BadgeView(getContext(), unread, LocalizedText.getInt("navigationColor"), LocalizedText.getInt("navbarColor")));

                    items.add(o);
                }

                Attendee.TCListObjectAdapter a = new MessagingAdapter(getContext(), items, conversations);
                a.setCellLayout(R.layout.cell_tcobject_with_right_text);

                setListAdapter(a);

            } else {
                getView().findViewById(android.R.id.list).setVisibility(View.GONE);
                getView().findViewById(R.id.no_content).setVisibility(View.VISIBLE);

                ImageView imageView = getView().findViewById(R.id.no_content_img);
                imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_messages, null));

                TextView textView = getView().findViewById(R.id.no_content_text);
                textView.setText(LocalizedText.getLocalized("messaging_label_empty_inbox_text"));
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) openNewChat();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.track(this, Analytics.createEvent("70", "list", null));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (UserSession.canStartChat(getContext())) {
            MenuItem item = menu.add(0, 1, 0, LocalizedText.getLocalized("inbox_title_new_chat"));
            item.setIcon(R.drawable.new_post);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView parent, View view, int pos, long id) {
        super.onListItemClick(parent, view, pos, id);
        Object o = parent.getItemAtPosition(pos);
        FragmentActivity activity = getActivity();

        if ((activity != null) && (o.getClass() == Attendee.class)) {
            Attendee a = (Attendee) o;
            Intent intent = new Intent();
            intent.putExtra("id", a.getId());
            Navigator.open(activity, intent, Navigator.CONVERSATION, a.getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else {
            viewRestored = true;

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        fromNotification = getArguments().getBoolean("fromNotification", false);

        // opened from a notification: go straight to the conversation
        if (fromNotification) {
            Boolean isChatEnabled = true;
            DbRow messagingSettings = DatabaseHelper.findFirst("messagingsettings", "eventid", Event.getInstance().getId());

            if (messagingSettings != null)
                if (messagingSettings.has("enablechat") && messagingSettings.get("enablechat").equalsIgnoreCase("0"))
                    isChatEnabled = false;

            FragmentActivity activity = getActivity();
            Intent intent = new Intent();


            intent.putExtra("id", getArguments().getString("conversationId"));
            intent.putExtra("fromNotification", fromNotification);
            Navigator.open(activity, intent, Navigator.CONVERSATION, "New message");

            if (!isChatEnabled) getActivity().finish();
        }

        return rootView;
    }

    class MessagingAdapter extends Attendee.TCListObjectAdapter {

        List<DbRow> conversations;

        public MessagingAdapter(Context context, List items, List<DbRow> conversations) {
            super(context, items);
            this.conversations = conversations;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            View view = super.getView(pos, v, parent);

            if (pos < conversations.size()) {
                DbRow conversation = conversations.get(pos);

                if (conversation.getOrDefault("public", "0").equals("1"))
                    view.setBackgroundColor(Color.parseColor("#e9e9e9"));

                if (conversation.getOrDefault("fromorganizer", "0").equals("1")) {
                    TextView sub2 = view.findViewById(R.id.sub2);

                    sub2.getViewTreeObserver().addOnGlobalLayoutListener(new InfoIconLayoutListener(this, sub2));
                }

                if (conversation.getOrDefault("imageurl", "").equals("") && !conversation.has("one_on_one_registrant_id")) {
                    View initialsIcon = view.findViewById(R.id.initial);
                    initialsIcon.setVisibility(View.GONE);

                    ImageView icon = view.findViewById(R.id.icon);

                    if (icon != null) {
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.icon_group);
                    }
                }

                if (conversation.getOrDefault("unreadcount", "0").equals("0"))
                    view.setContentDescription(((TextView) view.findViewById(R.id.text)).getText());
                else
                    view.setContentDescription(((TextView) view.findViewById(R.id.text)).getText() + "," + conversation.get("unreadcount") + " " + LocalizedText.getLocalized("messaging_label_unread"));
            }

            return view;
        }
    }

}
