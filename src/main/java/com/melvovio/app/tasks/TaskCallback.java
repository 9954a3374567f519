package com.melvovio.app.tasks;

/**
 * Told when a background task starts, succeeds (with its result id, if any) or fails.
 */
public interface TaskCallback {

    void onStart();

    void onSuccess(String result);

    /** A success without a result. */
    default void onSuccess() {
        onSuccess(null);
    }

    void onError(String error);
}
