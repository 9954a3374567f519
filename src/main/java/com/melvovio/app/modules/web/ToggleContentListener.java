/*
 * Handles clicks that toggle the activity's contentbox1 panel between visible and gone. Each click
 * also swaps the clicked view's popup icon to match, tinted with the localized separator colour.
 */
package com.melvovio.app.modules.web;

import android.view.View;
import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

class ToggleContentListener implements View.OnClickListener {
	
		final BrowserFragment webFragment;
	ToggleContentListener(BrowserFragment webFragment) {
		this.webFragment = webFragment;
	}

	@Override
	public void onClick(View v) {
			// A visible panel is collapsed and gets the collapse icon; any other state, invisible
			// or gone, is shown with the expand icon.
			if(webFragment.getActivity().findViewById(R.id.contentbox1).getVisibility() == View.VISIBLE){
				webFragment.getActivity().findViewById(R.id.contentbox1).setVisibility(View.GONE);
				((ImageView) v.findViewById(R.id.popup)).setImageDrawable(ViewHelper.getTintedDrawable(webFragment.getActivity(), R.drawable.icon_collapse, LocalizedText.getInt("separatorTextColor")));
			}
			else{
				webFragment.getActivity().findViewById(R.id.contentbox1).setVisibility(View.VISIBLE);
				((ImageView) v.findViewById(R.id.popup)).setImageDrawable(ViewHelper.getTintedDrawable(webFragment.getActivity(), R.drawable.icon_expand, LocalizedText.getInt("separatorTextColor")));
			}
		}
}
