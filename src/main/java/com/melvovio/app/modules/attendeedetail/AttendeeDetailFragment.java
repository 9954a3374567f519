/*
 * Shows one registrant's profile, loaded from the local database by its id: a photo or initials,
 * the full name, a function and company line, an optional HTML description, action cells for
 * email, phone, country and address, then meta values. The id comes from the fragment arguments
 * or, failing that, from the saved state, and onSaveInstanceState writes it back for that purpose.
 * Each view creation logs an analytics "detail" event. When a launched activity returns result
 * code 415 without data, the fragment builds a link back to this detail and finishes its host
 * activity with that result.
 */
package com.melvovio.app.modules.attendeedetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.RoundedImageView;

public class AttendeeDetailFragment extends BaseFragment
{
    /**
     * Row loaded in onCreateView; every later step there and in onActivityResult reads fields from
     * it.
     */
    DbRow registrant;

    private String attendeeId;
    /**
     * Launcher id for the registrant's event, set in onCreateView and put into the link built in
     * onActivityResult.
     */
    private String launcherId;

    private final int requestCodeFirst = 5333;
    private final int requestCodeSecond = 5346;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(com.dabpumps.d_events.R.layout.attendee_detail, container, false);

        // The argument id takes precedence; the saved state is read only when the arguments carry
        // no id.
        this.attendeeId = getArguments().getString("id");

        if (this.attendeeId != null)
        {
            registrant = DatabaseHelper.findFirst("registrant", "id", this.attendeeId);
        }
        if (savedInstanceState != null && this.attendeeId == null)
        {
            this.attendeeId = savedInstanceState.getString("id");
            registrant = DatabaseHelper.findFirst("registrant", "id", this.attendeeId);
        }

        Analytics.track(this, Analytics.createEvent("91", "detail", this.attendeeId));

        RoundedImageView image = (RoundedImageView) rootView.findViewById(com.dabpumps.d_events.R.id.image);
        TextView name = (TextView) rootView.findViewById(com.dabpumps.d_events.R.id.name);
        TextView sub = (TextView) rootView.findViewById(com.dabpumps.d_events.R.id.sub);

        // Resolved from the registrant's eventid, so the link in onActivityResult targets the
        // launcher of that registrant's event.
        launcherId = FeatureFlags.getLauncherId("91", registrant.get("eventid"));

        if (registrant.has("imageurl"))
        {
            ImageLoader.load(image, registrant.getUrl("imageurl", false));
        }
        else
        {
            image.setVisibility(View.GONE);
            TextView initialsTextView = (TextView) rootView.findViewById(com.dabpumps.d_events.R.id.initial);
            initialsTextView.setVisibility(View.VISIBLE);
            // Example: firstname "anna" and name "de vries" split into ["anna","de","vries"],
            // giving initials "AD". An empty firstname gives " smith", which splits into
            // ["","smith"], so only "S" is shown.
            String[] firstLast = (registrant.get("firstname") + " " + registrant.get("name")).split(" ");
            String initials = (firstLast.length > 0 && firstLast[0].length() > 0 ? firstLast[0].substring(0, 1) : "") + (firstLast.length > 1 && firstLast[1].length() > 0 ? firstLast[1].substring(0, 1) : "");
            initialsTextView.setText(initials.toUpperCase());
        }

        // Joins firstname and name with one space, and only when both are non-empty; the name view
        // is hidden when both are empty.
        StringBuilder stringBuilder = new StringBuilder();
        if (!StringUtils.isEmpty(registrant.get("firstname")))
        {
            stringBuilder.append(registrant.get("firstname"));
        }
        if (!StringUtils.isEmpty(registrant.get("name")))
        {
            if (StringUtils.isEmpty(stringBuilder.toString()))
            {
                stringBuilder.append(registrant.get("name"));
            }
            else
            {
                stringBuilder.append(" ").append(registrant.get("name"));
            }
        }

        if (StringUtils.isEmpty(stringBuilder.toString()))
        {
            name.setVisibility(View.GONE);
        }
        else
        {
            name.setText(stringBuilder);
        }

        // Example: function "Sales" and company "Acme" give "Sales, Acme"; without a function this
        // gives " Acme"; without a company only the function is shown.
        String txt = registrant.getOrDefault("function", "");
        sub.setText(registrant.has("company") ? txt + (txt.length() > 0 ? ", " : " ") + registrant.get("company") : txt);

        if (registrant.has("description"))
        {
            // The description is rendered as HTML, and the cell is made full width (-1) with a
            // wrapped height (-2).
            LinearLayout linearLayout = ViewHelper.addTextCell(rootView, Html.fromHtml(registrant.get("description")));
            linearLayout.setBackgroundDrawable(ViewHelper.createCellBackground());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        }

        // The email cell is added whatever the row holds, while the cells below are added only
        // when their field exists.
        ViewHelper.addActionCell(rootView, registrant.get("email"), new EmailClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_email, LocalizedText.getColor("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.createCellBackground());

        if (registrant.has("phonenr"))
        {
            ViewHelper.addActionCell(rootView, registrant.get("phonenr"), new PhoneClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_tel, LocalizedText.getColor("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.createCellBackground());
        }
        if (registrant.has("country"))
        {
            // The country cell gets no click listener and no cell background, unlike the other
            // action cells.
            ViewHelper.addActionCell(rootView, registrant.get("country"), null, ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_flag, LocalizedText.getColor("actionImageOverlayColor")));
        }
        if (registrant.has("address"))
        {
            ViewHelper.addActionCell(rootView, registrant.get("address"), new AddressClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_navigate_white, LocalizedText.getColor("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.createCellBackground());
        }

        // Adds rows from the "registrantmetavalue" table whose registrantid matches this attendee.
        ViewHelper.addMetaValues(this, "registrantmetavalue", "registrantid", this.attendeeId, rootView, false);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Branches on the result code, not the request code; super runs in every case.
        switch (resultCode)
        {
            case 415:
                if (data == null)
                {
                    data = new Intent();
                    data.putExtra("eventid", registrant.get("eventid"));
                    // Example: launcher "7" and attendee "42" give "/launcherId:7/detailId:42".
                    data.putExtra("linktomodule", "/launcherId:" + launcherId + "/detailId:" + attendeeId);
                    getActivity().setResult(415, data);
                    getActivity().finish();
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("id", attendeeId);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets this fragment contribute items to the options menu.
        setHasOptionsMenu(true);
    }
}
