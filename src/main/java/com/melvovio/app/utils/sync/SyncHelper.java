/*
 * Empty package-private class with no members or behaviour.
 */
package com.melvovio.app.utils.sync;

class SyncHelper {
}
