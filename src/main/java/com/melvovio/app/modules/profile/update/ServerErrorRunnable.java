/*
 * Reports a profile update whose reply lacked status 200 with data ok as a failure.
 */
package com.melvovio.app.modules.profile.update;

class ServerErrorRunnable implements Runnable {

			final ProfileManager.UpdateThread thread;
			ServerErrorRunnable(ProfileManager.UpdateThread thread) {
				this.thread = thread;
			}

			public void run() {
				thread.listener.onFailure();
			}
		}
