/*
 * Runs a callback's work as a background loader: loadInBackground hands the stored operation to
 * the callback and returns its result.
 */
package com.melvovio.app.utils.network;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader running one operation in the background through its callback.
 */
public class AsyncInputLoader<T> extends AsyncTaskLoader<T> {

    private final AsyncOperationCallback callback;
    private final AsyncInputOperations operations;

    public AsyncInputLoader(Context context, AsyncOperationCallback callback, AsyncInputOperations operations) {
        super(context);
        this.callback = callback;
        this.operations = operations;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T loadInBackground() {
        // Unchecked cast, so a result of the wrong type fails only where the caller uses the
        // value.
        return (T) callback.executeOperation(operations);
    }
}
