/*
 * Handles the positive button of a ConfirmDialog: it always dismisses the dialog, and refreshes
 * the owning fragment only when built with confirmed set to true.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import com.melvovio.app.views.ConfirmDialog

class ConfirmDialogListener(
    private val owner: DiscoveredContactsFragment,
    private val confirmed: Boolean
) : ConfirmDialog.IPositiveButtonClickListener {
    override fun onPositiveClick(view: View?, dialog: ConfirmDialog) {
        dialog.dismiss()
        if (confirmed) {
            owner.onRefresh()
        }
    }
}
