/*
 * Holds one poll question as Gson maps it from JSON, using the lowercase keys given in each
 * SerializedName, with the question's answer choices nested as a list of Option objects; plain
 * getters and setters read and replace the fields with no checks.
 */
package com.melvovio.app.modules.voting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PollQuestionData {

    @SerializedName("questionid")
    private String questionId;

    @SerializedName("votingpollid")
    private String votingPollId;

    @SerializedName("question")
    private String question;

    /**
     * The vote count is kept as text, exactly as it arrives, so callers must parse it themselves.
     */
    @SerializedName("questionvotecount")
    private String voteCount;

    @SerializedName("options")
    private List<Option> options;

    /**
     *
     * @return
     * The options
     */
    public List<Option> getOptions() {
        // Returns the stored list itself, so changes a caller makes to it show in this object; it
        // is null when the JSON had no options key.
        return options;
    }

    /**
     *
     * @return
     * The question
     */
    public String getQuestion() {
        return question;
    }

    /**
     *
     * @return
     * The questionId
     */
    public String getQuestionId() {
        return questionId;
    }

    /**
     *
     * @return
     * The votecount
     */
    public String getVoteCount() {
        return voteCount;
    }

    /**
     *
     * @param options
     * The Options
     */
    public void setOptions(List<Option> options) {
        this.options = options;
    }

    /**
     *
     * @param questionId
     * The questionId
     */
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     *
     * @param voteCount
     * The votecount
     */
    public void setVoteCount(String voteCount) {
        this.voteCount = voteCount;
    }

    /**
     *
     * @param votingPollId
     * The votingPollId
     */
    public void setVotingPollId(String votingPollId){
        this.votingPollId = votingPollId;
    }


    /**
     *
     * @param question
     * The question
     */
    public void setQuestion(String question) {
        this.question = question;
    }


}
