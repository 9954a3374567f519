/*
 * Handles a delayed-guard press on the discover prompt by hiding the info view, showing the
 * sliding layout and then expanding the owner's panel.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import android.widget.LinearLayout
import com.melvovio.app.utils.SafeClickListener
import com.melvovio.app.utils.VisibilityUtils
import ui.resource.ids.ViewIds

class DiscoverPanelClickListener(
    private val owner: ContactsPanel,
    private val rootView: View,
    delay: Long
) : SafeClickListener(delay) {
    override fun onSafePress(v: View?) {
        VisibilityUtils.hide(rootView.findViewById(ViewIds.contactsDiscoverInfo))
        VisibilityUtils.show(rootView.findViewById(ViewIds.slidingLayout))
        // Alpha is set back to fully opaque; the safe call skips this step if the layout is not
        // found.
        rootView.findViewById<LinearLayout>(ViewIds.discoverLayout)?.alpha = 1.0f
        owner.expandPanel()
    }
}
