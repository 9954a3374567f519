/*
 * Opens the session detail screen when a session row in the marker's session list is tapped. The
 * row's view tag, set by SessionListAdapter when binding, holds the Attendee whose id is passed
 * on. Feature flag "107" decides whether the isFromAgenda extra is added.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

class SessionClickListener implements View.OnClickListener {
  /**
   * The adapter supplies the activity that is used for navigation.
   */
  final SessionListAdapter adapter;

  SessionClickListener(SessionListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    Object obj = view.getTag();

    // Only a tag whose class is exactly Attendee triggers navigation; any other tag, including a
    // subclass, leaves the tap with no effect.
    if (obj.getClass() == Attendee.class) {
      Attendee session = (Attendee)obj;

      if (FeatureFlags.isEnabled("107")) {
        Intent i = new Intent();
        i.putExtra("id", session.getId());
        i.putExtra("isFromAgenda",true);
        Navigator.navigate(adapter.activity, i, Navigator.SESSION, LocalizedText.getLocalized("session_title_detail"));
      } else {
        Intent i = new Intent();
        i.putExtra("id", session.getId());
        Navigator.navigate(adapter.activity, i, Navigator.SESSION, LocalizedText.getLocalized("session_title_detail"));
      }
    }
  }
}
