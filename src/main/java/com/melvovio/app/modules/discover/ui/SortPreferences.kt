package com.melvovio.app.modules.discover.ui

import com.melvovio.app.modules.contacts.home.ContactRepository

/**
 * The order the networking lists are sorted in: the one last chosen is the one the lists load with.
 */
object SortPreferences {
    fun getSortOrder(): String = ContactRepository.defaultSortOrder

    fun setSortOrder(sortOrder: String) {
        ContactRepository.sortOrder = sortOrder
    }
}
