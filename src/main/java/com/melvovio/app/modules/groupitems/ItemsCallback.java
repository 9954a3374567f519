package com.melvovio.app.modules.groupitems;

import java.util.ArrayList;

import wergergesddfbwq.begkelgelgbkewg.bndfqwwpoeqirpv;
import wergergesddfbwq.begkelgelgbkewg.ergbrbfbfbbbbfb.ergbrbfbfbbbbfb_2;

class ItemsCallback implements bndfqwwpoeqirpv<ArrayList<Object>> {
    final BaseListFragment fragment;

    // Load errors are ignored
    @Override
    public void begkelgelgbkewg(Throwable error) {
    }

    @Override
    public void begkelgelgbkewg(ArrayList<Object> items) {
        fragment.showItems(items);
    }

    @Override
    public void begkelgelgbkewg(ergbrbfbfbbbbfb_2 request) {
        fragment.pendingRequest = request;
    }

    ItemsCallback(BaseListFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
