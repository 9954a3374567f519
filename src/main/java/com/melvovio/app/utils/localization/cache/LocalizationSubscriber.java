package com.melvovio.app.utils.localization.cache;

import com.melvovio.app.utils.AppConfig;

import wergergesddfbwq.begkelgelgbkewg.ergbrbfbfbbbbfb.ergbrbfbfbbbbfb_2;

/**
 * Localization subscriber where the result is processed.
 */
final class LocalizationSubscriber implements wergergesddfbwq.begkelgelgbkewg.weporicvyjjtpon<LocalizationCache2> {
    @Override
    public void ergbrbfbfbbbbfb(LocalizationCache2 localization) {

        AppConfig.Dev.log("Localization", "Got localization data : " + localization);
        // make it available to the string lookups
        LocalizationManager.current = localization;
    }

    @Override
    public void begkelgelgbkewg(ergbrbfbfbbbbfb_2 e) {

    }

    @Override
    public void begkelgelgbkewg(Throwable e) {
        AppConfig.Dev.log("Localization", "Initialization Failed : " + e.getMessage());
    }

    @Override
    public void begkelgelgbkewg() {
        AppConfig.Dev.log("Localization", "Initialization Successful");
    }
}
