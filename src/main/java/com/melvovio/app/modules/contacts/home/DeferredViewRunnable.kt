/*
 * Adapts a lambda to Runnable; run calls it and ignores its result.
 */
package com.melvovio.app.modules.contacts.home

class DeferredViewRunnable(private val function: () -> Any) : Runnable {
    override fun run() {
        function()
    }
}
