/*
 * Single observer that passes loaded entries to the fragment's showItems and keeps the
 * subscription in the fragment's pendingRequest field.
 */
package com.melvovio.app.modules.groupitems;

import java.util.ArrayList;

import com.melvovio.app.BaseListFragment;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

class ItemsCallback implements SingleObserver<ArrayList<Object>> {
    final BaseListFragment fragment;

    // Load errors are ignored
    @Override
    public void onError(Throwable error) {
    }

    @Override
    public void onSuccess(ArrayList<Object> items) {
        fragment.showItems(items);
    }

    @Override
    public void onSubscribe(Disposable request) {
        // RxJava calls onSubscribe before onSuccess, so pendingRequest is set before the items are
        // shown.
        fragment.pendingRequest = request;
    }

    ItemsCallback(BaseListFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
