package com.melvovio.app.modules.networking.helper

/**
 * What [com.melvovio.app.modules.contacts.home.ContactRepository] hands its task results to; the
 * repository tells the kinds apart by their sub-interfaces.
 */
interface ResponseCallback
