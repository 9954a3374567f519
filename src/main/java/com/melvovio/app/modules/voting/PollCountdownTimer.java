/*
 * Drives a poll countdown: each tick shows remaining whole seconds on a circular progress bar and
 * as mm:ss text, and on finish it resets the fragment's countdown and posts a poll reload 100 ms
 * later.
 */
package com.melvovio.app.modules.voting;

import android.os.CountDownTimer;

class PollCountdownTimer extends CountDownTimer {
    final PollAnswerFragment fragment;

    PollCountdownTimer(PollAnswerFragment fragment, long durationMillis, long interval) {
        super(durationMillis, interval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        //reset the timer and start over
        fragment.resetCountdown(fragment.durationSeconds);

        // Reload polls after delay
        PollReloadTask task = new PollReloadTask(this);

        fragment.handler.postDelayed(task, 100);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, e.g. 125900 ms gives 125 seconds, displayed as "02:05".
        long second = (millisUntilFinished / 1000);
        fragment.circleProgressBar.setProgress((int) second);
        String time = String.format("%02d" , second / 60) + ":" + String.format("%02d", second % 60);
        fragment.timeCountView.setText(time);
    }
}
