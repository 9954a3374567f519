/*
 * Needs at least three rows; loads avatar slot 2 from the imageurl of row index 2, with an empty
 * default.
 */
package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.utils.DbRow

class SecondContactImageTask(
    private val owner: DiscoverPanelFragment,
    private val contacts: List<DbRow>
) : Runnable {
    override fun run() {
        val imgUrl = contacts[2].getString("imageurl", "")
        owner.loadAvatar(2, imgUrl)
    }
}
