/*
 * Runs message-driven actions on the fragment; only code 2, which opens the poll results, is
 * handled.
 */
package com.melvovio.app.modules.voting;

import android.os.Handler;
import android.os.Message;

class PollHandler extends Handler {

    final PollQuestionFragment fragment;

    PollHandler(PollQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Messages with any other what value are ignored.
            case 2:
                fragment.openResults();
                break;
        }
    }
}
