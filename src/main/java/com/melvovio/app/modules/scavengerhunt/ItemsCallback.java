/*
 * Observer that passes each emitted list of hunt items to the fragment, adding each subscription's
 * disposable to the fragment's disposables; completion and errors take no action.
 */
package com.melvovio.app.modules.scavengerhunt;

import com.melvovio.app.utils.AppConfig2;

import java.util.List;

import io.reactivex.disposables.Disposable;

class ItemsCallback implements io.reactivex.Observer<List<HuntItem>> {

    final ScavengerHuntFragment fragment;

    ItemsCallback(final ScavengerHuntFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The repository's groups-found flag picks the route: when it is set the list goes to
     * refreshItems, otherwise to showItems, so the same emission can update the fragment in two
     * different ways.
     */
    @Override
    public void onNext(List<HuntItem> huntItemList) {

            if(huntItemList == null && huntItemList.isEmpty() )
                AppConfig2.Dev.debug("Scavenger Hunt", "No items found");
            else if (fragment.repository.isGroupsFound()) fragment.refreshItems(huntItemList);
            else fragment.showItems(huntItemList);

    }

    @Override
    public void onSubscribe(Disposable disposable) {
        fragment.disposables.add(disposable);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable throwable) {

    }


}
