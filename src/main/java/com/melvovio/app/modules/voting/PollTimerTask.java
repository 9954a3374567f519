package com.melvovio.app.modules.voting;

import java.util.TimerTask;

/** Every second: lets the adapter check its not yet started polls on the main thread. */
class PollTimerTask extends TimerTask {

    final PollAdapter adapter;

    PollTimerTask(PollAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.handler.post(adapter.refreshTask);
    }
}
