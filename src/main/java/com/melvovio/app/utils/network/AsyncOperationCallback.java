package com.melvovio.app.utils.network;

/**
 * Does an AsyncInputLoader's operation in the background and returns its result.
 */
public interface AsyncOperationCallback {

    Object executeOperation(AsyncInputOperations operations);
}
