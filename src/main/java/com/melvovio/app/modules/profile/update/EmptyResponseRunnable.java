/*
 * Reports a profile update that got an empty response to the thread's listener as a failure.
 */
package com.melvovio.app.modules.profile.update;

class EmptyResponseRunnable implements Runnable {
			final ProfileManager.UpdateThread thread;
			EmptyResponseRunnable(ProfileManager.UpdateThread thread) {
				this.thread = thread;
			}

			public void run() {
				thread.listener.onFailure();
			}
		}
