package com.melvovio.app.modules.networking.helper

/**
 * Receives the status key of a registrant update (discoverable).
 */
interface ContactGetCallback : ResponseCallback {
    fun notifyStatus(status: String)
}
