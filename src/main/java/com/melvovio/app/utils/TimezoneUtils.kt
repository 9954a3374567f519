package com.melvovio.app.utils

import java.util.TimeZone

/**
 * The device's time zone id, sent with requests that record when something happened.
 */
object TimezoneUtils {
    val timezone: String
        get() = TimeZone.getDefault().id
}
