/*
 * Tells the update thread's listener that the profile update succeeded, and is posted to the UI
 * thread.
 */
package com.melvovio.app.modules.profile.update;

class UpdateSuccessRunnable implements Runnable {
			final ProfileManager.UpdateThread thread;

			UpdateSuccessRunnable(ProfileManager.UpdateThread thread) {
				this.thread = thread;
			}

			public void run() {
				thread.listener.onSuccess();
			}
		}
