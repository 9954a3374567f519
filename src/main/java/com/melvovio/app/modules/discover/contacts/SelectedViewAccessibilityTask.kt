/*
 * Marks the selected card of the contact requests swipe view as important for accessibility, so
 * accessibility services can reach it.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import com.melvovio.app.views.LoopdSwipeAdapterView
import ui.resource.ids.ViewIds

class SelectedViewAccessibilityTask(private val parent: View) : Runnable {
    override fun run() {
        val view = parent.findViewById<LoopdSwipeAdapterView>(ViewIds.contactRequestsView)
        val selectedView = view.getSelectedView()
        // If there is no selected view, nothing is changed.
        selectedView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }
}
