/*
 * Runnable that loads a contact's picture into the card's profile ImageView, sized to that view's
 * measured dimensions, then sets its localized content description.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import android.widget.ImageView
import com.dabpumps.d_events.R
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.ImageLoader
import com.melvovio.app.utils.localization.LocalizedText
import ui.resource.ids.ViewIds

class ProfileImageLoader(
    private val adapter: ContactRequestsFragment.ContactRequestAdapter,
    private val view: View,
    private val contact: DbRow
) : Runnable {
    override fun run() {
        var width: Int = view.findViewById<ImageView>(ViewIds.ivProfileImage).measuredWidth
        var height: Int = view.findViewById<ImageView>(ViewIds.ivProfileImage).measuredHeight
        // When either measured size is zero, the image view is measured using the adapter's screen
        // width and height and both sizes are read again.
        if (width == 0 || height == 0) {
            view.findViewById<ImageView>(ViewIds.ivProfileImage).measure(adapter
                .getScreenWidth(), adapter.getScreenHeight())
            width = view.findViewById<ImageView>(ViewIds.ivProfileImage).measuredWidth
            height = view.findViewById<ImageView>(ViewIds.ivProfileImage).measuredHeight
        }
        // Height is passed before width; the URL comes from the row's imageurl column, with
        // ic_no_profile_picture passed alongside it.
        ImageLoader.loadImage(
            view.findViewById<ImageView>(ViewIds.ivProfileImage),
            contact.get("imageurl"), height, width, R.drawable.ic_no_profile_picture
        )
        view.findViewById<ImageView>(ViewIds.ivProfileImage).contentDescription =
            LocalizedText.getLocalized("general_label_image")
    }
}
