/*
 * When the view is created, loads the current event's events row and its venues row, sets the name
 * and address text, and shows each action only when its value is not empty. Fields are public so
 * that the click listeners and header runnables, built with this fragment, can read them. With a
 * cover photo, the header image runnable is posted; otherwise the logo runnable gets the venue's
 * image URL, or an empty list.
 */
package com.melvovio.app.modules.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/** The event's venue header: cover image or logo, name and address, and the phone/e-mail/website/location/travel info actions. */
public class VenueHeaderFragment extends BaseFragment {

    public View rootView;
    public String eventId;
    public String venueId;
    /** The event row; its contact details (phone, e-mail) and website. */
    public DbRow event, contact;
    /** The venue row (address, travel info). */
    public DbRow venue, eventRow;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_venue_header, container, false);
        eventId = Event.getInstance().getId();
        // Both names point to the same events row, so event and contact are the same object.
        event = contact = DatabaseHelper.findFirst("events", "id", eventId);
        // Likewise, venue and eventRow are one venues row, looked up by event id.
        venue = eventRow = DatabaseHelper.findFirst("venues", "eventid", eventId);
        venueId = venue.getString("id");

        ViewHelper.setText(R.id.name, venue.getString("name"), rootView);
        ViewHelper.setText(R.id.address, venue.getString("address"), rootView);
        action(R.id.call, contact.getString("phonenr"), new PhoneClickListener(this));
        action(R.id.mail, contact.getString("email"), new EmailClickListener(this));
        action(R.id.website, event.getString("website"), new WebsiteClickListener(this));
        // The address view is both the address text and an action, so it is hidden as well when
        // the address is empty.
        action(R.id.address, venue.getString("address"), new AddressClickListener(this));
        action(R.id.info, venue.getString("travelinfo"), new InfoClickListener(this));

        if (event.has("eventcoverphoto")) {
            // Posting to the root view runs the header work after the current layout pass instead
            // of inside createView.
            rootView.post(new HeaderImageRunnable(this));
        } else {
            List<String> logoUrls = new ArrayList<String>();
            if (venue.has("imageurl")) logoUrls.add(venue.getString("imageurl"));
            rootView.post(new HeaderLogoRunnable(this, logoUrls));
        }
        return rootView;
    }

    private void action(int id, String value, View.OnClickListener listener) {
        View view = rootView.findViewById(id);
        // The listener is set even on a hidden view; a GONE view cannot be tapped.
        view.setVisibility(StringUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(listener);
    }
}
