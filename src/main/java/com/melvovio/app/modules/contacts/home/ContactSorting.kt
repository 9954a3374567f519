package com.melvovio.app.modules.contacts.home

/**
 * The sort order the next contacts query of [ContactRepository] uses.
 */
object ContactSorting {
    fun setCurrentSort(sortOrder: String) {
        ContactRepository.sortOrder = sortOrder
    }
}
