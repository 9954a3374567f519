/*
 * Builds a read-only contact screen from a vCard string passed in the fragment arguments. The
 * header shows the name's initials in place of a photo, the full name, and a title/company line.
 * Action rows are then appended through ViewHelper: one row for the first email and one row for
 * each telephone number. Each row carries a click listener built from the vCard data.
 */
package com.melvovio.app.modules.leadtracking;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.RoundedImageView;

import ezvcard.VCard;
import ezvcard.property.ListProperty;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Telephone;

public class AttendeeDetailFragment extends BaseFragment {
	
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.attendee_detail, container,false);
		
		// The arguments must hold a "vcard" string. If nothing parses, first() gives null and the
		// bare inflated layout is returned.
		VCard vCard = ezvcard.Ezvcard.parse(getArguments().getString("vcard"))
				.first();
		if (vCard == null)
			return rootView;

		final ImageView image = (RoundedImageView) rootView
				.findViewById(R.id.image);
		TextView txtname = (TextView) rootView.findViewById(R.id.name);
		TextView txtsub = (TextView) rootView.findViewById(R.id.sub);
		
		// The image view is always hidden here, and the initials view is shown in its place.
		image.setVisibility(View.GONE);
		TextView txtinitial = (TextView) rootView.findViewById(R.id.initial);

		txtinitial.setVisibility(View.VISIBLE);
		SimpleProperty name = vCard.getFormattedName();
		
		if (name != null) {
			// For example, "  Ada  Lovelace King" is trimmed and split on runs of whitespace,
			// giving "AL". A blank name splits to one empty part, so the initials stay empty.
			String fullName[] = ((String) name.getValue()).trim().split("\\s+");
			String initial = (fullName[0].length() > 0 ? fullName[0].substring(0, 1) : "")
					+ (fullName.length > 1 ? fullName[1].substring(0, 1) : "");
			txtinitial.setText(initial.toUpperCase());
			txtname.setText((String) name.getValue());
		}
		
		String txtsubString="";

		
		
		ListProperty work = vCard.getOrganization();

		if (work != null) {
			String company = work.getValues().size() > 0 ? (String) work.getValues().get(0) : "";
			String title = "";	
			
			title += vCard.getTitles().size() > 0 ? (String) vCard.getTitles().get(0).getValue(): "";
			
			// A title of "CTO" with company "Acme" gives "CTO, Acme", while no title gives "
			// Acme". Without an organization, the line stays empty even when a title exists.
			txtsubString +=  title  + (title.length() > 0 ? ", " : " ") + company;
			

		}
		
		txtsub.setText(txtsubString);
		
		// Only the first email gets a row, and its listener receives the whole vCard.
		if (vCard.getEmails().size() > 0) {
			LinearLayout emailview=ViewHelper.addActionRow(rootView, vCard
					.getEmails().get(0).getValue(), new EmailClickListener(
					AttendeeDetailFragment.this, vCard),
					ViewHelper.getTintedDrawable(getActivity(),
							R.drawable.icon_email,
							LocalizedText.getInt("actionImageOverlayColor")));
			emailview.setBackgroundDrawable(ViewHelper.getRowBackground());	
		}

		for (Telephone tel : vCard.getTelephoneNumbers()) {
			LinearLayout callview=ViewHelper.addActionRow(rootView, tel.getText(),
					new PhoneClickListener(AttendeeDetailFragment.this, tel),
					ViewHelper.getTintedDrawable(getActivity(),
							R.drawable.icon_tel, LocalizedText.getInt("actionImageOverlayColor")));
			callview.setBackgroundDrawable(ViewHelper.getRowBackground());
		}


		return rootView;
	}
}
