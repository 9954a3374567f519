/*
 * Checks every bound poll row: a row whose poll state is "notStarted" (any case) gets its
 * countdown updated, and any other state reloads the poll list and cancels further refreshes.
 */
package com.melvovio.app.modules.voting;

class PollStatusChecker implements Runnable {
        final PollAdapter pollView;
        PollStatusChecker(PollAdapter  pollView) {
            this.pollView = pollView;
        }

        @Override
        public void run() {
            for (PollAdapter.PollViewHolder holder : pollView.pollHolders) {
                // Holds each holder's monitor while its tagged poll is read and updated, so other
                // code synchronizing on the same holder waits.
                synchronized (holder) {

                    PollObject pollObject = (PollObject)holder.itemView.getTag();
                    if (pollView.getPollStatus(pollObject).getState().equalsIgnoreCase("notStarted")) {
                        //update the counter
                        holder.updateCountdown(holder, true);
                    }else {

                        //refresh the poll list
                        pollView.reloadPolls();
                        //stop refreshing
                        pollView.cancelRefresh();
                    }
                }
            }





        }
    }
