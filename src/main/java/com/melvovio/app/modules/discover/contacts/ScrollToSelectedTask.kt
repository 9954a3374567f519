/*
 * Scrolls the contact details scroll view so that its vertical offset equals the note field's top,
 * with the horizontal offset held at zero.
 */
package com.melvovio.app.modules.discover.contacts

import android.widget.ScrollView
import ui.resource.ids.ViewIds

class ScrollToSelectedTask(private val listener: ScrollTouchListener) : Runnable {
    override fun run() {
        // The note's top is measured in its parent's coordinates.
        listener.contactDetailsView.findViewById<ScrollView>(ViewIds.scrollView)
            .scrollTo(0, listener.contactDetailsView.findViewById<android.view.View>(ViewIds.editText_note).top)
    }
}
