package com.melvovio.app.tasks;

/** Told when a background task starts, has finished or failed. */
public interface TaskListener {

    void onStart();

    void onSuccess();

    void onError(String error);
}
