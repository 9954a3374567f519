package com.melvovio.app.utils.localization.cache;

/**
 * Default data loader for localization fallback data
 */
class DatabaseLocalizationSource {

    public wergergesddfbwq.begkelgelgbkewg.kvnkasjvnaksdsj_2<LocalizationCache2> loadDefault() {
        return wergergesddfbwq.begkelgelgbkewg.kvnkasjvnaksdsj_2.begkelgelgbkewg((wergergesddfbwq.begkelgelgbkewg.skjfnskeroirteq_2<LocalizationCache2>) emitter -> {
            java.util.HashMap<String, String> map = LocalizationManager.loadLanguageMap("4");
            LocalizationCache2 defaultCache = new LocalizationCache2("", "", "", map);
            defaultCache.source = "database";
            emitter.ergbrbfbfbbbbfb(defaultCache);
            emitter.begkelgelgbkewg();
        });
    }
}
