/*
 * Builds the lead tabs once the activity is created. A personal leads tab is always added, and an
 * all leads tab is added only for the exhibitor admin role. Both tabs are LeadTrackingFragment
 * instances that differ only by their boolean flag. setupTabs runs after the list is filled.
 */
package com.melvovio.app.modules.leadtracking;

import android.os.Bundle;

import com.melvovio.app.BaseTabsFragment;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.tabs.TabItem;

public class LeadTabsFragment extends BaseTabsFragment {
	private boolean showLeadsTab = true;
	private boolean isAdmin = false;
	
	
	@Override
	public void onResume() {
		super.onResume();
		Tracker.Analytics.trackView("launcher", getArguments().getString("launcherid", null));
	}
	
	@Override
	protected void onTabSelected(int position) {
	}
	
	/**
	 * Calls onResume directly on every tab's fragment, outside the normal lifecycle.
	 */
	protected void refreshTabs() {
		for (TabItem tab : tabs) {
			tab.fragment.onResume();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String role = UserSession.getUserRole(getContext());
		// Only this exact role string matches; any other role, or null, leaves the admin tab out.
		if (role != null && role.equals("exhibitor admin")) {
			isAdmin = true;
		}
		
		ga_add:
		tabs.add(new TabItem(LeadTrackingFragment.newInstance(args, false), LocalizedText.getLocalized("leadtracking_label_your_leads")));
		
		if (isAdmin) {
			tabs.add(new TabItem(LeadTrackingFragment.newInstance(args, true), LocalizedText.getLocalized("leadtracking_label_all_leads")));
		}
		
		setupTabs();
	}    
}
