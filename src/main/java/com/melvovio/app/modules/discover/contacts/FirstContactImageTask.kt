/*
 * Needs at least two rows; loads avatar slot 1 from the imageurl of row index 1, with an empty
 * default.
 */
package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.utils.DbRow

class FirstContactImageTask(
    private val owner: DiscoverPanelFragment,
    private val contacts: List<DbRow>
) : Runnable {
    override fun run() {
        val imgUrl = contacts[1].getString("imageurl", "")
        owner.loadAvatar(1, imgUrl)
    }
}
