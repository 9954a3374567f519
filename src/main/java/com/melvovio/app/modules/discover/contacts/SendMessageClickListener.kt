/*
 * On click, this logs a "sendmessage" analytics event for the contact id, then opens a one-to-one
 * chat with that contact, passing the fragment's progress dialog.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.melvovio.app.modules.conversation.PubNubChatManager
import com.melvovio.app.utils.Tracker

internal class SendMessageClickListener(val fragment: ContactsFragment, val activity: FragmentActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Tracker.Analytics.track("sendmessage", "registrant", fragment.mContactId)
        PubNubChatManager.openOneOnOneChat(activity, fragment.mContactId, fragment.progressDialog, null)
    }
}
