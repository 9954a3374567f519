/*
 * Forwards each emitted list of triples to the host fragment's buildTabs so its tabs are rebuilt.
 */
package com.melvovio.app.modules.news

import androidx.lifecycle.Observer

internal class ListUpdateObserver(private val host: NewsTabFragment) :  Observer<ArrayList<Triple<Int, String, String>>>{
    override fun onChanged(t: ArrayList<Triple<Int, String, String>>) {
        host.buildTabs(t)
    }
}
