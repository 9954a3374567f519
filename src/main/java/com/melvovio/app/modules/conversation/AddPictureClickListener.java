/*
 * A tap opens a two-option list dialog. A choice equal to 1 calls the fragment's
 * takePhotoWithPermission, and any other choice calls pickImageWithPermission.
 */
package com.melvovio.app.modules.conversation;

import android.view.View;

import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/** The picture button of an empty message: take a photo or pick one from the gallery. */
class AddPictureClickListener implements View.OnClickListener {
    final ConversationFragment fragment;

    AddPictureClickListener(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        List<ListItem> options = new ArrayList<>();
        // The ids 1 and 2 label the options; onItemClick tests only for 1, so 2 or any other value
        // opens the gallery.
        options.add(new ListItem(1, LocalizedText.getLocalized("profile_action_take_picture")));
        options.add(new ListItem(2, LocalizedText.getLocalized("profile_action_open_gallery")));
        AlertDialogs.showListDialog(fragment.getContext(), options, new AlertDialogs.ListItemClickListener() {
            @Override
            public void onItemClick(int which, String item) {
                if (which == 1) {
                    fragment.takePhotoWithPermission();
                } else {
                    fragment.pickImageWithPermission();
                }
            }
        });
    }
}
