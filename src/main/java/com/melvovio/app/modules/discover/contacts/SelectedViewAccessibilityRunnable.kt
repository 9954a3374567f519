/*
 * Finds the swipe adapter view inside the given view and, when it has a selected item, marks that
 * item as important for accessibility; with no selection it does nothing.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import com.melvovio.app.views.LoopdSwipeAdapterView
import ui.resource.ids.ViewIds

internal class SelectedViewAccessibilityRunnable(private val view: View) : Runnable {
    override fun run() {
        val discoverView = view.findViewById<LoopdSwipeAdapterView>(ViewIds.contactRequestsView)
        if (discoverView.selectedView != null) {
            discoverView.selectedView.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
    }

}
