/*
 * Click handler that looks up the contact's row for the current event, reads its e-mail, logs a
 * tracking event and hands the address to AddressUtils.sendMail.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.melvovio.app.utils.AddressUtils
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.FormInputs
import com.melvovio.app.utils.Tracker

class MailRegistrantClickListener(
    private val owner: ContactsFragment, private val activity: FragmentActivity?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // the contact's registrant row, as the screen binds it
        val contact = Event.getInstance().eventId?.let { owner.mContactDetailViewModel.getContactInEvent(it, owner.mContactId).value }
        val email: String? = FormInputs.getUserEmail(contact)

        // A missing e-mail is tracked as an empty string, while sendMail still receives the null.
        Tracker.sendEvent(
            "mail", "registrant",
            owner.mContactId, email ?: "")
        AddressUtils.sendMail(activity, email)
    }
}
