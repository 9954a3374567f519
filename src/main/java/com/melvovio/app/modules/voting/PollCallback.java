/*
 * Receives the id of a poll option when that option is selected.
 */
package com.melvovio.app.modules.voting;

public interface PollCallback {
    void onItemSelected(String optionId);
}
