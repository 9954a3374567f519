/*
 * Observer of action strings that drive the scavenger hunt fragment: a "SUCCESS" action makes it
 * reload its items, each non-empty action triggers a completion check, each subscription's
 * disposable goes into the fragment's disposables, and stream completion hides the progress
 * display.
 */
package com.melvovio.app.modules.scavengerhunt;

import com.melvovio.app.utils.StringUtils;

import io.reactivex.disposables.Disposable;

class ActionCallback implements io.reactivex.Observer<String> {
    final ScavengerHuntFragment fragment;

    ActionCallback(final ScavengerHuntFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(String action) {

        // Null or empty actions are dropped here, so they cause neither a reload nor a completion
        // check.
        if (StringUtils.isEmpty(action)) {
            return;
        }

        if ("SUCCESS".equals(action)) {
            // Reload the items after a successful fetch
            fragment.loadItems();
        }

        // Runs for every non-empty action, after the reload when the action is "SUCCESS".
        fragment.checkCompletion();
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        fragment.disposables.add(disposable);
    }

    @Override
    public void onComplete() {
        fragment.hideProgress();
    }

    @Override
    public void onError(Throwable throwable) {

    }
}
