/*
 * Supplies news data from the local database and from the remote API. getSocialLinks builds (type
 * number, localized label, value) entries: a fixed general channel first, then Twitter, Facebook
 * and Instagram entries, each added only when the event's social record has the matching keys.
 * fetchNews queries the getNews/complete endpoint, maps each JSON entry into a NewsItem and, for
 * type 1 only, caches the raw array under "news". It then returns the items sorted with
 * NewsDateComparator. loadNews reads one cached row back by id, using the stored names txt, image
 * and datum that the cache mapping in fetchNews sets up.
 */
package com.melvovio.app.modules.news

import kotlin.Pair
import com.melvovio.app.utils.ApiClient
import com.melvovio.app.utils.AppConfig2
import com.melvovio.app.utils.DateFormatter2
import com.melvovio.app.utils.DeviceIds
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.JsonStore
import com.melvovio.app.utils.database.DatabaseHelper as DB
import com.melvovio.app.utils.localization.LocalizedText
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class NewsProvider {

    /**
     * The first number tells the channels apart; general is 1 and Twitter is 3, the same values
     * fetchNews accepts as types.
     */
    fun getSocialLinks(): ArrayList<Triple<Int, String, String>> {
        val links = ArrayList<Triple<Int, String, String>>()
        links.add(Triple(
            1,
            LocalizedText.getLocalized("activityfeed_channel_general"),
            ""
        ))
        val data = DB.getFirstObject(
            "social", "eventid", Event.getInstance().id
        )
        // Either key adds the Twitter entry, but its value always comes from twithash, so a record
        // with only "twitter" gives an empty value.
        if (data.hasKey("twitter") || data.hasKey("twithash")) {
            links.add(Triple(
                3,
                LocalizedText.getLocalized("news_label_twitter"),
                data.getString("twithash", "", false)
            ))
        }
        if (data.hasKey("facebookurl")) {
            links.add(Triple(
                2,
                LocalizedText.getLocalized("news_label_facebook"),
                data.getString("facebookurl", "", false)
            ))
        }
        if (data.hasKey("instagramurl")) {
            links.add(Triple(
                4,
                LocalizedText.getLocalized("news_label_instagram"),
                data.getString("instagramurl", "", false)
            ))
        }
        return links
    }

    /**
     * The id is passed as a bound argument to the "id =?" selection.
     */
    fun loadNews(id: String): NewsItem {
        val data = DB.getFirstObject(
            "news", "id =?", arrayOf(id)
        )
        var timeAgo = ""
        // Without a datum value the comments stay an empty string.
        if (data.hasKey("datum")) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            val date = try {
                sdf.parse(data.get("datum", false))
            } catch (e: Exception) {
                // A datum that cannot be parsed is treated as the current moment.
                Date()
            }
            timeAgo = DateFormatter2.formatRelative(date.time)
        }
        return NewsItem(id).apply {
            date = data.get("datum", false)
            // The stored title is placed in author, which the list screen shows as the row title.
            author = data.get("title", false)
            description = data.get("txt", false)
            link = data.get("image", false)
            category = data.get("loggingPath", false)
            comments = timeAgo
        }
    }

    fun fetchNews(type: Int): ArrayList<NewsItem> {
        val items = ArrayList<NewsItem>()
        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", Event.getInstance().id))
        // Any type other than 1 or 3 sends no type parameter.
        when (type) {
            1 -> params.add(BasicNameValuePair("type", "news"))
            3 -> params.add(BasicNameValuePair("type", "twitter"))
        }
        params.add(BasicNameValuePair("lang", DeviceIds.getLanguage(Event.getInstance().id)))

        val newsCacheName = "news"
        val response = ApiClient.get("getNews/complete", params)
        // A null response skips parsing, so an empty list is returned.
        if (response != null) {
            try {
                val obj = JSONObject(response)
                val arr = obj.optJSONArray("data")
                if (arr != null) {
                    val count = arr.length()
                    for (i in 0 until count) {
                        // Entries that are not JSON objects are skipped.
                        val item = arr.optJSONObject(i) ?: continue
                        val id = item.optString("id")
                        if (id == null) continue
                        val news = NewsItem(id).apply {
                            idStr = item.optString("id_str")
                            date = item.optString("date")
                            author = item.optString("title")
                            description = item.optString("content")
                            link = item.optString("imageurl")
                            source = item.optString("source")
                            subtype = item.optString("subtype")
                            // A missing url becomes an empty string.
                            url = item.optString("url", "")
                            authorName = item.optString("authorName")
                            authorImage = item.optString("authorImage")
                            category = item.optString("loggingPath")
                            fromUser = item.optString("from_user")
                        }
                        items.add(news)
                    }

                    // An empty data array triggers no save, so whatever the store already holds is
                    // left as it was.
                    if (count > 0) {
                        // cache only for news
                        if (1 == type) {
                            // The success mark is set only after save returns; endTransaction runs
                            // in finally whether or not save throws.
                            DB.beginTransaction()
                            try {
                                // Each pair links a stored name to a JSON key; loadNews reads txt,
                                // image and datum back as description, link and date.
                                val fields = ArrayList<Pair<String, String>>()
                                fields.add(Pair("txt", "content"))
                                fields.add(Pair("image", "imageurl"))
                                fields.add(Pair("datum", "date"))
                                JsonStore.save(newsCacheName, arr, fields)
                                DB.setTransactionSuccessful()
                            } catch (e: Exception) {
                                AppConfig2.Dev.logError("News", "Error while parsing news data : ${e.localizedMessage}")
                            } finally {
                                DB.endTransaction()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A parse failure part way through keeps the items already added, and they are
                // still sorted and returned.
                AppConfig2.Dev.logError("News", "Error while parsing news ${e.localizedMessage}")
            }
        }
        Collections.sort(items, NewsDateComparator())

        return items
    }

}
