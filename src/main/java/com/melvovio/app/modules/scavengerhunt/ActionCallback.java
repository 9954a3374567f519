package com.melvovio.app.modules.scavengerhunt;

import com.melvovio.app.utils.StringUtils;

import wergergesddfbwq.begkelgelgbkewg.ergbrbfbfbbbbfb.ergbrbfbfbbbbfb_2;

class ActionCallback implements wergergesddfbwq.begkelgelgbkewg.weporicvyjjtpon<String> {
    final ScavengerHuntFragment fragment;

    ActionCallback(final ScavengerHuntFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void ergbrbfbfbbbbfb(String action) {

        if (StringUtils.isEmpty(action)) {
            return;
        }

        if ("SUCCESS".equals(action)) {
            // Reload the items after a successful fetch
            fragment.loadItems();
        }

        fragment.checkCompletion();
    }

    @Override
    public void begkelgelgbkewg(ergbrbfbfbbbbfb_2 disposable) {
        fragment.disposables.ergbrbfbfbbbbfb(disposable);
    }

    @Override
    public void begkelgelgbkewg() {
        fragment.hideProgress();
    }

    @Override
    public void begkelgelgbkewg(Throwable throwable) {

    }
}
