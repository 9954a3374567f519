/*
 * Shows the detail screen for one attendee row from the "attendees" table. onCreateView finds the
 * id in the arguments, or in saved state if the arguments have none, and loads the row. It then
 * fills in the name, the photo or initials and a subtitle, and appends action rows. Each row
 * appears only when its field is present or the event has a matching launcher or setting. The
 * click listeners in this package read the package-visible attendee fields, so the row must be
 * loaded before any click. The options menu adds a share item, and onOptionsItemSelected
 * dispatches by item id.
 */
package com.melvovio.app.modules.attendees;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.CommentsHelper;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.LinkUtils;
import com.melvovio.app.utils.LinkedItemsHelper;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.RegistrationHelper;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.Tracker.ScreenTracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.RoundedImageView;

import java.util.List;

public class AttendeeDetailFragment
        extends BaseFragment {


    /**
     * Fields
     */
    private final int exportMenuId = 5333;
    /**
     * Menu item ids are compile-time constants, which lets them serve as case labels in
     * onOptionsItemSelected; the share id is also passed to menu.add in onCreateOptionsMenu.
     */
    private final int shareMenuId = 5346;
    /**
     * Package-visible so the click listeners in this package can read the id and row; both are set
     * in onCreateView and again in onCreateOptionsMenu.
     */
    String attendeeId;
    DbRow attendee;
    /**
     * The module id for the attendee's event, set in onCreateView; it goes into the link built in
     * onActivityResult and into the comments helper.
     */
    private String launcherId;
    /**
     * Stays null unless the feature flag checked in onCreateView is on, which is why onResume
     * tests it before refreshing.
     */
    private CommentsHelper commentsView;
    /**
     * Copied from the name view's text once the full name has been set there.
     */
    String chatTitle;

    /**
     * Helpers
     */
    private boolean isCurrentUser() {
        // Compares against the session user id; attendeeId must be non-null here or equals throws,
        // so this only works after the id is loaded.
        return attendeeId.equals(
                UserSession.getUserId(getSession())
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a view of this attendee on every resume, not just on first creation.
        Tracker.Analytics.track("attendees", attendeeId);
        if (commentsView != null) {
            commentsView.refresh();
        }
    }

    /**
     * On result code 415 without data, builds a link to this detail, sets it as this activity's
     * result and finishes, so the link reaches whoever started this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass a link back to this detail on to the calling activity
        if (resultCode == 415 && data == null) {
            data = new Intent();
            data.putExtra("eventid", attendee.getString("eventid"));
            // For launcherId "7" and attendeeId "42" the link is "/launcherId:7/detailId:42".
            data.putExtra("linktomodule", "/launcherId:" + launcherId + "/detailId:" + attendeeId);
            getActivity().setResult(415, data);
            getActivity().finish();
        }
        // The superclass is still notified, with the built intent when one was made.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins first and last name with a space and passes it to ShareHelper with the localized share
     * label, then logs a share event for this attendee.
     */
    public void shareAttendee() {
        String fullName = attendee.getString("firstname") +
                " " + attendee.getString("name");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, Event.getInstance().getName(getActivity()));
        intent.putExtra(Intent.EXTRA_TEXT, fullName);

        ShareHelper.share(
                getActivity(),
                fullName,
                null,
                LocalizedText.getLocalized("attendee_action_share")
        );
        Tracker.Analytics.track("share", "attendees", attendeeId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After either case, or for any other id, the call still falls through to the superclass.
        switch (item.getItemId()) {
            case exportMenuId:
                // The export flow passes type, row id, event id and the full name to Navigator
                // with EDIT_REQUEST; its result comes back through onActivityResult.
                Intent intent = new Intent();
                intent.putExtra("type", "attendees");
                intent.putExtra("typeid", attendee.getString("id"));
                intent.putExtra("eventid", attendee.getString("eventid"));
                String title = StringUtils.fullName(attendee.getString("firstname"), attendee.getString("name"));
                intent.putExtra("displayTitle", title);
                Navigator.openForResult(getActivity(), intent, Navigator.EDIT_REQUEST, title);
                break;

            case shareMenuId:
                shareAttendee();
                break;
        }

        return super
                .onOptionsItemSelected(
                        item
                );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id so a recreated fragment whose arguments lack it can reload the row in
        // onCreateView.
        outState.putString("id", attendeeId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the share item is not added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited BaseFragment field that is returned at the end.
        rootView = inflater.inflate(R.layout.attendee_detail, container, false);
        Bundle bundle = getArguments();
        // Arguments are required: a null bundle throws here; the arguments id takes precedence
        // over saved state.
        attendeeId = bundle.getString("id");
        if (attendeeId != null) {
            attendee = DatabaseHelper.findFirst(
                    "attendees",
                    "id",
                    attendeeId
            );
        }
        // Saved state is consulted only when the arguments carried no id.
        if (savedInstanceState != null && attendeeId == null) {
            attendeeId = savedInstanceState.getString("id");
            attendee = DatabaseHelper.findFirst(
                    "attendees",
                    "id",
                    attendeeId
            );
        }
        // The screen name combines the module number "14", "detail" and the attendee id.
        ScreenTracker.track(this, ScreenTracker.screenName("14", "detail", attendeeId));

        // The layout's image view must be a RoundedImageView or this cast fails.
        ImageView iv = (RoundedImageView) rootView.findViewById(com.dabpumps.d_events.R.id.image);

        TextView tv = (TextView) rootView
                .findViewById(R.id.name);

        TextView sub = (TextView) rootView
                .findViewById(R.id.sub);
        // Every read of attendee from here on assumes the lookup above found a row.
        launcherId = FeatureFlags.getModuleId(FeatureFlags.EVENT_TYPE, attendee.getString("eventid"));

        // With no image URL, the image view is hidden and a text view with the initials of first
        // name and last name is shown instead.
        if (attendee.has("imageurl")) {
            ImageLoader.load(iv, attendee.getText("imageurl", false));
        } else {
            iv.setVisibility(View.GONE);

            TextView initialTextView = (TextView) rootView.findViewById(R.id.initial);
            initialTextView.setVisibility(View.VISIBLE);
            initialTextView.setText(StringUtils.initials(attendee.getString("firstname"), attendee.getString("name")));
        }

        tv.setText(attendee.getString("firstname") + " " + attendee.getString("name"));
        // chatTitle takes the same "first last" text just shown.
        chatTitle = tv.getText().toString();

        String function = attendee.getStringOrDefault("function", "");
        // For function "Manager" and company "Q" the text is "Manager, Q"; with an empty function
        // it is " Q" with a leading space; without a company it is the function alone.
        sub.setText(attendee.has("company") ? function + (function.length() > 0 ? ", " : " ") + attendee.getString("company") : function);

        // Adds a text block created from the Html.fromHtml result, then passes the raw description
        // to setHtmlText on that block's text view.
        if (attendee.has("description")) {
            ViewHelper.setHtmlText(
                    ViewHelper.addTextBlock(
                            rootView,
                            Html.fromHtml(attendee.getText("description", false).toString())
                    ).textView,
                    attendee.getText("description", false));
        }

        // The email row is added without a has() check, unlike the rows that follow.
        ViewHelper.addActionItem(
                rootView,
                attendee.getString("email"),
                new EmailClickListener(this),
                ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_email, LocalizedText.getInt("actionImageOverlayColor"))
        ).setBackgroundDrawable(ViewHelper.getActionBackground());

        if (attendee.has("phonenr")) {
            ViewHelper.addActionItem(
                    rootView,
                    attendee.getString("phonenr"),
                    new CallClickListener(this),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_tel, LocalizedText.getInt("actionImageOverlayColor"))
            ).setBackgroundDrawable(ViewHelper.getActionBackground());
        }

        if (attendee.has("linkedin")) {
            ViewHelper.addActionItem(
                    rootView,
                    LocalizedText.getLocalized("attendee_action_show_linkedin"),
                    new LinkedInClickListener(this),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_linkedin, LocalizedText.getInt("actionImageOverlayColor"))
            )
                    .setBackgroundDrawable(
                            ViewHelper.getActionBackground()
                    );
        }

        if (attendee.has("twitter")) {
            ViewHelper.addActionItem(
                    rootView,
                    "Twitter",
                    new TwitterClickListener(this),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.sestwit, LocalizedText.getInt("actionImageOverlayColor"))
            )
                    .setBackgroundDrawable(
                            ViewHelper.getActionBackground()
                    );
        }

        if (attendee.has("facebook")) {
            ViewHelper.addActionItem(
                    rootView,
                    "Facebook",
                    new FacebookClickListener2(this),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.sesfb, LocalizedText.getInt("actionImageOverlayColor"))
            )
                    .setBackgroundDrawable(
                            ViewHelper.getActionBackground()
                    );
        }

        // The country row gets no click listener and no action background, so it only displays
        // text.
        if (attendee.has("country")) {
            ViewHelper.addActionItem(
                    rootView,
                    attendee.getString("country"),
                    null,
                    ViewHelper.getIconDrawable(
                            getActivity(),
                            R.drawable.icon_flag, LocalizedText.getInt("actionImageOverlayColor")
                    )
            );
        }

        // Add-to-contacts is offered only for another attendee who has a phone number or an email.
        if (!isCurrentUser() && (attendee.has("phonenr") || attendee.has("email"))) {
            ViewHelper.addActionItem(
                    rootView,
                    LocalizedText.getLocalized("attendee_action_add_to_contacts"),
                    new AddContactClickListener2(this),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_contact, LocalizedText.getInt("actionImageOverlayColor"))
            )
                    .setBackgroundDrawable(
                            ViewHelper.getActionBackground()
                    );
        }

        if (attendee.has("address")) {
            ViewHelper.addActionItem(
                    rootView,
                    attendee.getString("address"),
                    new AddressClickListener(this),
                    ViewHelper.getIconDrawable(
                            getActivity(),
                            R.drawable.icon_navigate_white,
                            LocalizedText.getInt("actionImageOverlayColor")
                    )
            )
                    .setBackgroundDrawable(ViewHelper.getActionBackground());
        }

        // The count check guards the get(0) below, which would fail on an empty list; the first
        // launcher of type 95 for this event supplies the title and target.
        if (!isCurrentUser() && DatabaseHelper.countWhere("launchers", "moduletypeid == '95' AND eventid", attendee.getString("eventid")) > 0) {

            DbRow appointment = DatabaseHelper.queryWhereEquals("launchers", "moduletypeid == '95' AND eventid", attendee.getString("eventid")).get(0);

            // This row tints the raw resource drawable and sets no action background, unlike the
            // other rows.
            ViewHelper.addActionItem(
                    rootView,
                    appointment.getString("title"),
                    new LauncherClickListener(this, appointment),
                    ViewHelper.tintDrawable(
                            getActivity().getResources().getDrawable(
                                    R.drawable.icon_meeting_request
                            ),
                            LocalizedText.getInt("actionImageOverlayColor")
                    )
            );
        }

        // Messaging needs another attendee, a type 64 launcher in the event, and allowmessaging
        // equal to "1"; a missing field defaults to "0" and disables it.
        boolean sendMessageEnabled = !isCurrentUser() && DatabaseHelper.countWhere("launchers", "moduletypeid == '64' AND eventid", attendee.getString("eventid")) > 0;
        sendMessageEnabled = sendMessageEnabled && attendee.getStringOrDefault("allowmessaging", "0").equals("1");

        if (sendMessageEnabled) {

            String s = LocalizedText.getLocalized("attendee_action_send_message");
            ViewHelper.addActionItem(
                    rootView,
                    s,
                    new AttendeeClickListener(this, s),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_chat, LocalizedText.getInt("actionImageOverlayColor"))
            ).setBackgroundDrawable(ViewHelper.getActionBackground());
        }

        // This second send-message path needs a registrantid, a type 101 launcher, a messaging
        // setting with enablechat "1" for the event, and visibleinchat "1". It uses the same
        // label, so both message rows can appear together.
        boolean enableHomeMessage = !isCurrentUser() && attendee.has("registrantid");
        enableHomeMessage =
                enableHomeMessage &&
                        DatabaseHelper.countWhere("launchers", "moduletypeid == '101' AND eventid", attendee.getString("eventid")) > 0;
        enableHomeMessage =
                enableHomeMessage &&
                        DatabaseHelper.countWhere("messagingsettings", "enablechat = '1' AND eventid", attendee.getString("eventid")) > 0;
        enableHomeMessage =
                enableHomeMessage && attendee.getStringOrDefault(
                        "visibleinchat",
                        "0"
                ).equals("1");

        if (enableHomeMessage) {

            String s = LocalizedText.getLocalized("attendee_action_send_message");
            ViewHelper.addActionItem(
                    rootView,
                    s,
                    new HomeLoginClickListener(this),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_chat, LocalizedText.getInt("actionImageOverlayColor"))
            ).setBackgroundDrawable(ViewHelper.getActionBackground());
        }

        // The comments helper is created and initialised with launcherId only when the flag is on
        // for this event; otherwise commentsView stays null.
        if (FeatureFlags.isFeatureEnabled(FeatureFlags.EVENT_TYPE, attendee.getString("eventid"))) {
            commentsView = new CommentsHelper(
                    this,
                    rootView,
                    CommentsHelper.Type.attendee,
                    attendee.getString("id"),
                    attendee.getString("eventid"),
                    null
            );
            commentsView.init(launcherId);
        }


        // Loads registration content for this attendee into the root view.
        new RegistrationHelper(getActivity(), rootView, RegistrationHelper.Type.attendee, attendeeId, attendee.getString("eventid")).load();

        // The notes row is gated on module "14" but titled with module "35"'s title for this
        // event.
        if (FeatureFlags.isModuleEnabled("14")) {
            ViewHelper.addActionItem(
                    rootView,
                    FeatureFlags.getModuleTitle("35", attendee.getString("eventid")),
                    new NotesClickListener(this),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_notes_agenda, LocalizedText.getInt("actionImageOverlayColor"))
            )
                    .setBackgroundDrawable(ViewHelper.getActionBackground());
        }

        // The messages launcher of type 78 is looked up without an event filter. The row also
        // needs a logged-in user and allowmessaging "1", and its title falls back to "Messages".
        if (DatabaseHelper.countWhere("launchers", "moduletypeid", "78") > 0
                && UserSession.isLoggedIn(getActivity())
                && attendee.getStringOrDefault("allowmessaging", "0").equals("1")) {

            DbRow launcher = DatabaseHelper.findFirst("launchers", "moduletypeid", "78");
            String name = launcher.getStringOrDefault("title", "Messages");
            ViewHelper.addActionItem(
                    rootView,
                    name,
                    new AttendeeClickListener2(this, name),
                    ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_meet_request, LocalizedText.getInt("actionImageOverlayColor"))
            ).setBackgroundDrawable(ViewHelper.getActionBackground());
        }


        // Adds one attachment row per conference-bag entry linked to this attendee; an empty
        // result adds none.
        List<DbRow> rows = DatabaseHelper.queryWhereEquals("confbag", "itemtable == 'attendees' AND tableid", attendeeId);
        for (final DbRow row : rows) {
            String link = LinkUtils.formatLink(row.getString("documentlink"));

            ViewHelper.addActionItem(
                    rootView,
                    link,
                    new DocumentLinkClickListener(this, row),
                    ViewHelper.getIconDrawable(
                            getActivity(),
                            R.drawable.icon_attachment,
                            LocalizedText.getInt("actionImageOverlayColor")
                    )
            )
                    .setBackgroundDrawable(ViewHelper.getActionBackground());
        }

        // Comments, then linked items, are appended after all action rows, so they appear below
        // them.
        ViewHelper.addComments(this, "attendees", attendeeId, rootView);

        LinkedItemsHelper.bind(this, rootView, "attendees", attendee.getString("id"));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reloads the row from the arguments only, not from saved state, so the arguments must
        // still carry the id here.
        attendeeId = getArguments().getString("id");
        attendee = DatabaseHelper.findFirst(
                "attendees",
                "id",
                attendeeId
        );

        // The share item is added only when module "14" is enabled for this event; it shows in the
        // action bar if there is room.
        if (FeatureFlags.isModuleEnabledFor("14", attendee.getString("eventid"))) {
            MenuItem shareItem = menu.add(Menu.NONE, shareMenuId, Menu.NONE, LocalizedText.getLocalized("attendee_action_share"));
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            shareItem.setIcon(ViewHelper.getIconDrawable(getActivity(), R.drawable.icon_share, LocalizedText.getInt("navigationColor")));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
