package com.melvovio.app.callbacks;

/**
 * Told when loading the chat channels starts, completes or fails.
 */
public interface ChannelsCallback {

    /**
     * Called as loading begins, before completion or failure.
     */
    void onStart();

    void onComplete();

    void onError(String error);
}
