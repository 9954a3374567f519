/*
 * Positive-button handler for a confirm dialog: it always dismisses the dialog, and closes the
 * owning fragment only when built with refresh set.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import com.melvovio.app.views.ConfirmDialog

class DialogConfirmListener(
    private val owner: ContactRequestsFragment, private val refresh: Boolean
) : ConfirmDialog.IPositiveButtonClickListener {
    override fun onPositiveClick(v: View?, dialog: ConfirmDialog) {
        dialog.dismiss()
        if (this.refresh) {
            owner.closeFragment()
        }
    }
}
