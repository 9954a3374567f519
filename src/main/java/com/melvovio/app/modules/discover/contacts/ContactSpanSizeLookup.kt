/*
 * Sets grid cell widths for the contact list: header, loading, empty and error rows take two
 * spans, while contact items and any other type take one.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.recyclerview.widget.GridLayoutManager

class ContactSpanSizeLookup(private val owner: BaseContactListFragment) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val viewType = owner.getItemTypeAt(position)
        return if (viewType == owner.getHeaderViewType()) 2
        else if (viewType == owner.getLoadingViewType()) 2
        else if (viewType == owner.getEmptyViewType()) 2
        else if (viewType == owner.getErrorViewType()) 2
        else if (viewType == owner.getContactViewType()) 1
        else 1
    }
}
