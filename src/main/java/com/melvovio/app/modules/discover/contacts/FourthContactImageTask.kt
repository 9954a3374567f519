/*
 * Needs at least four rows; loads avatar slot 2 from the imageurl of row index 3, with an empty
 * default.
 */
package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.utils.DbRow

class FourthContactImageTask(
    private val owner: DiscoverPanelFragment,
    private val contacts: List<DbRow>
) : Runnable {
    override fun run() {
        val imgUrl = contacts[3].getString("imageurl", "")
        owner.loadAvatar(2, imgUrl)
    }
}
