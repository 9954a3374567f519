package com.melvovio.app.modules.speakerdetail;

import android.view.View;

import com.melvovio.app.utils.DbRow;

/**
 * A follow/unfollow request: the screen asking, its follow button and the speaker.
 */
class FollowParams {

    final SpeakerHolder owner;
    final View followView;
    final DbRow followTarget;

    FollowParams(SpeakerHolder owner, View followView, DbRow followTarget) {
        this.owner = owner;
        this.followView = followView;
        this.followTarget = followTarget;
    }
}
