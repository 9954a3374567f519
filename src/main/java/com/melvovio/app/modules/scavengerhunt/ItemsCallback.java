package com.melvovio.app.modules.scavengerhunt;

import com.melvovio.app.utils.AppConfig2;

import java.util.List;

import wergergesddfbwq.begkelgelgbkewg.ergbrbfbfbbbbfb.ergbrbfbfbbbbfb_2;

class ItemsCallback implements wergergesddfbwq.begkelgelgbkewg.weporicvyjjtpon<List<HuntItem>> {

    final ScavengerHuntFragment fragment;

    ItemsCallback(final ScavengerHuntFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void ergbrbfbfbbbbfb(List<HuntItem> huntItemList) {

            if(huntItemList == null && huntItemList.isEmpty() )
                AppConfig2.Dev.debug("Scavenger Hunt", "No items found");
            else if (fragment.repository.isGroupsFound()) fragment.refreshItems(huntItemList);
            else fragment.showItems(huntItemList);

    }

    @Override
    public void begkelgelgbkewg(ergbrbfbfbbbbfb_2 disposable) {
        fragment.disposables.ergbrbfbfbbbbfb(disposable);
    }

    @Override
    public void begkelgelgbkewg() {

    }

    @Override
    public void begkelgelgbkewg(Throwable throwable) {

    }


}
