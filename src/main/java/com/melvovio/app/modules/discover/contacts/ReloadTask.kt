/*
 * Runnable that clears the host panel's contacts first and then sets the captured list, in that
 * order.
 */
package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.utils.DbRow

internal class ReloadTask(val host: ContactsPanel, val contacts: List<DbRow>) : Runnable {
    override fun run() {
        host.clearContacts()
        host.setContacts(contacts)
    }
}
