/*
 * Handles the result of a person image load for the attendee list adapter. Success does nothing.
 * Failure tries a localized placeholder image first, then falls back to the adapter's icon or
 * hides the view.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;

class PersonImageCallback
        implements ImageLoader.ImageCallBack {

    final AttendeeListFragment.PersonAdapter adapter;
    final ImageView imageView;

    PersonImageCallback(final AttendeeListFragment.PersonAdapter adapter, final ImageView img) {
        this.adapter = adapter;
        this.imageView = img;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onImageError() {
        // Try placeholder
        String placeholder = LocalizedText.getValue("placeholder");
        // With no placeholder value, an iconMode above 1 is used directly as a drawable resource
        // id, and values of 1 or less hide the image.
        if (StringUtils.isEmpty(placeholder)) {
            if (adapter.iconMode > 1) {
                imageView.setImageResource(adapter.iconMode);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            // The placeholder is loaded into the same ImageView that failed.
            ImageLoader.loadImage(imageView, placeholder);
        }
    }

}
