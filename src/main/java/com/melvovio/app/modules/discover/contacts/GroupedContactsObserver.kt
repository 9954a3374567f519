/*
 * Shows only the first group: when the map is non-null and has keys, it passes the first key and
 * its list to showContactSection.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

internal class GroupedContactsObserver(val host: ContactsPanel) :
    Observer<Map<String, ArrayList<DbRow>>> {
    override fun onChanged(groupedContacts: Map<String, ArrayList<DbRow>>?) {
        if (groupedContacts != null && groupedContacts.keys.isNotEmpty()) {
            host.showContactSection(
                groupedContacts.keys.first(),
                groupedContacts[groupedContacts.keys.first()] as ArrayList<Any>
            )
        }
    }
}
