/*
 * Shows polls in a RecyclerView as cards, one per PollObject, and sends taps on their buttons to
 * the vote or result screens. getPollStatus turns a poll's dates, active flag and its showResult,
 * votingEnabled and participated flags into a PollStatus. onBindViewHolder uses that status to
 * pick each card's texts, participant avatars and buttons. Polls that have not started get a
 * greyed button and a countdown, and their holders are collected in pollHolders. Unless the layout
 * is "103", the constructor also starts a Timer that runs a PollTimerTask every second. The layout
 * type further switches card styling, centring and a row of page dots.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.LocalizationKeys;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.RoundedImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for the card buttons; onClick tells them apart by view id and
 * reads the poll from the button's tag.
 */
public class PollAdapter extends RecyclerView.Adapter<PollAdapter.PollViewHolder> implements View.OnClickListener {

    /**
     * Backing list read by getItemCount, onBindViewHolder and updateDots; setPolls replaces the
     * reference.
     */
    private List<PollObject> polls;
    private Context context;
    private FragmentActivity activity;
    /**
     * Layout code compared case-insensitively against "103" and "10"; any other value gets the
     * default card style and uses GONE for hidden views.
     */
    private String layoutType;
    private RecyclerView recyclerView;
    /**
     * Read in each PollViewHolder constructor to choose which combined vote-or-result button id
     * the holder drives.
     */
    private boolean agendaMode;
    /**
     * Starts at 0 and is updated only in onClick, just before a vote or result screen is opened.
     */
    private volatile int position;
    /**
     * Null until startTimer runs and again after stopTimer.
     */
    private Timer timer;
    /**
     * A PollStatusChecker built with this adapter; in this class only cancelRefresh uses it,
     * removing pending posts of it from handler.
     */
    Runnable refreshTask;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the adapter.
     */
    Handler handler = new Handler();
    /**
     * Holders last bound to a not-started poll; onBindViewHolder adds each holder at most once and
     * nothing in this class removes entries, so a recycled holder stays listed after it shows
     * another poll.
     */
    volatile List<PollViewHolder> pollHolders = new ArrayList<>();

    /**
     * agendaMode is assigned after startTimer, but holders read it only when the RecyclerView
     * creates them, which happens after construction.
     */
    public PollAdapter(List<PollObject> polls, Context context, FragmentActivity activity, String layoutName, boolean newAgendaMode) {
        this.refreshTask = new PollStatusChecker(this);
        this.position = 0;
        this.polls = polls;
        this.context = context;
        this.activity = activity;
        this.layoutType = layoutName;
        // Layout "103" gets no per-second timer, so timer stays null for it.
        if(!this.layoutType.equalsIgnoreCase("103")){
            startTimer();
        }
        this.agendaMode = newAgendaMode;
    }

    /**
     * Parses poll dates written as year-month-day, a space, then 24-hour time. A new format is
     * built on each call. It uses the device's default zone unless the current event's row has a
     * non-empty timezone, in which case the strings are read as UTC.
     */
    private DateFormat createDateFormat(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);

        // Looks up the events row whose id matches the current Event; only whether its timezone
        // column is empty matters here, not its value.
        if(!StringUtils.isEmpty(DatabaseHelper.findFirst("events", "id", Event.getCurrent().getId()).getValue("timezone"))){
            TimeZone tz = TimeZone.getTimeZone("UTC");
            dateFormat.setTimeZone(tz);
        }

        return dateFormat;
    }

    /**
     * java.util.Timer runs the PollTimerTask on the Timer's own background thread, not on the main
     * thread.
     */
    private void startTimer() {
        //set a new Timer
        timer = new Timer();

        //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
        timer.schedule(new PollTimerTask(this), 1000, 1000);
    }

    /**
     * Defers to RecyclerView.Adapter, which returns NO_ID; no stable ids are set up here.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Cancels and drops the per-second timer; it expects startTimer to have run, which the
     * constructor skips for layout "103".
     */
    public void stopTimer(){
        timer.cancel();
        timer = null;
    }

    public void cancelRefresh(){
        handler.removeCallbacks(refreshTask);
    }

    /** Binds the polls again, so that a poll that has started shows its new state. */
    void reloadPolls(){
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setPolls(List<PollObject> newPolls) {
        // Empties the old list object before swapping in newPolls, so a caller still holding the
        // list passed to the constructor sees it cleared; passing that same list object back in
        // leaves an empty list.
        this.polls.clear();
        this.polls = newPolls;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PollViewHolder holder, final int position) {
        // The status is computed afresh on every bind, so a poll whose start or end time has
        // passed changes state when it is bound again, for example after reloadPolls.
        PollObject poll = polls.get(position);
        List<Participant> participantList = poll.getParticipants();
        holder.pollTitle.setText(poll.getTitle());
        PollStatus status = getPollStatus(poll);
        // Hidden views are GONE by default; layouts "103" and "10" use INVISIBLE instead, so the
        // card keeps its height when parts are hidden.
        int goneOrInvisible = View.GONE;
        if (layoutType.equalsIgnoreCase("103") || layoutType.equalsIgnoreCase("10")) {
            // Page dots are drawn only when there is more than one poll.
            if(polls.size() > 1) {
                updateDots(holder, position);
            }
            goneOrInvisible = View.INVISIBLE;
        }

        // Not-started polls show the countdown and a grey combined VOTE button with no listener
        // and a null tag, so tapping it opens nothing.
        if(status.getState().equalsIgnoreCase("notStarted")){
            holder.pollStatus.setVisibility(goneOrInvisible);
            holder.pollTime.setVisibility(View.VISIBLE);
            holder.participantCount.setVisibility(goneOrInvisible);
            holder.participantImages.setVisibility(goneOrInvisible);

            holder.voteAndResultLayout.setVisibility(View.GONE);
            holder.voteOrResultButton.setVisibility(View.VISIBLE);
            holder.voteOrResultButton.setText(LocalizedText.getLocalized(LocalizationKeys.VOTE));
            GradientDrawable bgShape = (GradientDrawable) holder.voteOrResultButton.getBackground();
            bgShape.setColor(ContextCompat.getColor(context, R.color.disable_button));
            bgShape.setStroke(1, ContextCompat.getColor(context, R.color.disable_button));
            // updateCountdown reads the poll back from itemView's tag, so the tag must be set
            // before the call below.
            holder.itemView.setTag(poll);
            holder.voteOrResultButton.setTag(null);
            holder.voteOrResultButton.setOnClickListener(null);
            holder.setPoll(poll);
            // true makes updateCountdown count down to the poll's start time.
            holder.updateCountdown(holder, true);
            // The contains check keeps each holder in the list at most once across repeated binds.
            if(!pollHolders.contains(holder)) {
                pollHolders.add(holder);
            }
        }else{
            // Open or closed polls show the status text in place of the countdown.
            holder.pollTime.setVisibility(goneOrInvisible);
            holder.pollStatus.setVisibility(View.VISIBLE);
            holder.pollStatus.setText(status.getStatusText());
            // The participant count is a numeric string; a value that does not parse as an int
            // throws NumberFormatException here.
            if (Integer.parseInt(poll.getParticipantCount()) > 0) {
                holder.participantCount.setVisibility(View.VISIBLE);
                holder.participantCount.setText(poll.getParticipantCount() + " " + LocalizedText.getLocalized(LocalizationKeys.PARTICIPANTS_SUFFIX));
            } else {
                holder.participantCount.setVisibility(goneOrInvisible);
            }

            // Avatars appear only when showParticipants is "1" and the participant list is
            // non-empty; up to five slots are filled in list order through bindParticipant.
            if (poll.getShowParticipants().equalsIgnoreCase("1") && participantList.size() > 0) {
                int limiter = participantList.size();
                holder.participantImages.setVisibility(View.VISIBLE);

                // Example: three participants show slots 1 to 3 and hide slots 4 and 5.
                switch (limiter) {
                    case 1:
                        holder.slot1.setVisibility(View.VISIBLE);
                        bindParticipant(participantList.get(0), holder.image1, holder.initials1);

                        holder.slot2.setVisibility(View.GONE);
                        holder.slot3.setVisibility(View.GONE);
                        holder.slot4.setVisibility(View.GONE);
                        holder.slot5.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.slot1.setVisibility(View.VISIBLE);
                        bindParticipant(participantList.get(0), holder.image1, holder.initials1);
                        bindParticipant(participantList.get(1), holder.image2, holder.initials2);

                        holder.slot2.setVisibility(View.VISIBLE);
                        holder.slot3.setVisibility(View.GONE);
                        holder.slot4.setVisibility(View.GONE);
                        holder.slot5.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.slot1.setVisibility(View.VISIBLE);
                        holder.slot2.setVisibility(View.VISIBLE);
                        holder.slot3.setVisibility(View.VISIBLE);
                        bindParticipant(participantList.get(0), holder.image1, holder.initials1);
                        bindParticipant(participantList.get(1), holder.image2, holder.initials2);
                        bindParticipant(participantList.get(2), holder.image3, holder.initials3);
                        holder.slot4.setVisibility(View.GONE);
                        holder.slot5.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.slot1.setVisibility(View.VISIBLE);
                        holder.slot2.setVisibility(View.VISIBLE);
                        holder.slot3.setVisibility(View.VISIBLE);
                        holder.slot4.setVisibility(View.VISIBLE);
                        bindParticipant(participantList.get(0), holder.image1, holder.initials1);
                        bindParticipant(participantList.get(1), holder.image2, holder.initials2);
                        bindParticipant(participantList.get(2), holder.image3, holder.initials3);
                        bindParticipant(participantList.get(3), holder.image4, holder.initials4);
                        holder.slot5.setVisibility(View.GONE);
                        break;
                    case 5:
                        holder.slot1.setVisibility(View.VISIBLE);
                        holder.slot2.setVisibility(View.VISIBLE);
                        holder.slot3.setVisibility(View.VISIBLE);
                        holder.slot4.setVisibility(View.VISIBLE);
                        holder.slot5.setVisibility(View.VISIBLE);
                        bindParticipant(participantList.get(0), holder.image1, holder.initials1);
                        bindParticipant(participantList.get(1), holder.image2, holder.initials2);
                        bindParticipant(participantList.get(2), holder.image3, holder.initials3);
                        bindParticipant(participantList.get(3), holder.image4, holder.initials4);
                        bindParticipant(participantList.get(4), holder.image5, holder.initials5);
                        break;
                    default:
                        break;
                }

                // With more than five participants no case above matched, so the first five fill
                // every slot and the rest are not shown.
                if(limiter > 5){
                    holder.slot1.setVisibility(View.VISIBLE);
                    holder.slot2.setVisibility(View.VISIBLE);
                    holder.slot3.setVisibility(View.VISIBLE);
                    holder.slot4.setVisibility(View.VISIBLE);
                    holder.slot5.setVisibility(View.VISIBLE);
                    bindParticipant(participantList.get(0), holder.image1, holder.initials1);
                    bindParticipant(participantList.get(1), holder.image2, holder.initials2);
                    bindParticipant(participantList.get(2), holder.image3, holder.initials3);
                    bindParticipant(participantList.get(3), holder.image4, holder.initials4);
                    bindParticipant(participantList.get(4), holder.image5, holder.initials5);
                }
                // The ellipsis text appears only when the count exceeds five and the list holds
                // exactly five entries. Example: count "12" with five listed participants shows
                // it, and count "12" with six listed hides it.
                if(Integer.parseInt(poll.getParticipantCount()) > 5 && limiter == 5){
                    holder.dotsText.setVisibility(View.VISIBLE);
                }else{
                    holder.dotsText.setVisibility(View.GONE);
                }
            } else {
                holder.participantImages.setVisibility(goneOrInvisible);
            }

            // hideButtons overrides buttonVisible and showVoteButtons: both button areas are
            // hidden when it is set.
            if(!status.hideButtons) {
                if(status.buttonVisible){
                    // The combined button takes the buttonBackgroundColor value and goes to
                    // onClick, which picks vote or results from the button's text.
                    holder.voteOrResultButton.setVisibility(View.VISIBLE);
                    holder.voteOrResultButton.setText(status.getButtonText());
                    holder.voteOrResultButton.setOnClickListener(this);
                    GradientDrawable bgShape = (GradientDrawable) holder.voteOrResultButton.getBackground();
                    int backgroundColor = LocalizedText.getInt("buttonBackgroundColor");
                    bgShape.setColor(backgroundColor);
                    bgShape.setStroke(0, backgroundColor);
                }else{
                    holder.voteOrResultButton.setVisibility(View.GONE);
                }

                // The paired Vote now and View result buttons are used only for open polls with
                // voting and results enabled that the user already voted in.
                if(status.showVoteButtons) {
                    holder.voteAndResultLayout.setVisibility(View.VISIBLE);
                    holder.voteNowButton.setOnClickListener(this);
                    holder.viewResultButton.setOnClickListener(this);
                }else{
                    holder.voteAndResultLayout.setVisibility(View.GONE);
                }
            }else{
                holder.voteAndResultLayout.setVisibility(View.GONE);
                holder.voteOrResultButton.setVisibility(View.GONE);
            }

            // onClick reads the poll from these tags, so they are set even when a button is
            // hidden.
            holder.voteOrResultButton.setTag(poll);
            holder.voteNowButton.setTag(poll);
            holder.viewResultButton.setTag(poll);
        }
    }

    @Override
    public void onClick(View v) {
        // Offline taps only show the NO_ACCESS Snackbar; online, a null tag, as set for
        // not-started polls, ends the click with nothing opened.
        if(NetworkUtils.isOnline(context)) {
            if (v.getTag() == null) {
                return;
            }
            PollObject poll = (PollObject) v.getTag();
            // The cast relies on every view wired to this listener being a Button, which holds for
            // the buttons bound above.
            Button cb = (Button) v;
            switch (v.getId()) {
                case R.id.button_vote_now_or_view_result:
                case R.id.button_vote_now_or_view_result_agenda:
                case R.id.button_vote_now:
                    // Records the first fully visible item before leaving the list.
                    position = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    // The choice rests on the button's current text: the VOTE or VOTE_NOW label
                    // opens the vote screen, and any other label, such as VIEW_RESULT, opens the
                    // results.
                    if (cb.getText().toString().equalsIgnoreCase(LocalizedText.getLocalized(LocalizationKeys.VOTE)) || cb.getText().toString().equalsIgnoreCase(LocalizedText.getLocalized(LocalizationKeys.VOTE_NOW))) {
                        Intent i = new Intent();
                        // Both the id and the poll object go into the extras, so PollObject must
                        // be storable in an Intent.
                        i.putExtra("pollid", poll.getId());
                        i.putExtra("poll", poll);
                        Navigator.open(activity, i, Navigator.POLL_VOTE, poll.getTitle());
                    } else {
                        Intent i = new Intent();
                        i.putExtra("pollid", poll.getId());
                        i.putExtra("poll", poll);
                        Navigator.open(activity, i, Navigator.POLL_RESULT, LocalizedText.getLocalized(LocalizationKeys.RESULTS_TITLE));
                    }
                    break;
                case R.id.button_view_result:
                    // This branch uses findFirstVisibleItemPosition, which also counts a partly
                    // visible item, unlike the vote branch above.
                    position = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    Intent intent = new Intent();
                    intent.putExtra("pollid", poll.getId());
                    intent.putExtra("poll", poll);
                    Navigator.open(activity, intent, Navigator.POLL_RESULT, LocalizedText.getLocalized(LocalizationKeys.RESULTS_TITLE));
                    break;
            }
        }else{
            Snackbar.make(recyclerView, LocalizedText.getLocalized(LocalizationKeys.NO_ACCESS), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Derives a card's state and button setup. If active is "0" the poll is closed. Otherwise it
     * is open at exactly the start time or strictly between start and end, closed after the end,
     * and notStarted in every other case. Example: with start 10:00, end 11:00 and active "1", now
     * 10:30 gives open, 11:05 gives close and 09:00 gives notStarted.
     */
    PollStatus getPollStatus(PollObject pollObject){
        String startDateString = pollObject.getStartDate();
        String endDateString = pollObject.getEndDate();
        // Parsing goes through createDateFormat, so the event's timezone setting decides whether
        // the strings are read as UTC.
        DateFormat sdf = createDateFormat();
        Date startDateTime = null;
        Date endDateTime = null;
        boolean isPollActive = false;
        boolean isPollClosed = false;
        //this is working both for already started polls as for polls that is not started
        if(!startDateString.equalsIgnoreCase("0000-00-00 00:00:00") &&
                !endDateString.equalsIgnoreCase("0000-00-00 00:00:00")) {
            try {
                // Both date strings must be in the yyyy-MM-dd HH:mm:ss form; the catch only prints
                // the exception and leaves the Date variables unset.
                startDateTime = sdf.parse(startDateString);
                endDateTime = sdf.parse(endDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long startDate = startDateTime.getTime();
            long endDate = endDateTime.getTime();
            long currentDate = System.currentTimeMillis();
            // An active flag of "0" closes the poll whatever its dates say.
            if (pollObject.getActive().equalsIgnoreCase("0")) {
                isPollClosed = true;
            } else {
                // Exact equality with the start millisecond counts as open; the between check that
                // follows uses strict bounds on both ends.
                if (startDate == currentDate) {
                    isPollActive = true;

                } else if (currentDate - startDate > 0 && endDate - currentDate > 0) {
                    isPollActive = true;
                } else {
                    // Past the end closes the poll. The remaining cases, including now exactly
                    // equal to the end, leave both flags false, which becomes notStarted below.
                    if (currentDate - endDate > 0) {
                        isPollClosed = true;
                    } else {
                        if ((startDate - currentDate) < 0) {

                        } else if ((startDate - currentDate) == 0) {

                        } else {

                        }

                    }
                }
            }
        }else{
            // When either date string is all zeros, timing is ignored and only the active flag
            // decides between closed and open.
            if (pollObject.getActive().equalsIgnoreCase("0")) {
                isPollClosed = true;
            } else {
                isPollActive = true;
            }
        }
        // Each flag counts as true only when its string is "1".
        boolean showResult = pollObject.getShowResult().equalsIgnoreCase("1");
        boolean votingEnabled = pollObject.getVotingEnabled().equalsIgnoreCase("1");
        boolean participated = pollObject.getParticipated().equalsIgnoreCase("1");
        //Create new Poll Status
        PollStatus status = new PollStatus();
        // Fields not set below keep Java defaults, false for the booleans and null for the texts;
        // notStarted sets none of them, and its bind branch does not read them.
        if(isPollActive){
            status.setState("open");
        }else if(isPollClosed){
            status.setState("close");
        }else{
            status.setState("notStarted");
        }
        if(isPollActive) {
            // Open with voting disabled: a voter who can see results gets VIEW_RESULT, with all
            // buttons hidden when the participant count is 0. A non-voter gets VOTE. A voter
            // without visible results gets no buttons.
            if (!votingEnabled) {
                //IF RESULT IS VISIBLE
                if (showResult) {
                    if (participated) {
                        status.setButtonVisible(true);
                        status.setButtonText(LocalizedText.getLocalized(LocalizationKeys.VIEW_RESULT));
                        if (Integer.parseInt(pollObject.getParticipantCount()) == 0) {
                            status.setHideButtons(true);
                        }
                        status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.VOTED_OPEN));

                    } else {
                        status.setButtonVisible(true);
                        status.setButtonText(LocalizedText.getLocalized(LocalizationKeys.VOTE));
                        status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.NOT_VOTED_OPEN));
                    }
                } else {
                    //IF RESULT IS NOT VISIBLE
                    if (!showResult) {
                        if (participated) {
                            status.setButtonVisible(false);
                            status.setHideButtons(true);
                            status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.VOTED_OPEN));

                        } else {
                            status.setButtonVisible(true);
                            status.setButtonText(LocalizedText.getLocalized(LocalizationKeys.VOTE));
                            status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.NOT_VOTED_OPEN));
                        }
                    }
                }
            } else {
                //IF RESULT IS VISIBLE
                if (showResult) {
                    if (participated) {
                        status.setButtonVisible(false);
                        status.setShowVoteButtons(true);
                        status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.VOTED_OPEN));
                    } else {
                        status.setButtonVisible(true);
                        status.setButtonText(LocalizedText.getLocalized(LocalizationKeys.VOTE));
                        status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.NOT_VOTED_OPEN));
                    }
                } else {
                    //IF RESULT IS NOT VISIBLE
                    if (!showResult) {
                        status.setButtonVisible(true);
                        if (participated) {
                            status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.VOTED_OPEN));
                            status.setButtonText(LocalizedText.getLocalized(LocalizationKeys.VOTE_NOW));
                        } else {
                            status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.NOT_VOTED_OPEN));
                            status.setButtonText(LocalizedText.getLocalized(LocalizationKeys.VOTE));
                        }
                    }
                }
            }
        }else if(isPollClosed){
            // Closed: visible results give VIEW_RESULT unless the participant count is 0, and
            // hidden results hide every button; participated changes only the status text.
            if (showResult) {
                status.setButtonVisible(true);
                status.setButtonText(LocalizedText.getLocalized(LocalizationKeys.VIEW_RESULT));
                if (Integer.parseInt(pollObject.getParticipantCount()) == 0) {
                    status.setHideButtons(true);
                }
                if (participated) {
                    status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.VOTED_CLOSED));
                } else {
                    status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.NOT_VOTED_CLOSED));
                }
            } else {
                //IF RESULT IS NOT VISIBLE
                if (!showResult) {
                    status.setButtonVisible(false);
                    status.setHideButtons(true);
                    //IF USER PARTICIPATED
                    if (participated) {
                        status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.VOTED_CLOSED));
                    } else {
                        status.setStatusText(LocalizedText.getLocalized(LocalizationKeys.NOT_VOTED_CLOSED));

                    }
                }
            }
        }
        return status;
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Each holder is inflated from polls_item, and the poll-time color is applied here as well
        // as in the holder constructor.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.polls_item, parent, false);
        ViewHelper.setTextColor(R.id.tv_poll_time, LocalizedText.getInt("buttonBackgroundColor"), v);
        return new PollViewHolder(v);
    }

    /**
     * Rebuilds one light-grey bullet per poll inside this holder's dots row, then colors the one
     * at currentPos with navbarColor. Example: three polls with the item at position 1 give three
     * bullets, the middle one highlighted. currentPos must be below polls.size().
     */
    private void updateDots(PollViewHolder holder, int currentPos){
        holder.dots = new TextView[polls.size()];
        LinearLayout dotsLayout =  holder.dotsLayout;
        dotsLayout.removeAllViews();
        for (int i = 0; i < holder.dots.length; i++) {
            holder.dots[i] = new TextView(context);
            holder.dots[i].setText(Html.fromHtml("&#8226;"));
            holder.dots[i].setTextSize(35);
            holder.dots[i].setTextColor(Color.parseColor("#EEEEEE"));
            dotsLayout.addView(holder.dots[i]);
        }
        if (holder.dots.length > 0)
            holder.dots[currentPos].setTextColor(LocalizedText.getInt("navbarColor"));
    }

    /**
     * A null or blank image URL shows initials built from the first and last name. Otherwise the
     * image view is shown and ImageLoader fills it, with a ParticipantImageCallback that receives
     * this adapter, both views and the participant.
     */
    private void bindParticipant(final Participant participant, RoundedImageView image, TextView initials){
        if (participant.getImageUrl() == null || participant.getImageUrl().trim().length() <= 0){
            image.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
            initials.setText(StringUtils.getInitials(participant.getFirstName(),
                    participant.getLastName()));
        }else{
            image.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
            ImageLoader.load(participant.getImageUrl(), image, new ParticipantImageCallback(this, image, initials, participant));
        }
    }

    /**
     * Result of getPollStatus. state is "open", "close" or "notStarted". onBindViewHolder reads
     * buttonVisible, showVoteButtons and hideButtons directly as fields, which the outer class can
     * do with an inner class's private members.
     */
    class PollStatus{
        private String statusText;
        private boolean buttonVisible;
        /**
         * Set to true only for open polls with voting and results enabled that the user already
         * voted in.
         */
        private boolean showVoteButtons;
        private String buttonText;
        /**
         * When true, onBindViewHolder hides both button areas whatever the other two flags say.
         */
        private boolean hideButtons;
        private String state;

        protected PollStatus(){
        }

        public void setHideButtons(boolean value){
            this.hideButtons = value;
        }

        public void setShowVoteButtons(boolean value){
            this.showVoteButtons = value;
        }

        public void setState(String value){
            this.state = value;
        }

        public void setButtonText(String value){
            this.buttonText = value;
        }

        public void setButtonVisible(boolean value){
            this.buttonVisible = value;
        }

        public void setStatusText(String value){
            this.statusText = value;
        }

        public String getState(){
            return state;
        }

        public String getStatusText(){
            return statusText;
        }

        public String getButtonText(){
            return this.buttonText;
        }
    }

    /**
     * Finds every card view once, applies the layout-specific styling and theme colors, and writes
     * the countdown text for not-started polls.
     */
    public class PollViewHolder extends RecyclerView.ViewHolder{
        private TextView pollTitle;
        private TextView pollStatus;
        private TextView pollTime;
        private TextView participantCount;
        private  LinearLayout voteAndResultLayout;
        private  Button voteOrResultButton;
        private Button voteNowButton;
        private Button viewResultButton;
        private LinearLayout participantImages;
        private View slot1;
        private RoundedImageView image1;
        private TextView initials1;
        private View slot2;
        private RoundedImageView image2;
        private TextView initials2;
        private View slot3;
        private RoundedImageView image3;
        private TextView initials3;
        private View slot4;
        private RoundedImageView image4;
        private TextView initials4;
        private View slot5;
        private RoundedImageView image5;
        private TextView initials5;
        private TextView dotsText;
        private LinearLayout pollItem;
        private TextView[] dots;
        private LinearLayout dotsLayout;
        private TextView livePollingLabel;
        private CardView cardView;
        private View separator;
        private PollObject poll;
        /**
         * The five avatar slots reuse one inner layout, so each image and initials view is looked
         * up inside its own slot rather than from v.
         */
        public PollViewHolder(View v) {
            super(v);
            pollItem = (LinearLayout) v.findViewById(R.id.linear_poll_item);
            dotsLayout = (LinearLayout) v.findViewById(R.id.ll_dots_inside);
            livePollingLabel = (TextView) v.findViewById(R.id.tv_live_polling);
            cardView = (CardView) v.findViewById(R.id.card_view_polls);
            cardView.setBackgroundResource(R.drawable.poll_top_background);
            this.pollTitle = (TextView) v.findViewById(R.id.tv_poll_title);
            this.pollTime = (TextView) v.findViewById(R.id.tv_poll_time);
            this.pollStatus = (TextView) v.findViewById(R.id.tv_poll_status);
            this.participantCount = (TextView) v.findViewById(R.id.tv_poll_participant_count);
            // agendaMode picks which of the two combined buttons in the layout this holder drives.
            if(agendaMode){
                this.voteOrResultButton = (Button) v.findViewById(R.id.button_vote_now_or_view_result_agenda);
            }else {
                this.voteOrResultButton = (Button) v.findViewById(R.id.button_vote_now_or_view_result);
            }
            this.voteNowButton = (Button) v.findViewById(R.id.button_vote_now);
            this.viewResultButton = (Button) v.findViewById(R.id.button_view_result);
            this.voteAndResultLayout = (LinearLayout) v.findViewById(R.id.linear_vote_now_and_view_result);
            this.participantImages = (LinearLayout) v.findViewById(R.id.linear_layout_participant_images);
            slot1 = v.findViewById(R.id.people_pic_one);
            image1 = (RoundedImageView)slot1.findViewById(R.id.rounded_image_participant);
            initials1 = (TextView)slot1.findViewById(R.id.tv_profile_initial);
            slot2 = v.findViewById(R.id.people_pic_two);
            image2 = (RoundedImageView)slot2.findViewById(R.id.rounded_image_participant);
            initials2 = (TextView)slot2.findViewById(R.id.tv_profile_initial);
            slot3 = v.findViewById(R.id.people_pic_three);
            image3 = (RoundedImageView)slot3.findViewById(R.id.rounded_image_participant);
            initials3 = (TextView)slot3.findViewById(R.id.tv_profile_initial);
            slot4 = v.findViewById(R.id.people_pic_four);
            image4 = (RoundedImageView)slot4.findViewById(R.id.rounded_image_participant);
            initials4 = (TextView)slot4.findViewById(R.id.tv_profile_initial);
            slot5 = v.findViewById(R.id.people_pic_five);
            image5 = (RoundedImageView)slot5.findViewById(R.id.rounded_image_participant);
            initials5 = (TextView)slot5.findViewById(R.id.tv_profile_initial);
            dotsText = (TextView) v.findViewById(R.id.tv_dots);
            separator = (View)v.findViewById(R.id.separator);
            // Layout "103": the item fills its parent, the dots and the live polling label show,
            // texts are centred, the status is half transparent and the card is white.
            if(layoutType.equalsIgnoreCase("103")){
                pollItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dotsLayout.setVisibility(View.VISIBLE);
                livePollingLabel.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) livePollingLabel.getLayoutParams();
                // -1 is RelativeLayout.TRUE, which turns on horizontal centring for the label.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                livePollingLabel.setLayoutParams(layoutParams);
                livePollingLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                pollTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                pollStatus.setAlpha(0.5f);
                pollStatus.setGravity(Gravity.CENTER_HORIZONTAL);
                participantCount.setGravity(Gravity.CENTER_HORIZONTAL);
                cardView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }else if(layoutType.equalsIgnoreCase("10")){
                // Layout "10": the item fills its parent and the dots show, keeping the default
                // card background.
                pollItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dotsLayout.setVisibility(View.VISIBLE);
                cardView.setBackgroundResource(R.drawable.poll_top_background);
            }else{
                cardView.setBackgroundResource(R.drawable.poll_top_background);
            }

            // These casts need each button background to be a GradientDrawable; all three are
            // tinted with buttonBackgroundColor and given a zero-width stroke.
            GradientDrawable bg1 = (GradientDrawable) voteOrResultButton.getBackground();
            GradientDrawable bg2 = (GradientDrawable) voteNowButton.getBackground();
            GradientDrawable bg3 = (GradientDrawable) viewResultButton.getBackground();
            int backgroundColor = LocalizedText.getInt("buttonBackgroundColor");
            bg1.setColor(backgroundColor);
            bg1.setStroke(0, backgroundColor);
            bg2.setColor(backgroundColor);
            bg2.setStroke(0, backgroundColor);
            bg3.setColor(backgroundColor);
            bg3.setStroke(0, backgroundColor);
            // The paired buttons get fixed labels here, while the combined button's text is set on
            // every bind.
            voteNowButton.setText(LocalizedText.getLocalized(LocalizationKeys.VOTE_NOW));
            viewResultButton.setText(LocalizedText.getLocalized(LocalizationKeys.VIEW_RESULT));
            ViewHelper.styleTextView(pollTitle);
            ViewHelper.styleTextView(pollTime);
            ViewHelper.styleTextView(pollStatus);
            ViewHelper.styleTextView(participantCount);
            ViewHelper.styleTextView(dotsText);
            ViewHelper.styleTextView(livePollingLabel);
            livePollingLabel.setText(LocalizedText.getLocalized(LocalizationKeys.LIVE_POLLING));
            livePollingLabel.setAlpha(0.5f);
            // Theme colors come from LocalizedText keys; the poll time uses the button color and
            // the other texts use textcolor.
            ViewHelper.setTextColor(R.id.tv_poll_title, LocalizedText.getInt("textcolor"), v);
            ViewHelper.setTextColor(R.id.tv_poll_time, LocalizedText.getInt("buttonBackgroundColor"), v);
            ViewHelper.setTextColor(R.id.tv_poll_status, LocalizedText.getInt("textcolor"), v);
            ViewHelper.setTextColor(R.id.tv_poll_participant_count, LocalizedText.getInt("textcolor"), v);
            ViewHelper.setTextColor(R.id.tv_dots, LocalizedText.getInt("textcolor"), v);
            ViewHelper.setTextColor(R.id.tv_live_polling, LocalizedText.getInt("textcolor"), v);
            ViewHelper.setBackgroundColor(R.id.separator, LocalizedText.getInt("cellSeparator"), v);
            ViewHelper.setButtonTextColor(R.id.button_vote_now, LocalizedText.getInt("textcolorButtons"), voteNowButton);
            ViewHelper.setButtonTextColor(R.id.button_view_result, LocalizedText.getInt("textcolorButtons"), viewResultButton);
            ViewHelper.setButtonTextColor(R.id.button_vote_now_or_view_result, LocalizedText.getInt("textcolorButtons"), voteOrResultButton);
            ViewHelper.setButtonTextColor(R.id.button_vote_now_or_view_result_agenda, LocalizedText.getInt("textcolorButtons"), voteOrResultButton);
        }
        /**
         * Writes a positive remaining time as an optional day count plus HH:mm:ss; zero or
         * negative leaves the text unchanged. Example: 90061000 ms gives 1 day and 01:01:01, since
         * hours = 25 - 24, minutes = 1501 - 25*60 and seconds = 90061 - 1501*60.
         */
        private void showCountdown(long dateDiff){
            if(dateDiff > 0){
                int days = (int) TimeUnit.MILLISECONDS.toDays(dateDiff);
                long hours = TimeUnit.MILLISECONDS.toHours(dateDiff) - (days * 24);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(dateDiff) - (TimeUnit.MILLISECONDS.toHours(dateDiff) * 60);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(dateDiff) - (TimeUnit.MILLISECONDS.toMinutes(dateDiff) * 60);

                String res = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                // The DAY label is used for exactly one day and DAYS for more; under one day, only
                // the time part follows TIME_LEFT.
                if (days > 0) {
                    String timeLabel = "";
                    if(days > 1){
                        timeLabel = LocalizedText.getLocalized(LocalizationKeys.DAYS);
                    }else if(days == 1){
                        timeLabel = LocalizedText.getLocalized(LocalizationKeys.DAY);
                    }
                    // Html.fromHtml followed by toString strips any markup in the localized label
                    // before DensityUtils.formatText handles the text.
                    String pollTimeLeft = Html.fromHtml(LocalizedText.getLocalized(LocalizationKeys.TIME_LEFT) + " " + days + " " + timeLabel + " " + res).toString();
                    pollTimeLeft = DensityUtils.formatText(pollTimeLeft);
                    this.pollTime.setText(pollTimeLeft);
                }else{
                    String pollTimeLeft = Html.fromHtml(LocalizedText.getLocalized(LocalizationKeys.TIME_LEFT) + " " + res).toString();
                    pollTimeLeft = DensityUtils.formatText(pollTimeLeft);
                    this.pollTime.setText(pollTimeLeft);
                }
            }
        }

        /**
         * Keeps the bound poll on the holder, while updateCountdown reads the poll from itemView's
         * tag.
         */
        public void setPoll(PollObject pollObject){
            poll = pollObject;
        }

        /**
         * With start true, the end string stays empty, so its parse throws after startDate is
         * already computed; the catch zeroes endDate, which is then replaced by startDate.
         * Example: a start 90 s ahead gives startDate 90000 and 00:01:30. With start false, the
         * empty start string throws first, both values stay 0, pollTime is hidden and nothing is
         * shown. The holder argument only supplies the tag, and the text goes to this holder's
         * views.
         */
        public void updateCountdown(PollViewHolder holder, boolean start){
            PollObject tempPoll = (PollObject) holder.itemView.getTag();
            String startDateString = "";
            String endDateString = "";
            long startDate = 0;
            long endDate = 0;
            if(start) {
                startDateString = tempPoll.getStartDate();
            }else{
                endDateString = tempPoll.getEndDate();
                this.pollTime.setVisibility(View.GONE);
            }

            DateFormat sdf = createDateFormat();
            try {
                startDate = sdf.parse(startDateString).getTime() - System.currentTimeMillis();
                endDate = sdf.parse(endDateString).getTime() - System.currentTimeMillis();
            } catch (ParseException e) {
                // an empty or unparsable date leaves no remaining time
                endDate = 0;
            }
            if (start) {
                endDate = startDate;
            }

            // A start that has already passed, giving a startDate that is not positive, leaves the
            // last countdown text in place.
            if (startDate > 0) {
                showCountdown(endDate);
            }
        }
    }
}
