/*
 * Declares one callback taking an event name, optional pin id and arbitrary arguments.
 */
package com.melvovio.app.modules.shared.events.listener

interface EventListener {
    fun onEvent(name: String, pinId: Int?, vararg options: Any?)
}
