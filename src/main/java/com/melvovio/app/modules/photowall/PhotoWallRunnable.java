/*
 * A Runnable in the photo-wall package whose run method does nothing.
 */
package com.melvovio.app.modules.photowall;

class PhotoWallRunnable implements Runnable {

    public void run() {
    }
}
