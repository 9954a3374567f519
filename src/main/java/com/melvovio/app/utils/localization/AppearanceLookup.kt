/*
 * Provides static, Java-callable lookups for control appearance values and localized strings,
 * passing calls to AppearanceCache2 and LocalizationManager. Overloads without an app id use
 * AppConfig2.id, and those without an event id use the current Event instance's id.
 */
package com.melvovio.app.utils.localization

import com.melvovio.app.utils.AppConfig2
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.appearance.cache.AppearanceCache2
import com.melvovio.app.utils.localization.cache.LocalizationManager

object AppearanceLookup {
    /**
     * Retrieves the appearance value of a control for the current app and event.
     */
    @JvmStatic
    fun getControlValue(controlname: String): String {
        return getStringForApp(controlname, AppConfig2.id, Event.getInstance().id)
    }

    /**
     * Returns the string LocalizationManager gives for key within eventId.
     */
    @JvmStatic
    fun getEventValue(eventId: String, key: String): String {
        return LocalizationManager.getLocalized(eventId, key)
    }

    /**
     * Returns the localized value for key that does not depend on an event.
     */
    @JvmStatic
    fun getDbValue(key: String): String {
        return LocalizationManager.getDefaultLocalized(key)
    }

    /**
     * The default is handed to AppearanceCache2 to return when it has no color for the control.
     */
    @JvmStatic
    private fun queryInt(controlName: String, appId: String, eventId: String?, `default`: Int): Int {
        return AppearanceCache2.getControlColor(controlName, appId, eventId, `default`)
    }

    /**
     * Every integer lookup uses -1 as the fallback, so callers should treat -1 as having no value.
     */
    @JvmStatic
    fun getIntForApp(controlname: String, appid: String, eventId: String?): Int {
        return queryInt(controlname, appid, eventId, -1)
    }

    @JvmStatic
    fun getStringForApp(controlname: String, appid: String, eventId: String?): String {
        // A null from the cache becomes an empty string, so callers never receive null.
        return AppearanceCache2.getControlValue(controlname, appid, eventId) ?: ""
    }

    @JvmStatic
    fun getIntForEvent(controlname: String, eventId: String): Int {
        return getIntForApp(controlname, AppConfig2.id, eventId)
    }

    @JvmStatic
    fun getIntValue(controlname: String): Int {
        return getIntForApp(controlname, AppConfig2.id, Event.getInstance().id)
    }

}
