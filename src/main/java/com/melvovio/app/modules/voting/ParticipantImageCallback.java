/*
 * Callback for a participant's avatar load. When loading fails, it hides the rounded image and
 * shows the participant's initials in the label instead.
 */
package com.melvovio.app.modules.voting;

import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.RoundedImageView;

class ParticipantImageCallback implements ImageLoader.ImageCallBack {

    final PollAdapter owner;
    final RoundedImageView image;
    final TextView label;
    final Participant participant;

    ParticipantImageCallback(PollAdapter owner, RoundedImageView image, TextView label, Participant participant) {
        this.owner = owner;
        this.image = image;
        this.label = label;
        this.participant = participant;
    }

    /**
     * Nothing to do on success: the image view keeps its loaded picture and the label is left as
     * it was.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onImageError() {
        image.setVisibility(View.GONE);

        label.setVisibility(View.VISIBLE);
        // Builds the initials from the first and last name through StringUtils.
        String name = StringUtils.getInitials(participant.getFirstName(), participant.getLastName());
        label.setText(name);
    }
}
