/*
 * Runnable that reloads notes by calling loadNotes on the screen reached through the given
 * SyncController.
 */
package com.melvovio.app.modules.notes;

class RefreshRunnable implements Runnable {
    final SyncController controller;

    RefreshRunnable(SyncController controller) {this.controller = controller;}

    @Override
    public void run() {
        controller.screen.loadNotes();
    }
}
