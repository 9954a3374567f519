/*
 * Runnable that, when run, marks the stored content view as important for accessibility, so
 * accessibility services report it.
 */
package com.melvovio.app.modules.places;

import android.view.View;

class WebFragment implements Runnable{
	final PlaceTabsFragment cf;
	final View content;

	WebFragment(PlaceTabsFragment cf, View content) {
		this.cf = cf;
		this.content = content;
	}

	@Override
	public void run() {
		content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
	}
}
