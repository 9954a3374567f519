/*
 * Fetches an app's appearance settings from the API and replaces the matching locally kept rows
 * with them. storeAppearance requests "appearance/get" and reads the "data" object. Inside one
 * database transaction it deletes the existing "appearance" rows for each appid and the
 * "eventappearance" rows for each eventid in the response, then passes both arrays to JsonStore.
 * Code outside the class reaches the private method through the companion's storeAppearanceFor.
 * observeAppearance wraps the same work in an Observable built from NetworkAppearanceSource.
 */
package com.melvovio.app.utils.appearance.cache

import android.app.Application
import android.content.Context
import com.melvovio.app.TCApplication
import com.melvovio.app.utils.ApiClient
import com.melvovio.app.utils.JsonStore
import com.melvovio.app.utils.AppConfig2.Dev
import com.melvovio.app.utils.database.DatabaseHelper
import io.reactivex.Observable
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONArray
import org.json.JSONObject

class AppearanceApi {
    /**
     * Runs on whatever thread calls it and returns nothing. Every failure is only logged, so a
     * caller cannot tell from this call whether anything changed.
     */
    private fun storeAppearance(appid : String, eventid : String){
        val tcApplication: Application = TCApplication.getInstance()
        val context: Context = tcApplication.applicationContext
        val params: MutableList<NameValuePair> = java.util.ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("appid", appid))
        params.add(BasicNameValuePair("devicetype", "phoneregular"))
        // A null or empty response returns before any transaction starts, so the rows already held
        // stay as they were.
        val response: String? = ApiClient.get("appearance/get", params, context)
        if (response == null || response.isEmpty()
        ) {
            Dev.log("Appearance", "Empty response for appearance from API")
            return
        }
        try {
            // A response that parses but has no "data" object also returns early, leaving existing
            // rows in place.
            val data: JSONObject? = JSONObject(response).optJSONObject("data")
            if (data == null) {
                return
            }
            // The deletes and the JsonStore calls share this transaction. setTransactionSuccessful
            // is reached only if nothing throws out of the block, and the finally ends the
            // transaction on both paths.
            DatabaseHelper.beginTransaction()
            try {
                // GET THE IDS FROM THE RESPONSES AND DELETE THE APPEARANCE FOR THEM
                if (data.has("appearance")) {
                    try {
                        val appearance: JSONArray? = data.optJSONArray("appearance")
                        if (appearance != null && appearance.length() > 0) {
                            // ids limits deleteRows to one call per distinct appid. For example,
                            // entries with appids "7", "7" and "9" produce two deletes.
                            val ids = java.util.ArrayList<String>()
                            for (i in 0 until appearance.length()) {
                                val app: JSONObject? = appearance.optJSONObject(i)
                                if (app != null && app.has("appid")) {
                                    val id = app.getString("appid")
                                    if (!ids.contains(id)) {
                                        Dev.debug("Removed appearance for app #$id")
                                        ids.add(id)
                                        DatabaseHelper.deleteRows("appearance", "appid", id)
                                    }
                                }
                            }
                        }
                    } catch (ex: java.lang.Exception) {
                        Dev.log(
                            "Appearance",
                            "Error while parsing app appearance from API"
                        )
                    }
                }
                if (data.has("eventappearance")) {
                    try {
                        val appearance: JSONArray? = data.optJSONArray("eventappearance")
                        if (appearance != null && appearance.length() > 0) {
                            val ids = java.util.ArrayList<String>()
                            for (i in 0 until appearance.length()) {
                                val evt: JSONObject? = appearance.optJSONObject(i)
                                if (evt != null && evt.has("eventid")) {
                                    val id = evt.getString("eventid")
                                    if (!ids.contains(id)) {
                                        Dev.debug("Removed appearance for event #$id")
                                        ids.add(id)
                                        DatabaseHelper.deleteRows("eventappearance", "eventid", id)
                                    }
                                }
                            }
                        }
                    } catch (ex: java.lang.Exception) {
                        Dev.log(
                            "Appearance",
                            "Error while parsing event appearance from API"
                        )
                    }
                }
                // Storing follows both delete passes, so the old rows for every listed id are
                // removed before JsonStore receives the arrays. If a key holds something other
                // than an array, optJSONArray yields null, and JsonStore gets that null.
                if (data.has("appearance")) {
                    JsonStore.store("appearance", data.optJSONArray("appearance"))
                }
                if (data.has("eventappearance")) {
                    JsonStore.store("eventappearance", data.optJSONArray("eventappearance"))
                }
                DatabaseHelper.setTransactionSuccessful()
            } finally {
                DatabaseHelper.endTransaction()
            }
        } catch (e: java.lang.Exception) {
            Dev.log("Localization", "Error while getting & storing the appearance : " + e.message)
        }
    }

    companion object {
    /**
     * Lets other classes run the private storeAppearance on a given instance.
     * NetworkAppearanceSource calls it this way.
     */
    fun storeAppearanceFor(appearanceApi: AppearanceApi, appid: String, eventId: String) {
        appearanceApi.storeAppearance(appid, eventId)
    }
}

    /**
     * Nothing is fetched until someone subscribes, and each subscription repeats the request and
     * the store. Because Observable.create runs on the subscribing thread unless a scheduler is
     * applied, the network call happens there.
     */
    fun observeAppearance(appId : String, eventId : String): Observable<AppearanceCache> {
       return Observable.create(NetworkAppearanceSource(this,appId, eventId))
       }
}
