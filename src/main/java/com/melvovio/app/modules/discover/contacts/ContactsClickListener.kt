/*
 * Opens the contact requests screen on the panel each time the bound view is clicked.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View

class ContactsClickListener(private val activity: ContactsPanel) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.openContactRequests()
    }
}
