package com.melvovio.app.utils.localization

import android.view.View
import android.widget.TextView
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.appearance.cache.AppearanceCache2
import com.melvovio.app.utils.localization.cache.LocalizationManager

object LocalizedText {
    @JvmStatic
    fun loadTexts(appId: String, eventId: String) {
        LocalizationManager.syncLanguage(appId, eventId)
    }

    @JvmStatic
    fun getInt(key: String): Int {
        return AppearanceCache2.getColorOrDefault(key, Event.getInstance().id)
    }

    /**
     * @param key The key to associate with the value
     * @param `default` The default value
     * @return Returns the value associated with the key or default if it doesn't exist
     */
    @JvmStatic
    fun getIntOrDefault(key: String, `default`: Int): Int {
        return AppearanceCache2.getColor(key, Event.getInstance().id, `default`)
    }

    @JvmStatic
    fun getLocalized(key: String): String {
        return LocalizationManager.getString(key)
    }

    @JvmStatic
    fun clearApp(appId: String) {
        AppearanceCache2.loadAppearance(appId)
    }

    @JvmStatic
    fun deleteApp(appId: String) {
        LocalizationManager.refreshLanguage(appId)
    }

    /**
     * @param key The key to associate with the value
     * @param defaultValue The default value
     * @return Returns the value associated with the key or default if it doesn't exist
     */
    @JvmStatic
    fun getLocalizedOrDefault(key: String, defaultValue: String): String {
        return LocalizationManager.getStringOrDefault(key, defaultValue)
    }

    @JvmStatic
    fun loadLanguages(appId: String, eventId: String){
        AppearanceCache2.loadEventAppearance(appId, eventId)
    }

    @JvmStatic
    fun reset(){
        LocalizationManager.refresh()
    }


    @JvmStatic
    fun getString(key: String): String {
        return AppearanceCache2.getString(key, Event.getInstance().id)
    }

    @JvmStatic
    fun getColor(key: String): Int {
        return getInt(key)
    }

    @JvmStatic
    fun getText(key: String): String {
        return getLocalized(key)
    }

    @JvmStatic
    fun get(key: String): String {
        return getLocalized(key)
    }

    @JvmStatic
    fun getValue(key: String): String {
        return getString(key)
    }

    @JvmStatic
    fun setText(view: TextView?, key: String) {
        view?.text = getLocalized(key)
    }

    @JvmStatic
    fun setText(root: View?, id: Int, key: String) {
        setText(root?.findViewById<TextView>(id), key)
    }

    /** The text of a label; an input shows it as its hint (the input stays empty until filled in). */
    @JvmStatic
    fun setLocalizedText(view: TextView?, key: String) {
        if (view is android.widget.EditText) setHint(view, key) else setText(view, key)
    }

    @JvmStatic
    fun setLocalizedTextById(root: View?, id: Int, key: String) {
        setText(root, id, key)
    }

    @JvmStatic
    fun setHint(view: TextView?, key: String) {
        view?.hint = getLocalized(key)
    }

    @JvmStatic
    fun setHint(root: View?, id: Int, key: String) {
        setHint(root?.findViewById<TextView>(id), key)
    }
}
