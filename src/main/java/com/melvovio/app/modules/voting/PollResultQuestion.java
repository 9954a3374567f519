package com.melvovio.app.modules.voting;

/** A poll question as voting/votingpollresults returns it: its vote count and its options' percentages. */
public class PollResultQuestion extends PollQuestionObject {
}
