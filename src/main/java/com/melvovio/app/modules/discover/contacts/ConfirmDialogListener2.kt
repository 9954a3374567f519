/*
 * Handles the confirm dialog's positive button: it always dismisses the dialog, and refreshes the
 * host contacts panel only when built with reload set.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import com.melvovio.app.views.ConfirmDialog

class ConfirmDialogListener2(val host: ContactsPanel, val reload: Boolean) :
    ConfirmDialog.IPositiveButtonClickListener {
    override fun onPositiveClick(view: View?, dialog: ConfirmDialog) {
        dialog.dismiss()
        if(reload) {
            host.onRefresh()
        }
    }

}
