/*
 * Shows a voting poll one question at a time, lets the user pick an option, and submits each
 * answer before moving to the next question. onCreateView reads the poll id and poll from the
 * arguments, and setupViews starts loader 200002 to fetch the questions. onLoadFinished then
 * resumes at the question after the last answered one. The option adapter reports the choice
 * through onItemSelected, and the vote button sends it through loader 200003. On success the index
 * advances and the choice clears; after the last question either a final-message dialog or a
 * handler message follows. Both loaders use this fragment as their callbacks, so onLoadFinished
 * tells them apart by loader id.
 */
package com.melvovio.app.modules.voting;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextKeys;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.network.AsyncInputLoader;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class PollQuestionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, PollCallback {

    /**
     * Inflated layout. onDestroyView sets it to null, and onLoadFinished checks for that null so a
     * result arriving after the view is gone does not touch released views.
     */
    private View rootView;
    private TextView questionText, questionNumberText;
    private OptionAdapter adapter;
    private Button voteButton;
    ProgressBar progressBar;
    private TextView notAvailableText;
    RelativeLayout questionLayout;
    private RecyclerView recyclerView;
    private String pollId;
    private PollObject poll;
    private List<PollQuestionObject> questions = new ArrayList<>();
    /**
     * Position of the question on screen. It is set from lastAnsweredIndex after loading and
     * incremented after each accepted answer.
     */
    private int questionIndex = 0;
    /**
     * Option chosen for the current question. Null means nothing is chosen, which blocks
     * submitting, and it is reset to null after each accepted answer.
     */
    private String answerId;
    /**
     * Size of the question list captured at load time, compared with questionIndex to detect the
     * last question.
     */
    private int questionCount;
    /**
     * PollHandler receives this fragment; message 2 is sent when the last question is answered and
     * the poll has no final message.
     */
    Handler handler = new PollHandler(this);

    /**
     * Hides the question layout and shows the progress bar until the result comes back. It sends
     * the event id, poll id, language and the device's ANDROID_ID, and the answer arrives in
     * onLoadFinished under loader id 200002.
     */
    private void loadQuestions(String pollId) {
        questionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params.add(new ParcelableNameValuePair("eventid", Event.getInstance().getEventId()));
        params.add(new ParcelableNameValuePair("pollid", pollId));
        params.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguage(getActivity(), Event.getInstance().getEventId())));
        String Udid = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.add(new ParcelableNameValuePair("udid", Udid));
        VotingRequestObject requestObject = new VotingRequestObject(params, true);
        // The same number is used as the operation id and the loader id, so onLoadFinished can
        // route the result by loader id.
        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(200002, requestObject);
        asyncInputOperations.setQuery("Select * from votingpollquestions where votingpollid = " + pollId);
        Bundle loaderBundle = new Bundle();
        loaderBundle.putParcelable("votingRequestObject", asyncInputOperations);
        FragmentActivity activity = getActivity();
        // With no attached activity no request is made, and the progress bar stays visible.
        if (activity != null) {
            // An existing loader must be restarted so the new bundle is used, because initLoader
            // reuses a live loader with its old arguments. forceLoad starts the work at once in
            // both branches.
            Loader<Object> loader = activity.getSupportLoaderManager().getLoader(200002);
            if (loader != null) {
                activity.getSupportLoaderManager().restartLoader(200002, loaderBundle, this).forceLoad();
            } else {
                activity.getSupportLoaderManager().initLoader(200002, loaderBundle, this).forceLoad();
            }
        }
    }

    /**
     * Binds the views from rootView, so it must run after inflation and before setupViews, which
     * uses voteButton and the text views. The "not available" text stays hidden until a load
     * returns an empty list.
     */
    private void initViews() {
        questionText = rootView.findViewById(R.id.tv_poll_question);
        questionNumberText = rootView.findViewById(R.id.tv_question_number);
        voteButton = rootView.findViewById(R.id.button_vote);
        progressBar = rootView.findViewById(R.id.pb_loading);
        notAvailableText = rootView.findViewById(R.id.tv_polls_not_available);
        questionLayout = rootView.findViewById(R.id.rel_poll_question);
        recyclerView = rootView.findViewById(R.id.recycler_view_options);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        notAvailableText.setVisibility(View.GONE);
        notAvailableText.setText(LocalizedText.getLocalized(TextKeys.voting_text_default));
        voteButton.setText(LocalizedText.getLocalized(TextKeys.button_next));
    }

    /**
     * Starts the question load first, then styles the texts and the vote button from localized
     * colour values.
     */
    private void setupViews() {
        loadQuestions(pollId);
        ViewHelper.applyTypeface(questionText);
        ViewHelper.setTextColor(R.id.tv_poll_question, LocalizedText.getInt("textcolor"), rootView);
        ViewHelper.applyTypeface(questionNumberText);
        ViewHelper.setTextColor(R.id.tv_question_number, LocalizedText.getInt("textcolor"), rootView);
        ViewHelper.setButtonTextColor(R.id.button_vote, LocalizedText.getInt("textcolorButtons"), voteButton);
        voteButton.setOnClickListener(this);
        // The cast requires the vote button's background to be a shape drawable; any other
        // drawable type throws ClassCastException here.
        GradientDrawable voteBackground = (GradientDrawable) voteButton.getBackground();
        int buttonBackgroundColor = LocalizedText.getInt("buttonBackgroundColor");
        voteBackground.setColor(buttonBackgroundColor);
        // A one-pixel stroke in the fill colour makes the border blend into the button.
        voteBackground.setStroke(1, buttonBackgroundColor);
    }

    /**
     * Closes this fragment first. It opens the results screen, passing the poll id and the poll,
     * only when getShowResult equals "1" ignoring case; otherwise the user just leaves the poll.
     */
    final void openResults() {
        Intent cheatIntent;
        Navigator.closeFragment(this);
        cheatIntent = new Intent();
        cheatIntent.putExtra("pollid", poll.getId());
        cheatIntent.putExtra("poll", poll);
        if (poll.getShowResult().equalsIgnoreCase("1")) {
            Navigator.navigate(getActivity(), cheatIntent, Navigator.POLL_RESULTS, poll.getTitle());
        }
    }

    /**
     * Clears every view reference after the view is destroyed. The null rootView is what makes
     * late loader results return early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.voteButton = null;
        this.progressBar = null;
        this.questionText = null;
        this.questionNumberText = null;
        this.recyclerView = null;
        this.questionLayout = null;
        this.notAvailableText = null;
        this.adapter = null;
        this.rootView = null;
        this.contentView = null;
    }

    /**
     * For the vote button it checks, in order, that an option is chosen, then that there is a
     * connection, and only then submits the current question. A negative index is clamped to 0
     * before the list lookup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_vote:
                if (answerId == null) {
                    Snackbar snackbar = Snackbar.make(rootView, LocalizedText.getLocalized(TextKeys.voting_choose_option_error), Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if(!NetworkUtils.isConnected(getActivity())) {
                    Snackbar snackbar = Snackbar.make(rootView, LocalizedText.getLocalized(TextKeys.voting_error_no_connection), Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    int index = questionIndex;
                    if(index <0){
                        index = 0;
                    }
                    submitAnswer(questions.get(index));
                }
                break;
        }
    }

    /**
     * Both loader ids use the same loader type. The request travels in the bundle under
     * "votingRequestObject"; with null args a null operation is passed on, and VotingDataLoader
     * gets this fragment.
     */
    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncInputOperations object = null;
        if (args != null) {
            object = args.getParcelable("votingRequestObject");
        }
        return new AsyncInputLoader<>(getActivity(), new VotingDataLoader(this), object);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {

    }

    /**
     * The arguments must be non-null and must be read before setupViews, because loadQuestions
     * uses pollId and openResults uses poll.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_poll_question, container, false);
        pollId = getArguments().getString("pollid");
        poll = getArguments().getParcelable("poll");
        initViews();
        setupViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the poll detail view under code "105" with the current pollId field.
        Analytics.track(this, Analytics.buildParams("105", "detail", this.pollId));
    }

    /**
     * Callback from OptionAdapter when the user picks an option. It is also called with null after
     * a successful submit to clear the choice.
     */
    @Override
    public void onItemSelected(String answerId) {
        this.answerId = answerId;
    }

    /**
     * Fills the header and option list for one question. For example, index 1 of 3 questions shows
     * "2", the localized "in" word, then "3". A new adapter is built on every call, so the
     * previous question's selection display is discarded.
     */
    private void showQuestion(List<PollQuestionObject> questions, int questionIndex, int questionListSize) {

        questionNumberText.setText((questionIndex + 1) + " " + LocalizedText.getLocalized(TextKeys.in)
            + " " + questionListSize);
        List<Option> questionOptionList = new ArrayList<>();
        questionOptionList = questions.get(questionIndex).getOptions();
        String question = questions.get(questionIndex).getQuestion();
        questionText.setText(question);
        adapter = new OptionAdapter(questionOptionList, getActivity(), getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Hides the question while the answer is in flight. It sends the event, poll, question and
     * answer ids with the language and ANDROID_ID, and the reply arrives in onLoadFinished under
     * loader id 200003.
     */
    private void submitAnswer(PollQuestionObject pollQuestionObject) {
        questionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params.add(new ParcelableNameValuePair("eventid", Event.getInstance().getEventId()));
        params.add(new ParcelableNameValuePair("votingpollid", pollId));
        params.add(new ParcelableNameValuePair("votingpollquestionid", pollQuestionObject.getQuestionId()));
        params.add(new ParcelableNameValuePair("votingpollquestionanswerid", answerId));
        params.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguage(getActivity(), Event.getInstance().getEventId())));
        String Udid = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.add(new ParcelableNameValuePair("udid", Udid));
        VotingRequestObject requestObject = new VotingRequestObject(params, true);
        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(200003, requestObject);
        Bundle loaderBundle = new Bundle();
        loaderBundle.putParcelable("votingRequestObject", asyncInputOperations);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Loader<Object> loader = activity.getSupportLoaderManager().getLoader(200003);
            if (loader != null) {
                activity.getSupportLoaderManager().restartLoader(200003, loaderBundle, this).forceLoad();
            } else {
                activity.getSupportLoaderManager().initLoader(200003, loaderBundle, this).forceLoad();
            }
        }
    }

    /**
     * Returns the index after the last answered question, or 0 when every question is answered.
     */
    private int lastAnsweredIndex(List<PollQuestionObject> pollQuestionObjectList) {
        // Flags "1","0","1","0" leave the last "1" at position 2, giving 3. If all four are "1"
        // the result is 4, and if none is "1" it stays 0.
        int index = 0;
        List<PollQuestionObject> answeredPolls = new ArrayList<>();
        for (PollQuestionObject pollQuestionObject : pollQuestionObjectList) {
            if (pollQuestionObject.getIsAnswered().equalsIgnoreCase("1")) {
                index = pollQuestionObjectList.indexOf(pollQuestionObject);
                index += 1;
            }
        }
        // When every question is answered, the result wraps to the first question instead of
        // pointing past the end.
        if (index == pollQuestionObjectList.size()) {
            index = 0;
        }
        return index;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // Results arriving after onDestroyView are dropped, since the views are gone.
        if (rootView == null) {
            return;
        }
        switch (loader.getId()) {
            // The progress bar is hidden on every outcome. Success needs status "200" or
            // "dbsuccess" with no error; an empty list swaps the question layout for the "not
            // available" text.
            case 200002:
                progressBar.setVisibility(View.GONE);
                questionLayout.setVisibility(View.VISIBLE);
                if (data != null) {
                    VotingResponseObject responseObject = (VotingResponseObject) data;
                    if (responseObject.getStatus() != null && responseObject.getError() == null) {
                        if (responseObject.getStatus().equalsIgnoreCase("200") || responseObject.getStatus().equalsIgnoreCase("dbsuccess")) {
                            questions = (List<PollQuestionObject>) responseObject.getData();
                            if (questions.size() > 0) {
                                questionCount = questions.size();
                                questionIndex = lastAnsweredIndex(questions);
                                showQuestion(questions, questionIndex, questionCount);
                            } else if (questions.size() == 0) {
                                questionLayout.setVisibility(View.GONE);
                                notAvailableText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(rootView, LocalizedText.getLocalized(TextKeys.voting_general_error), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } else {
                        // A missing status or a reported error also hides the vote button, so the
                        // user cannot submit against a failed load.
                        Snackbar snackbar = Snackbar.make(rootView, LocalizedText.getLocalized(TextKeys.voting_general_error), Snackbar.LENGTH_LONG);
                        snackbar.show();
                        voteButton.setVisibility(View.GONE);
                    }
                }
                break;
            // For the answer reply only status "200" counts as success; any other status shows the
            // response's error as a localized key.
            case 200003:
                questionLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (data != null) {
                    VotingResponseObject responseObject = (VotingResponseObject) data;
                    if (responseObject.getStatus().equalsIgnoreCase("200")) {

                        // With 3 questions, a reply for index 2 ends the poll. The final message
                        // is shown in a dialog if present; otherwise the layout is hidden and
                        // message 2 goes to the handler. The return skips advancing the index.
                        if (questionIndex == questionCount - 1) {
                            if (!StringUtils.isEmpty(poll.getFinalMessage())) {
                                AlertDialogs.showAlert(getActivity(), false, "", poll.getFinalMessage(), LocalizedText.getLocalized(TextKeys.ok), new VotingDialogCallback(PollQuestionFragment.this));
                            } else {
                                questionLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                handler.sendEmptyMessage(2);
                            }
                            return;
                        }
                        // Advances to the next question and clears the chosen answer, so the next
                        // vote needs a fresh pick.
                        ++questionIndex;
                        if (questionIndex < questionCount) {
                            showQuestion(questions, questionIndex, questionCount);
                        }
                        onItemSelected(null);
                    } else {
                        Snackbar snackbar = Snackbar.make(rootView, LocalizedText.getLocalized(responseObject.getError()), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
                break;
        }
    }
}
