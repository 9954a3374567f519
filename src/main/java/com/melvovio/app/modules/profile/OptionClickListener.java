/*
 * Routes a choice from the picture options dialog to the camera, gallery or remove-picture action
 * on the edit-profile fragment.
 */
package com.melvovio.app.modules.profile;

import android.content.DialogInterface;

class OptionClickListener implements DialogInterface.OnClickListener {
    final String firstLabel;
    final String secondLabel;
    final String thirdLabel;
    final EditProfileFragment owner;

    OptionClickListener(EditProfileFragment owner, String firstLabel, String secondLabel, String thirdLabel) {
        this.owner = owner;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The value of which indexes owner.pictureOptions, so that array must match the items the
        // dialog shows. The chosen text is compared with the three labels, and text matching none
        // of them does nothing.
        String selected = (String) owner.pictureOptions[which];
        if (selected.equals(firstLabel)) {
            owner.ensureCameraPermission();
        } else if (selected.equals(secondLabel)) {
            owner.ensureGalleryPermission();
        } else if (selected.equals(thirdLabel)) {
            owner.removePicture();
        }
    }
}
