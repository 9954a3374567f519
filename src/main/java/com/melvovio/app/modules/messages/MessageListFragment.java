/*
 * Shows the current user's messages as a list. loadMessages runs the SQL text given to
 * newInstance, binding the user id, event id and app id in that order. Each row becomes an
 * Attendee with id "messages:<rowId>" and a title, detail and time, and the inner adapter draws
 * those rows. onResume reloads the list every time the fragment is shown again, and itemLayout
 * keeps the chosen row layout across reloads because each load builds a new adapter. A click marks
 * the row read in the database, opens a detail screen and sends a launcher update broadcast.
 */
package com.melvovio.app.modules.messages;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags2;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MessageListFragment extends ListFragment {

    /**
     * -1 means no layout was chosen, so the adapter keeps its default; any other value is applied
     * to every adapter that loadMessages builds.
     */
    private int itemLayout = -1;
    private View rootView;
    private TCListObjectAdapter adapter;
    /**
     * Must hold exactly three positional parameters, filled in the order user id, event id, app
     * id.
     */
    private String query;
    ArrayList<String> items;

    public static MessageListFragment newInstance(String query){
        MessageListFragment f = new MessageListFragment();
        f.query = query;
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume lets read state changed on the detail screen and newly arrived
        // messages show up.
        loadMessages();
    }

    /**
     * Needs an adapter built by an earlier loadMessages call, because it calls adapter.setLayout
     * directly.
     */
    public void setItemLayout(int layout){
        adapter.setLayout(layout);
        setListAdapter(adapter);
        itemLayout = layout;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void loadMessages() {
        // Stops without loading when the fragment is detached, since the date format, strings and
        // adapter context all come from the activity.
        if (getActivity() == null) {
            return;
        }
        items = new ArrayList<>();
        // Timestamps are stored as GMT text in the form year-month-day hour:minute:second, so they
        // are parsed in GMT and shown in local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss",
                Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String dateFormat = DeviceIds.getDateFormat(getActivity(), Event.getInstance().getId());
        String userId = UserSession.getUserId(getActivity());
        // Uses "-1" so the first bind argument is never null when there is no session.
        if (userId == null) {
            userId = "-1";
        }

        String cellTitle;
        String cellDetail;
        String cellTime;

        ArrayList<Attendee> list = new ArrayList<>();
        try {
            final Cursor c = DatabaseHelper.getDatabase().rawQuery(query,
                    new String[]{userId, Event.getInstance().getId(), AppConfig2.appId});
            if (c.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                final int iTsCreated = c.getColumnIndex("timestampcreated");
                final int iTitle = c.getColumnIndex("title");
                final int iMeetingConfirmed = c.getColumnIndex("meetingconfirmed");
                final int iDesc= c.getColumnIndex("description");
                final int iId= c.getColumnIndex("id");
                final int iSpeakerName = c.getColumnIndex("name");
                final int iSenderUsername = c.getColumnIndex("senderusername");
                final int iEventId = c.getColumnIndex("eventid");
                do {
                    try {
                        final String time = c.getString(iTsCreated);
                        final Date date = sdf.parse(time);
                        // A message from today shows only its time; an older one shows its date.
                        if (DateUtils.isToday(date.getTime())) {
                            cellTime = DateFormatter2.formatTime(getActivity(), date,
                                    dateFormat);
                        } else {
                            cellTime = DateFormatter2.formatDate(getActivity(), date,
                                    dateFormat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cellTime = "";
                    }
                    // Picks the cell title in this order: the speaker name, then a non-empty
                    // sender username, then the message title.
                    cellTitle = null;
                    if (c.getString(iSpeakerName) != null) {
                        cellTitle = c.getString(iSpeakerName);
                    } else if (c.getString(iSenderUsername) != null && !c.getString(iSenderUsername).isEmpty()) {
                        cellTitle = c.getString(iSenderUsername);
                    } else if (c.getString(iTitle) != null) {
                        cellTitle = c.getString(iTitle);
                    }

                    // With no title, or the placeholder "Push", the row is labelled with its
                    // event's name, or the app's name when it has no event id, falling back to the
                    // app_name string when that row has no name.
                    if (cellTitle == null || cellTitle.equals("Push")) {
                        String eventId = c.getString(iEventId);
                        if (eventId == null) {
                            cellTitle = DatabaseHelper
                                    .getRow("app", "id", AppConfig2.appId)
                                    .get("name", getString(R.string.app_name));
                        } else {
                            cellTitle = DatabaseHelper
                                    .getRow("events", "id", eventId)
                                    .get("name",
                                            getString(R.string.app_name));
                        }
                    }

                    String title = c.getString(iTitle);

                    // A meeting status with a label is added to the title; for example, a title
                    // "Lunch" with the label "Confirmed" becomes "Lunch (Confirmed)".
                    MessageDetail.MeetingStatus status = new MessageDetail.MeetingStatus(getActivity(), c.getString(iMeetingConfirmed));
                    if (status.hasLabel()) {
                        title = title + String.format(" (%1$s)", status.getLabel());
                    }

                    // Without a usable title the description is shown instead
                    if (title != null && !title.equals("") && !title.equals("Push")) {
                        cellDetail = title;
                    } else {
                        cellDetail = c.getString(iDesc);
                    }
                    // The id is prefixed with the table name so that getView and onListItemClick
                    // can split it back into table and row id.
                    list.add(new Attendee("messages:" + c.getString(iId), status.getState(), cellTitle, cellDetail, cellTime, null));
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            // On a query or cursor error the message is logged, and the list keeps whatever rows
            // were built before the failure.
            AppConfig2.Dev.log("MessageList", "Error while parsing the DB data : " + e.getMessage());
        }

        // A fresh adapter is made on each load, so a layout chosen earlier is applied to it again.
        adapter = new TCListObjectAdapter(list);
        if(itemLayout != -1)
            adapter.setLayout(itemLayout);
        setListAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs a view of module type "65", the same type sent in the click broadcast.
        Analytics.track(this, Analytics.buildEvent("65", "list", null));
    }

    class TCListObjectAdapter extends ArrayAdapter {
        private int layoutRes = R.layout.cell_tcobject_time_old;
        private int textColor = LocalizedText.getInt("textcolor");
        private LayoutInflater inflater;

        public TCListObjectAdapter(List tcObjects) {
            super(getActivity(), 0, tcObjects);
            this.inflater = LayoutInflater.from(getActivity());
        }

        public void setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Object o = getItem(position);

            // Only objects of exactly the Attendee class are drawn; anything else gets an empty
            // View.
            if (o.getClass() == Attendee.class) {
                final Attendee tcObject = (Attendee) o;
                // Inflates a new row only when the list has no recycled view to reuse.
                if (convertView == null) {
                    convertView = inflater.inflate(layoutRes, null);
                }

                ViewHelper.applyStyle((TextView) convertView.findViewById(R.id.text));
                ViewHelper.applyStyle((TextView) convertView.findViewById(R.id.sub1));
                ViewHelper.applyStyle((TextView) convertView.findViewById(R.id.sub2));

                TextView topText = (TextView) convertView
                        .findViewById(R.id.text);
                TextView subText1 = (TextView) convertView
                        .findViewById(R.id.sub1);
                TextView subText2 = (TextView) convertView
                        .findViewById(R.id.sub2);
                convertView.findViewById(R.id.icon).setVisibility(View.GONE);

                topText.setTextColor(textColor);
                subText1.setTextColor(textColor);
                subText2.setTextColor(textColor);

                try {
                    if (tcObject.getTitle() == null) {
                        topText.setVisibility(View.GONE);
                    } else {
                        topText.setText(DensityUtils.cleanText(Html.fromHtml(tcObject.getTitle())
                                .toString()));
                        topText.setVisibility(View.VISIBLE);
                    }

                    // Splits an id such as "messages:42" into the table "messages" and the row id
                    // "42".
                    String tableId = tcObject.getId().split(":")[0];
                    String itemId = tcObject.getId().split(":")[1];

                    // A row whose read column is "0" is shown in bold; a missing row or column
                    // defaults to "1" and counts as read.
                    if (DatabaseHelper.getRow(tableId, "id", itemId).get("read", "1").equals("0")) {
                        topText.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        topText.setTypeface(Typeface.DEFAULT);
                    }

                    if (tcObject.getSubtitle() != null) {
                        subText1.setText(DensityUtils.cleanText(Html.fromHtml(tcObject.getSubtitle()).toString()));
                        subText1.setVisibility(View.VISIBLE);
                    } else {
                        subText1.setVisibility(View.GONE);

                        // With no subtitle, the title gets margins of 10 px on the sides and 15 px
                        // above and below, to fill the row.
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) topText
                                .getLayoutParams();
                        param.setMargins(10, 15, 10, 15);
                        topText.setLayoutParams(param);
                    }

                    if (tcObject.getDetail() == null) {
                        subText2.setVisibility(View.GONE);
                    } else {
                        subText2.setText(tcObject.getDetail());
                        subText2.setVisibility(View.VISIBLE);
                    }

                    // The checkbox exists only in the checkbox layout, so other layouts skip this
                    // block.
                    if (layoutRes == R.layout.cell_tcobject_checkbox) {
                        CheckBox chk = (CheckBox) convertView.findViewById(R.id.checkbox);
                        if (tcObject.checkable) {
                            chk.setVisibility(View.VISIBLE);
                        } else {
                            chk.setVisibility(View.INVISIBLE);
                        }

                        // The listener is replaced before setChecked, so a recycled view's old
                        // listener never gets the state change meant for this item.
                        chk.setOnCheckedChangeListener(new ItemCheckedChangeListener(this, tcObject));
                        chk.setChecked(tcObject.isChecked());
                    }

                    return convertView;
                } catch (Exception e) {
                    // Any error while filling the row gives an empty View instead of crashing the
                    // list.
                    e.printStackTrace();
                    return new View(getContext());
                }
            } else {
                return new View(getContext());
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup v,
                                   Bundle bundle) {

        // The root view is inflated once and reused. When the fragment view is created again, it
        // is removed from its old parent first, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.listview, v, false);
        } else if (rootView.getParent() != null) {
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Assumes every item is an Attendee, which holds for the lists built by loadMessages.
        Attendee item = (Attendee) l.getItemAtPosition(position);
        String table = item.getId().split(":")[0];
        String itemId = item.getId().split(":")[1];


        // Set to read
        ContentValues values = new ContentValues();
        values.put("read", "1");
        // Doubles single quotes so the id stays inside the SQL literal; for example, a'b becomes
        // 'a''b'.
        DatabaseHelper.updateWhere(table, values, "id == '" + itemId.replace("'", "''") + "'");

        // Fire intent
        Intent intent;

        // Push rows pass their title text to the detail screen, and message rows pass their id.
        // Rows from other tables open nothing but are still marked read and still trigger the
        // broadcast.
        if (table.equals("push")) {
            intent = new Intent();
            intent.putExtra("text", item.getTitle());
            Navigator.open(getActivity(), intent, Navigator.detailScreen,
                    LocalizedText.getLocalized("inbox_title_detail"));
        } else if (table.equals("messages")) {
            intent = new Intent();
            intent.putExtra("id", itemId);
            Navigator.open(getActivity(), intent, Navigator.detailScreen, item.getTitle());
        }

        Bundle extras = new Bundle();
        extras.putString("MODULE_TYPE_ID", "65");

        // The broadcast action is the package name followed by "ACTION_UPDATE_LAUNCHER", and the
        // extras carry module type "65".
        FeatureFlags2.sendBroadcast(
                getContext(),
                getContext().getPackageName()
                        + "ACTION_UPDATE_LAUNCHER",
                extras);
    }
}
