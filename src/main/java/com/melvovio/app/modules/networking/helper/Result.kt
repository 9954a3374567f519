package com.melvovio.app.modules.networking.helper

/**
 * A task's outcome key (one of ContactRepository's ERROR_... keys) with the object it concerns.
 */
class Result(val message: String, val data: Any?)
