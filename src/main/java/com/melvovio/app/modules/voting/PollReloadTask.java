/*
 * Runnable that the countdown timer posts after it finishes; it makes the timer's fragment load
 * the same poll again, passing false.
 */
package com.melvovio.app.modules.voting;

class PollReloadTask implements Runnable {
    final PollCountdownTimer fragment;

    PollReloadTask(PollCountdownTimer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        PollAnswerFragment fragment = this.fragment.fragment;
        fragment.loadPoll(fragment.pollId, false);

    }
}
