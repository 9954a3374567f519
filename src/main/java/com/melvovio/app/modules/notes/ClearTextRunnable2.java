/*
 * Runnable that clears the screen's search input by setting its text to an empty string.
 */
package com.melvovio.app.modules.notes;

class ClearTextRunnable2 implements Runnable {
    final BaseListFragment screen;

    ClearTextRunnable2(BaseListFragment screen) {this.screen = screen;}

    @Override
    public void run() {
        screen.searchInput.setText("");
    }
}
