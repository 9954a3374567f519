/*
 * Resolves colours and strings for the app and for one event, either from an in-memory
 * AppearanceCache map or straight from the database tables "appearance" and "eventappearance".
 * Loading chooses a local or an online provider. It then puts a fresh AppearanceStore in front of
 * the API with concat and firstElement, and hands the single result to an AppearanceCallback
 * observer. The map-backed getters read the cache installed through setAppearance. In that map,
 * event overrides are keyed "key_eventId" and fall back to the app-wide key. The database-backed
 * getters apply the same event-then-app order and the same default colours.
 */
package com.melvovio.app.utils.appearance.cache

import android.graphics.Color
import com.melvovio.app.utils.AppConfig2.Dev
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.FeatureFlags2
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.database.DatabaseHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Hashtable

object AppearanceCache2 {
    /**
     * Read by every map-backed getter; until setAppearance installs a cache, those getters return
     * default colours or the key itself.
     */
    private var appearance: AppearanceCache? = null
    /**
     * Light grey fallback for colours that have no stored value and no caller-supplied colour.
     */
    private val defaultColor = Color.parseColor("#e3e3e3")
    /**
     * These three keys fall back to black instead of grey when no value is found, in getColor,
     * getColorOrDefault and getControlColor.
     */
    private var titleFontColorKey= "titleFontColor"
    private var navigationColorKey= "navigationColor"
    private var buttonTextColorKey= "textcolorButtons"
    private fun fetchAppearance(appId: String) {
        fetchEventAppearance(appId, "")
    }

    private fun fetchAppearanceOnline(appId: String) {
        fetchEventAppearanceOnline(appId, "")
    }

    // Event values are stored as "key_eventId"; falls back to the app-wide key.
    private fun lookupAppearance(key: String, eventId: String?): String {
        // Example: key "navigationColor" with eventId "7" reads "navigationColor_7" first, then
        // "navigationColor"; a null cache gives "".
        return if (eventId?.isNotEmpty() == true) {
            var s = appearance?.appearance?.get(key + "_" + eventId) ?: ""
            if (s.isEmpty()) {
                s = appearance?.appearance?.get(key) ?: ""
            }
            s
        } else {
            appearance?.appearance?.get(key) ?: ""
        }
    }

    fun setAppearance(appearance: AppearanceCache) {
        this.appearance = appearance
    }

    fun loadAppearance(appId: String) {
        // parseInt throws NumberFormatException for a non-numeric appId; a zero or negative id, or
        // a disabled flag, takes the local provider path.
        if (Integer.parseInt(appId) > 0 && FeatureFlags2.isEnabled()) {
            fetchAppearanceOnline(appId)
        } else {
            fetchAppearance(appId)
        }
    }

    private fun fetchEventAppearance(appId: String, eventId: String) {
        // A new store is built on each call, so its in-memory field starts out null.
        val store = AppearanceStore()
        val api = AppearanceProvider()
        val storeObservable = store.observeEventAppearance(eventId)
        val apiObservable = api.observeAppearance(appId, eventId)
        // This subscription and the one made inside concat below are two separate subscriptions to
        // apiObservable.
        apiObservable.subscribe(AppearanceConsumer(store))

        // concat subscribes to the API only after the store completes without emitting;
        // firstElement keeps the first value either one yields and then disposes the chain.
        Observable.concat(storeObservable, apiObservable)
            .firstElement()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .toObservable()
            .subscribe(createAppearanceObservable())
    }

    private fun fetchEventAppearanceOnline(appId: String, eventId: String) {
        val store = AppearanceStore()
        val api = AppearanceApi()
        val storeObservable = store.observeEventAppearance(eventId)
        // cache() lets the consumer below and the concat share one upstream subscription, so both
        // receive the same emission instead of each subscribing upstream.
        val apiObservable = api.observeAppearance(appId, eventId).subscribeOn(Schedulers.io()).cache()
        apiObservable.subscribe(EventAppearanceConsumer<AppearanceCache>(store))

        Observable.concat(storeObservable, apiObservable)
            .firstElement()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .toObservable()
            .subscribe(createAppearanceObservable())
    }

    fun loadEventAppearance(appId: String, eventId: String) {
        if (Integer.parseInt(appId) > 0 && FeatureFlags2.isEnabled()) {
            fetchEventAppearanceOnline(appId, eventId)
        } else {
            fetchEventAppearance(appId, eventId)
        }
    }


     /**
      * Checks the event row for the control first, then the app row when the event row has no
      * "value"; returns null when neither row has one.
      */
     fun getControlValue(controlname:String,appid:String, eventid:String?): String? {
         val eventId: String? = eventid
         var ja = DatabaseHelper.findFirst("eventappearance", "controlname == '" + controlname + "' AND eventid", eventId)
         if(!ja.has("value")){
             ja = DatabaseHelper.findFirst("appearance","controlname == '" + controlname + "' AND appid",appid)
         }

        if(ja.has("value")){
            return ja.getString("value")
        }


        return null
    }

    fun getAppearanceMap(appid:String, eventId:String):Hashtable<String,String>
    {
        var map : Hashtable<String, String> = Hashtable()


        // App-wide rows are keyed by the bare controlname; rows with a null value are skipped, and
        // a later row with the same name overwrites an earlier one.
        val listApprance = DatabaseHelper.queryAllMatching("appearance", "appid =?", arrayOf(appid))
        for (ja in listApprance) {
            val controlValue = ja.getValue("value", false)
            if(controlValue!=null){
                map.put(ja.getValue("controlname", false),controlValue)
            }
        }

        if(eventId.isEmpty()){
            Dev.log("Appearance","Event appearance cache skip as event id is empty")
        }
        else{
            val listEventapprance = DatabaseHelper.queryAllMatching("eventappearance", "eventid =?", arrayOf(eventId))
            for(ja in listEventapprance){
                val controlValue = ja.getValue("value", false)
                if(controlValue!=null){
                    // Event rows are keyed "controlname_eventId", the form that lookupAppearance
                    // and getString read as overrides, so both layers share one map.
                    map.put(ja.getValue("controlname", false) + "_" + eventId,controlValue)
                }
            }
        }


        return map
    }

    fun getColor(key: String, eventId: String?, colorIcon: Int): Int {
        // value is never null here, so the null-safe check below acts only as an emptiness test.
        val value = if (appearance != null) {
            if (!appearance!!.appearance.isEmpty()) {
                lookupAppearance(key, eventId)
            } else {
                Dev.log(
                    "Appearance",
                    "Error while get 4 : ResourceCache not found so returning default color"
                )
                ""
            }
        } else {
            Dev.log(
                "Appearance",
                "Error while get 4 : ResourceCache not found so returning default color"
            )
            ""
        }
        // Example: a missing "navigationColor" gives Color.BLACK; a missing "background" gives
        // colorIcon, or #e3e3e3 when colorIcon is -1; a stored "ff0000" parses to red.
        // Color.parseColor throws IllegalArgumentException for text it cannot read.
        return if (value?.isEmpty() == true) {
            if (key == titleFontColorKey || key == navigationColorKey || key == buttonTextColorKey) {
                Color.BLACK
            } else {
                if (-1 == colorIcon) defaultColor else colorIcon
            }
        } else Color.parseColor("#" + value)
    }

    /**
     * Same resolution as getColor but with no caller colour, so any missing key outside the three
     * black keys gives defaultColor.
     */
    fun getColorOrDefault(key: String, eventId: String?): Int {
        val value = if (appearance != null) {
            if (!appearance!!.appearance.isEmpty()) {
                lookupAppearance(key, eventId)
            } else {
                Dev.log(
                    "Appearance",
                    "Error while get 3 : ResourceCache not found so returning default color"
                )
                ""
            }
        } else {
            Dev.log(
                "Appearance",
                "Error while get 3 : ResourceCache not found so returning default color"
            )
            ""
        }
        return if (value?.isEmpty() == true) {
            if (key == titleFontColorKey || key == navigationColorKey || key == buttonTextColorKey) {
                Color.BLACK
            } else {
                defaultColor
            }
        } else Color.parseColor("#" + value)
    }

    private fun createAppearanceObservable(): io.reactivex.Observer<AppearanceCache> {
        return AppearanceCallback()
    }

    fun getString(key: String, eventId: String?): String {
        // A missing or empty cache returns the key itself, while a key that is absent from a
        // non-empty cache returns "".
        if (appearance == null || appearance!!.appearance.isEmpty()) {
            Dev.log("Appearance", "Error while get 1 : ResourceCache not found")
            return key
        }
        var output: String
        if (eventId?.isNotEmpty() == true) {
            output = appearance?.appearance?.get(key + "_" + eventId) ?: ""
            if (output.isEmpty()) output = appearance?.appearance?.get(key) ?: ""
        } else {
            output = appearance?.appearance?.get(key) ?: ""
        }
        return output
    }


    /**
     * Database-backed counterpart of getColor: with no eventId it queries only the app table,
     * otherwise the event row with the app row as fallback. The same black, colorIcon and grey
     * defaults apply.
     */
    fun getControlColor(controlname: String, appid: String, eventId: String?, colorIcon: Int): Int {
        var ja:DbRow
        if(StringUtils.isEmpty(eventId)){
            ja = DatabaseHelper.findFirst("appearance","controlname == '" + controlname + "' AND appid",appid)
        }
        else
        {
            ja = DatabaseHelper.findFirst("eventappearance", "controlname == '" + controlname + "' AND eventid", eventId)

            if(!ja.has("value")){
                ja = DatabaseHelper.findFirst("appearance","controlname == '" + controlname + "' AND appid",appid)
            }

        }



        return if(ja.has("value")){
           Color.parseColor("#"+ja.getString("value")!!)
        } else{
            if(controlname == titleFontColorKey || controlname == navigationColorKey || controlname == buttonTextColorKey){
                Color.BLACK
            }

            else{
            if(-1 == colorIcon) {
                Color.parseColor("#e3e3e3")
            }else {
                colorIcon
            }
        }
        }
    }
}
