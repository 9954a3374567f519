/*
 * Runnable that loads the first contact's imageurl value, with an empty string as the default,
 * into avatar slot 0.
 */
package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.utils.DbRow

internal class AvatarLoadTask(val discoverPanelFragment: DiscoverPanelFragment, val contacts: List<DbRow>) :
    Runnable {
    override fun run() {
        discoverPanelFragment.loadAvatar(
            0,
            (contacts.get(0) as DbRow).getString("imageurl", "")
        )
    }
}
