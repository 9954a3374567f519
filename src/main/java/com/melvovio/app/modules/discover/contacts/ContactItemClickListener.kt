/*
 * Sends a list dialog selection to the owning fragment by position; the item text is ignored.
 */
package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.views.AlertDialogs

class ContactItemClickListener(private val owner: BaseContactListFragment) : AlertDialogs.ListItemClickListener {
    override fun onItemClick(position: Int, text: String?) {
        owner.onContactItemClick(position)
    }
}
