/*
 * Shows the results of one voting poll, one question at a time, as either a pie chart with a
 * colour legend or a plain list of options. onCreateView reads the poll id and poll from the
 * fragment arguments, binds the views and then starts the first load through loader 200004, which
 * carries the request and a local query. onLoadFinished stores the returned questions, and the
 * next and previous buttons step through them with currentIndex. displayPoll redraws the screen
 * for that index. A countdown timer with one-second ticks is started alongside the first load and
 * is cancelled, with the handler's pending messages, in onDestroyView.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.LocalizationKeys;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.network.AsyncInputLoader;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback for the poll request and as the click listener for both
 * navigation buttons, so both flows share the options, currentIndex and optionCount fields.
 */
public class PollAnswerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {


	private TextView questionView;
	private TextView votesView;
	TextView timeCountView ;
	ProgressBar circleProgressBar ;

	private RecyclerView optionsRecyclerView;
	private RecyclerView colorOptionsRecyclerView;

	/**
	 * Holds the poll's questions, not their answer options. It is replaced wholesale by each
	 * successful load.
	 */
	private List<PollQuestionObject> options = new ArrayList<>();
	private Button nextButton;
	private Button previousButton;
	private PollObject poll;
    private View rootView;
	/**
	 * Keeps the running countdown so that a reset and onDestroyView can cancel it before a new one
	 * is started.
	 */
	private CountDownTimer timer;
	private long durationMillis;

	Handler handler = new Handler();
	//initially set to 30 seconds
	int durationSeconds = 30 ;
	//current question index
	private int currentIndex;
	private TextView questionNumberView;
	private RelativeLayout answerLayout;
	private PieChartView pieChartView;
	private TextView autoRefreshView;
	/**
	 * Despite the name, this is the number of questions in options, set on each successful load
	 * and used as the bound for next and previous.
	 */
	private int optionCount;
	private ProgressBar loadingBar;
	String pollId;

	/**
	 * Cancels any running timer first so that two countdowns never tick at once. For example, 30
	 * seconds gives durationMillis 30000 and a progress maximum of 30, one step per one-second
	 * tick.
	 */
	void resetCountdown(int seconds) {
		if (timer != null) {
			timer.cancel();
		}
		durationMillis = seconds * 1000;
		circleProgressBar.setMax(seconds);
		startCountdown();
	}


private void tintDrawable(Drawable drawable, int color) {
	// SRC_ATOP paints the colour only over the drawable's existing pixels, so the button keeps its
	// shape and takes the new colour.
	drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
	}
	/**
	 * Must run before setupButtons and loadPoll, which use answerLayout, loadingBar and the
	 * buttons found here.
	 */
	private void bindViews() {
		questionView = rootView.findViewById(R.id.tv_poll_question);
		questionNumberView   = rootView.findViewById(R.id.tv_question_number);
		nextButton = rootView.findViewById(R.id.button_next);
		previousButton = rootView.findViewById(R.id.button_previous);
		loadingBar = rootView.findViewById(R.id.pb_loading);
		TextView tvPollsNotAvailable = rootView.findViewById(R.id.tv_polls_not_available);
		answerLayout = rootView.findViewById(R.id.rel_poll_answer);
		optionsRecyclerView = rootView.findViewById(R.id.recycler_view_options);
		// Each RecyclerView needs its own layout manager instance, because one manager cannot be
		// attached to two views.
		RecyclerView.LayoutManager optLayoutManager = new LinearLayoutManager(getActivity());
		optionsRecyclerView.setLayoutManager(optLayoutManager);
		votesView = rootView.findViewById(R.id.tv_poll_question_votes);
		circleProgressBar = rootView.findViewById(R.id.progressbarCircle);
		timeCountView = rootView.findViewById(R.id.tvTimeCount);
        // The "not available" label is filled with its localised text but stays hidden here.
        tvPollsNotAvailable.setVisibility(View.GONE);
		tvPollsNotAvailable.setText(LocalizedText.getLocalized(LocalizationKeys.POLLS_NOT_AVAILABLE));
		nextButton.setText(LocalizedText.getLocalized(LocalizationKeys.NEXT));
		previousButton.setText(LocalizedText.getLocalized(LocalizationKeys.PREVIOUS));

		colorOptionsRecyclerView =  rootView.findViewById(R.id.recycler_view_option_with_color);
		RecyclerView.LayoutManager colorOptLayoutManager = new LinearLayoutManager(getActivity());
		colorOptionsRecyclerView.setLayoutManager(colorOptLayoutManager);
		pieChartView =  rootView.findViewById(R.id.pie_chart_view);
		autoRefreshView = rootView.findViewById(R.id.tv_auto_refresh);

	}

	private void setupButtons() {
        // Starts the first network load before the views are styled. It shows the loading bar and
        // hides the answer layout until onLoadFinished.
        loadPoll(pollId,true);
		ViewHelper.applyTextColor(questionView);
		ViewHelper.applyTextColor(questionNumberView);
		ViewHelper.applyTextColor(votesView);
		ViewHelper.applyBackgroundColor(R.id.tv_poll_question_votes, LocalizedText.getInt("buttonBackgroundColor"), rootView);

		//button next
	    ViewHelper.applyButtonTextColor(R.id.button_next, LocalizedText.getInt("textcolorButtons"), nextButton);
		// The next and previous buttons start in the theme colour. onLoadFinished then greys
		// previous when the first question is shown.
		tintDrawable(nextButton.getBackground(), LocalizedText.getInt("buttonBackgroundColor"));
		nextButton.setOnClickListener(this);

		//button previous
		ViewHelper.applyButtonTextColor(R.id.button_previous, LocalizedText.getInt("textcolorButtons"), previousButton);
		tintDrawable(previousButton.getBackground(), LocalizedText.getInt("buttonBackgroundColor"));
		previousButton.setOnClickListener(this);

		//start the auto refresh countdown
		resetCountdown(durationSeconds);

		autoRefreshView.setText(LocalizedText.getLocalized(LocalizationKeys.AUTO_REFRESH));


	}
	private void startCountdown() {
		// The timer gets this fragment and ticks every 1000 ms for durationMillis in total.
		timer = new PollCountdownTimer(this, durationMillis, 1000).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		timer.cancel();
		// Passing null removes every pending callback and message posted to this handler, so none
		// run after the view is gone.
		handler.removeCallbacksAndMessages(null);
		// Release view references
		nextButton = null;
		previousButton = null;
		circleProgressBar = null;
		questionView = null;
		questionNumberView = null;
		loadingBar = null;
		votesView = null;
		timeCountView = null;
		circleProgressBar = null;
		optionsRecyclerView = null;
		colorOptionsRecyclerView = null;
		pieChartView = null;
		autoRefreshView = null;
		answerLayout = null;
		rootView = null;
		// baseView is a field of the base class and is cleared together with this fragment's own
		// view references.
		baseView = null;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()){
			case R.id.button_next: //handle next button
				//increase the currentindex counter
				currentIndex = currentIndex + 1;
				if (currentIndex < optionCount) {
					nextButton.setClickable(true);
					//display the question and options, base on current position
					displayPoll(options, currentIndex, optionCount);
					//enable the previous button
					previousButton.setClickable(true);
					tintDrawable(previousButton.getBackground(), LocalizedText.getInt("buttonBackgroundColor"));
					if (currentIndex == optionCount - 1) {

						tintDrawable(nextButton.getBackground(), ContextCompat.getColor(getActivity(), R.color.grey));
						nextButton.setClickable(false);
						//disable the next button
					}
				}

				break;
			case R.id.button_previous: //handle previous button
				// The decrement is guarded, so the index never drops below zero. From index 1 it
				// goes to 0, shows the first question and greys previous.
				if (currentIndex > 0) {
					currentIndex = currentIndex - 1;
				}

				if (currentIndex >= 0) {
					previousButton.setClickable(true);
					//display the question and options, base on current position
					displayPoll(options, currentIndex, optionCount);
					// Going back always leaves a later question, so next is re-enabled and given
					// the theme colour again.
					nextButton.setClickable(true);
					tintDrawable(nextButton.getBackground(), LocalizedText.getInt("buttonBackgroundColor"));
					if (currentIndex == 0) {
						tintDrawable(previousButton.getBackground(), ContextCompat.getColor(getActivity(), R.color.grey));
						previousButton.setClickable(false);
						//disable the previous button
					}

				}

				break;
		}

	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		AsyncInputOperations pollAnswer = null;

		// The args come from loadPoll under "votingRequestObject". Without args, the loader is
		// built with null operations.
		if (args != null) {
			pollAnswer = args.getParcelable("votingRequestObject");
		}

		return new AsyncInputLoader<Object>(getActivity(), new VotingDataLoader(this), pollAnswer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reports the screen view together with the poll id.
		Analytics.trackScreen(this,
				Analytics.createEvent("105", "detail", pollId));
	}

	private void displayPoll(List<PollQuestionObject> PollQuestionObject, int currentIndex, int optionCount) {

		// Builds the position label from the zero-based index. For example, index 1 with 5
		// questions reads "2 OF-text 5".
		questionNumberView.setText((currentIndex+1) + " "+LocalizedText.getLocalized(LocalizationKeys.OF)+" "+optionCount);
		List<Option> optionList = new ArrayList<>();
		optionList = PollQuestionObject.get(currentIndex).getOptions();

		questionView.setText(PollQuestionObject.get(currentIndex).getQuestion());

		votesView.setText(PollQuestionObject.get(currentIndex).getVoteCount()+ " "+LocalizedText.getLocalized(LocalizationKeys.VOTES));
		// Both adapters are rebuilt on every call, but only the one that matches the display type
		// is attached.
		PollResultAdapter optionsAdapter = new PollResultAdapter(optionList,getActivity(),getActivity());
		PollResultPieChartOptionAdapter colorOptionsAdapter = new PollResultPieChartOptionAdapter(optionList,getActivity());

		// The display type is compared without regard to case, and any value other than "pie"
		// falls through to the plain list.
		if (poll.getDisplayType().equalsIgnoreCase("pie")) {

			pieChartView.setVisibility(View.VISIBLE);
			pieChartView.setContentDescription("Pie Chart");
			colorOptionsRecyclerView.setVisibility(View.VISIBLE);
			optionsRecyclerView.setVisibility(View.GONE);

			colorOptionsRecyclerView.setAdapter(colorOptionsAdapter);
			colorOptionsRecyclerView.setNestedScrollingEnabled(false);
			ArrayList<ChartSlice> slices = new ArrayList<>();
			for (Option opt: optionList) {
				// The trailing percent sign is removed first. "12.5%" is parsed as the float 12.5,
				// while "40%" is parsed as the int 40 and then copied into fPercent because the
				// float is still 0.
				String percent = opt.getPercent().replace("%","");
				float fPercent = 0;
				int iPercent = 0;
				if (percent.contains(".")) {
					fPercent = Float.parseFloat(percent);
				} else {
					// A value that is not a number, such as an empty string, makes parseInt throw
					// a NumberFormatException.
					iPercent= Integer.parseInt(percent);
				}
				if (fPercent == 0 && iPercent > 0) {
					fPercent = iPercent;
				}
				// Options at 0 percent add no slice, so the chart only gets slices for options
				// with votes, while the legend still lists every option.
				if (fPercent > 0) {
					slices.add(new ChartSlice(fPercent, Color.parseColor(opt.getColor())));
				}
			}
			pieChartView.setData(slices);
			// The chart is handed a fresh slice list and animated on every redraw, including when
			// the user moves between questions.
			pieChartView.animate(true);

		}else {
			pieChartView.setVisibility(View.GONE);
			colorOptionsRecyclerView.setVisibility(View.GONE);
			optionsRecyclerView.setVisibility(View.VISIBLE);
			optionsRecyclerView.setAdapter(optionsAdapter);
			optionsRecyclerView.setNestedScrollingEnabled(false);
		}



	}

	final void loadPoll(String pollId, boolean showProgressbar ){
		// Callers can pass false to reload without hiding the answers or showing the progress bar.
		if (showProgressbar) {
			//Hide answers of the previous question
			answerLayout.setVisibility(View.GONE);
			//Show progress bar
			loadingBar.setVisibility(View.VISIBLE);
		}
		List<ParcelableNameValuePair> pairs;
		pairs = new ArrayList<>();
		// The event id and language are read from the current event, and the poll id names the
		// poll. All three go into the network request.
		pairs.add(new ParcelableNameValuePair("eventid", Event.getCurrent().getId()));
		pairs.add(new ParcelableNameValuePair("votingpollid", pollId));
		pairs.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguageParam(getActivity() , Event.getCurrent().getId())));

		VotingRequestObject votingReqObject = new VotingRequestObject(pairs, true);
		AsyncInputOperations pollAsyncObject = new AsyncInputOperations(200004, votingReqObject);

		// sqlEscapeString wraps the id in single quotes and escapes embedded quotes, so the id is
		// compared as a string literal in the local query.
		String query = "Select * from votingpollquestions where votingpollid = " + DatabaseUtils.sqlEscapeString(String.valueOf(pollId));
		pollAsyncObject.setQuery(query);
		Bundle args = new Bundle();
		args.putParcelable("votingRequestObject", pollAsyncObject);
		// If loader 200004 already exists, it is restarted so that the new args are used.
		// Otherwise it is created. forceLoad starts the work at once in both cases.
		if(LoaderManager.getInstance(this).getLoader(200004) != null){
			LoaderManager.getInstance(this).restartLoader(200004, args, this).forceLoad();
		}else {
			LoaderManager.getInstance(this).initLoader(200004, args, this).forceLoad();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_poll_answer, container, false);
		//read the fragment arguments
		pollId = getArguments().getString("pollid");
		poll = getArguments().getParcelable("poll");
		// Bind views
		bindViews();
		// Setup buttons to answer poll
		setupButtons();

		return rootView;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object answers) {
        // Only the poll loader's results are handled here. The loading bar is hidden before the
        // null and status checks, so even an empty result shows the answer layout.
        if (loader.getId() == 200004) {

			loadingBar.setVisibility(View.GONE);
			answerLayout.setVisibility(View.VISIBLE);

			if (answers != null) {

				VotingResponseObject responseObject = (VotingResponseObject) answers;

				// A missing status or any error object shows the localised error snackbar. A null
				// result shows nothing at all.
				if (responseObject.getStatus() != null && responseObject.getError() == null) {



					// Both "200" from the network and "dbsuccess" from the local database count as
					// success.
					if (responseObject.getStatus().equalsIgnoreCase("200") || responseObject.getStatus().equalsIgnoreCase("dbsuccess")) {

						options = (List<PollQuestionObject>) responseObject.getData();
						// more than 0 options
						if (options.size() > 0) {
							optionCount = options.size();
							//default is first item
							displayPoll(options, currentIndex, optionCount);
							//first poll set to active
							if (currentIndex == 0) {
								tintDrawable(previousButton.getBackground(), ContextCompat.getColor(getActivity(), R.color.grey));

								previousButton.setClickable(false);
							}
						}
						// single item ( then hide buttons)
						if (options.size() == 1) {
							nextButton.setVisibility(View.GONE);
							previousButton.setVisibility(View.GONE);
						}
					}

				}else {
					Snackbar.make(rootView,LocalizedText.getLocalized(LocalizationKeys.ERROR), Snackbar.LENGTH_LONG).show();
				}

			}
		}
    }

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}


	/**
	 * Draws the legend for the pie chart, with one row per option showing its colour dot and
	 * either its text or its image.
	 */
	private class PollResultPieChartOptionAdapter extends RecyclerView.Adapter<PollResultPieChartOptionAdapter.PollResultOptionViewHolder>{
		private List<Option> options = new ArrayList<>();
		private Context context;

		public PollResultPieChartOptionAdapter(List<Option> options, Context context) {
			this.options = options;
			this.context = context;
		}

		@Override
		public int getItemCount() {
			return options.size();
		}

		@Override
		public void onBindViewHolder(PollResultOptionViewHolder voteOptionViewHolder, int position) {
			Option option = options.get(position);
			// The cast relies on the view holder having set circle_option_color as the background.
			// The fill and the 2-pixel stroke both use the option's colour, which parseColor
			// rejects with an exception if it is not a colour string.
			GradientDrawable drawable = (GradientDrawable) voteOptionViewHolder.colorView.getBackground();
			drawable.setColor(Color.parseColor(option.getColor()));
			drawable.setStroke(2, Color.parseColor(option.getColor()));

			// Any type other than "text", compared without regard to case, is shown as an image.
			if (option.getType().equalsIgnoreCase("text")) {
				voteOptionViewHolder.textView.setVisibility(View.VISIBLE);
				voteOptionViewHolder.imageView.setVisibility(View.GONE);
				voteOptionViewHolder.textView.setText(option.getText());
			}
			else {
				voteOptionViewHolder.imageView.setVisibility(View.VISIBLE);
				voteOptionViewHolder.imageView.setContentDescription("general_label_image");

				voteOptionViewHolder.textView.setVisibility(View.GONE);
				// An empty image URL leaves the image view visible, but nothing new is loaded into
				// it.
				if (!StringUtils.isEmpty(option.getImageUrl())) {
					ImageLoader.load(option.getImageUrl(),voteOptionViewHolder.imageView);
				}
			}

		}

		@Override
		public PollResultOptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poll_result_option_with_color, viewGroup, false);
			return  new PollResultOptionViewHolder(itemView);
		}

		class PollResultOptionViewHolder extends RecyclerView.ViewHolder{
			private View colorView;
			private TextView textView;
			private ImageView imageView;

			public PollResultOptionViewHolder(View itemView) {
				super(itemView);
				colorView  = itemView.findViewById(R.id.image_view_option_color);
				// Sets the background the adapter later casts to GradientDrawable and recolours
				// for each option.
				colorView.setBackgroundResource(R.drawable.circle_option_color);
				textView   = itemView.findViewById(R.id.text_view_option);
				imageView  = itemView.findViewById(R.id.image_view_option);
			}
		}
	}

}
