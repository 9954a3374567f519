/*
 * Finds appearance image entries in the local database and hands them to ImageLoader, either as a
 * bulk preload or as a single drawable, and also paints a solid navigation bar bitmap. Two tables
 * are involved: "appearance" holds app-wide rows keyed by AppConfig2.id, and "eventappearance"
 * holds per-event rows. Single lookups check the event row first and fall back to the app row.
 */
package com.melvovio.app.utils.localization

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue

import com.melvovio.app.TCApplication
import com.melvovio.app.utils.AppConfig2
import com.melvovio.app.utils.DensityUtils
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.ImageLoader
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.database.DatabaseHelper

class AppearanceImages {
    fun preloadImages(eventId: String?) {
        //common
        val rows = DatabaseHelper.queryWhereEquals("appearance", "type = 'image' AND appid", AppConfig2.id)
        val app = TCApplication.getInstance()
        val ctx = app.applicationContext
        // Phones skip the iPad splash screens and the tablet header, so those images are not
        // downloaded for nothing.
        val isTablet = ctx.resources.getBoolean(com.dabpumps.d_events.R.bool.tablet)
        for (row in rows) {
            var preload = isTablet
            if (!isTablet) {
                preload = !row.getString("controlname", "", false).equals("splashscreenipadportrait", true)
                if (row.getString("controlname", "", false).equals("splashscreenipadlandscape", true)) preload = false
                if (row.getString("controlname", "", false).equals("tabletHeaderImage", true)) preload = false
            }
            // This runs after the tablet check, so the iPhone 5 splash is preloaded on tablets
            // too.
            if (row.getString("controlname", "", false).equals("splashscreeniPhone5", true)) preload = true
            if (preload) {
                if (row.has("value")) ImageLoader.preload(row.getValue("value", false))
            }
        }

        //event
        val rowsevent = DatabaseHelper.queryWhereEquals("eventappearance", "type", "image")
        var preloadevent: Boolean
        for (row in rowsevent) {
            preloadevent = isTablet
            if (!isTablet) {
                preloadevent = !row.getString("controlname", "", false).equals("splashscreenipadportrait", true)
                if (row.getString("controlname", "", false).equals("splashscreenipadlandscape", true)) preloadevent = false
                if (row.getString("controlname", "", false).equals("tabletHeaderImage", true)) preloadevent = false
            }
            if (preloadevent) {
                if (row.has("value")) ImageLoader.preload(row.getValue("value", false))
            }
        }

        // When StringUtils.isEmpty reports eventId as empty, the current Event instance's id is
        // used instead, for both event images and event assets.
        ImageLoader.preloadEventImages(if (StringUtils.isEmpty(eventId)) Event.getInstance().id else eventId)
        ImageLoader.preloadEventAssets(if (StringUtils.isEmpty(eventId)) Event.getInstance().id else eventId)
        ImageLoader.preloadAppAssets()
        ImageLoader.preloadAppImages()
    }

    /**
     * The listener is always called, either by ImageLoader or directly with null when neither
     * table has a value for controlName.
     */
    fun loadImage(controlName: String, listener: ImageLoader.DrawableListener) {
        // quotes are doubled so the name cannot end the SQL literal early
        val escapedName = controlName.replace("'", "''")
        // An event-specific row for the current event takes priority over the app-wide row.
        val hulproweEventAppearance = DatabaseHelper.findFirst("eventappearance", "controlname == '$escapedName' AND eventid", Event.getInstance().id)
        val hulproweAppAppearance: DbRow
        if (!hulproweEventAppearance.has("value")) {
            hulproweAppAppearance = DatabaseHelper.findFirst("appearance", "controlname = '$escapedName' AND appid", AppConfig2.id)
            if (hulproweAppAppearance.has("value")) {
                ImageLoader.loadDrawable(hulproweAppAppearance.getValue("value", false)!!, listener)
            } else {
                listener.onDrawableLoaded(null)
            }
        } else {
            ImageLoader.loadDrawable(hulproweEventAppearance.getValue("value", false)!!, listener)
        }
    }

    /**
     * Returns a bitmap as wide as the display and as tall as the theme's action bar, filled with
     * the localized navbarColor.
     */
    fun createNavBarImage(context: Context): Bitmap {
        val width = context.resources.displayMetrics.widthPixels
        var height = 0
        val tv = TypedValue()
        // resolveAttribute returns false when the theme has no actionBarSize, and height stays 0.
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) height = TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)

        // A resolved size of 0 also falls back to 48 dp, converted by DensityUtils.
        if (height == 0) height = DensityUtils.dpToPx(48f, context)

        val rect = Rect(0, 0, width, height)
        val b = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        val color = LocalizedText.getInt("navbarColor")
        val paint = Paint()
        paint.color = color
        c.drawRect(rect, paint)
        return b
    }
}
