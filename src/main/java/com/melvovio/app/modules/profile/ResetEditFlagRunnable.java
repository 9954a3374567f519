/*
 * Clears the edit-profile ignoreChanges flag, which it reaches from an AddInterestTask through the
 * owner chain.
 */
package com.melvovio.app.modules.profile;

class ResetEditFlagRunnable implements Runnable {
    final AddInterestTask owner;

    ResetEditFlagRunnable(AddInterestTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.owner.ignoreChanges = false;
    }
}
