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
		Y = inflater.inflate(R.layout.attendee_detail, container,false);
		
		VCard vCard = ezvcard.Ezvcard.a(g().getString("vcard"))
				.b();

		final ImageView image = (RoundedImageView) Y
				.findViewById(com.facebook.stetho.R.id.image);
		TextView txtname = (TextView) Y.findViewById(R.id.name);
		TextView txtsub = (TextView) Y.findViewById(R.id.sub);
		
		image.setVisibility(View.GONE);
		TextView txtinitial = (TextView) Y.findViewById(R.id.initial);

		txtinitial.setVisibility(View.VISIBLE);
		SimpleProperty name = vCard.c();
		
		if (name != null) {
			String fullName[] = ((String) name.getValue()).split(" ");
			String initial = fullName[0].substring(0, 1)
					+ (fullName.length > 1 ? fullName[1].substring(0, 1) : "");
			txtinitial.setText(initial.toUpperCase());
			txtname.setText((String) name.getValue());
		}
		
		String txtsubString="";

		
		
		ListProperty work = vCard.e();

		if (work != null) {
			String company = work.getValues().size() > 0 ? (String) work.getValues().get(0) : "";
			String title = "";	
			
			title += vCard.h().size() > 0 ? (String) vCard.h().get(0).getValue(): "";
			
			txtsubString +=  title  + (title.length() > 0 ? ", " : " ") + company;
			

		}
		
		txtsub.setText(txtsubString);
		
		if (vCard.b().size() > 0) {
			LinearLayout emailview=ViewHelper.addActionRow(Y, vCard
					.b().get(0).getValue(), new EmailClickListener(
					AttendeeDetailFragment.this, vCard),
					ViewHelper.getTintedDrawable(b(),
							R.drawable.icon_email,
							LocalizedText.getInt("actionImageOverlayColor")));
			emailview.setBackgroundDrawable(ViewHelper.getRowBackground());	
		}

		for (Telephone tel : vCard.g()) {
			LinearLayout callview=ViewHelper.addActionRow(Y, tel.getText(),
					new PhoneClickListener(AttendeeDetailFragment.this, tel),
					ViewHelper.getTintedDrawable(b(),
							R.drawable.icon_tel, LocalizedText.getInt("actionImageOverlayColor")));
			callview.setBackgroundDrawable(ViewHelper.getRowBackground());
		}


		return Y;
	}
}
