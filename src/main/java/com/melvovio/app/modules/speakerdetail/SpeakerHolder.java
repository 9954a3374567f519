package com.melvovio.app.modules.speakerdetail;

import android.content.Context;

/**
 * The speaker screen as its background work sees it: the context to work in.
 */
interface SpeakerHolder {

    Context getActivityContext();
}
