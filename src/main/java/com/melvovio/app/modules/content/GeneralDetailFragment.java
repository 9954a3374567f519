/*
 * Shows a detail screen built from the fragment's "name" and "description" arguments: the name
 * upper-cased in the title colour, and the description only when it is supplied. The layout is
 * inflated once and kept in rootView, so later calls reuse that view without reading the arguments
 * again.
 */
package com.melvovio.app.modules.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.Locale;

public class GeneralDetailFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Builds only on the first call; when rootView is already set it is returned unchanged.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.generaldetail, null, false);
			final Bundle bundle = getArguments();
			final String name = bundle.getString("name");
			final String description = bundle.getString("description");

			// A missing name hides its view instead of leaving an empty title.
			if (name == null) {
				ViewHelper.hide(R.id.name, rootView);
			} else {
				ViewHelper.setText(R.id.name, name.toUpperCase(Locale.getDefault()), rootView); 
				((TextView) rootView.findViewById(R.id.name) ).setTextColor(LocalizedText.getInt("titleFontColor"));
			}

			if (description != null) {
				ViewHelper.showDescription(rootView, description);
			}
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
