package com.melvovio.app.modules.networking.helper

import com.melvovio.app.utils.DbRow
import java.io.File

/**
 * The networking screens as their view models tell them of results: messages (localization keys),
 * changed contacts and lists, exported files. A screen overrides what it shows.
 */
interface NetworkingListener {
    fun showToast(msgLocalization: String) {}

    fun showError(msgLocalization: String, finishActivity: Boolean) {}

    fun updateDiscoverInfo(isDiscoverable: Boolean) {}

    fun updateMyContacts(sort: String, contacts: List<DbRow>) {}

    fun removeMyContact(dbRow: DbRow) {}

    fun showDownloadView() {}

    fun shareFile(file: File) {}

    fun collapsePanel() {}

    fun onContactDismissed(dbRow: DbRow) {}

    fun onContactSelected(contact: DbRow) {}

    fun onContactUpdated(contact: DbRow) {}

    fun onContactChanged(contact: DbRow) {}

    fun onRemoveContact(contact: DbRow) {}
}
