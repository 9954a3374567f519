/*
 * Reports a profile update that threw during the local save, upload or parsing as a failure.
 */
package com.melvovio.app.modules.profile.update;

class UpdateExceptionRunnable implements Runnable {

			final ProfileManager.UpdateThread thread;
			UpdateExceptionRunnable(ProfileManager.UpdateThread thread) {
				this.thread = thread;
			}

			public void run() {
				thread.listener.onFailure();
			}
		}
