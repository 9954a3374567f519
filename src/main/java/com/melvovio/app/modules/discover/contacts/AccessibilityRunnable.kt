/*
 * Runnable that, when run, marks the owner's list view as important for accessibility.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View

class AccessibilityRunnable(private val owner: ContactsFragment) : Runnable {
    override fun run() {
        owner.getListView().importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }
}
