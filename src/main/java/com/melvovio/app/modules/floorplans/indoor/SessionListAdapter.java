/*
 * RecyclerView adapter for a marker's session list that mixes header rows and session rows in a
 * single list. The class of each item picks the view type: a String becomes a separator header and
 * an Attendee becomes a session cell. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it in and tags session rows so that SessionClickListener can open them.
 * The activity field is shared with the click listener and the inner holders.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final int TYPE_HEADER = 1;
  private final int TYPE_SESSION = 2;

  /**
   * Items are kept in the order the caller gives them, so headers must be placed before the
   * sessions they introduce.
   */
  private List<Object> items;
  /**
   * This field is package-visible so SessionClickListener can navigate with it, and
   * SessionViewHolder reads its resources.
   */
  FragmentActivity activity;

  public SessionListAdapter(List<Object> items, FragmentActivity activity) {
    this.items = items;
    this.activity = activity;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    Object item = items.get(position);

    // Exact class checks are used, so an item of any other type falls back to the default view
    // type.
    if (item.getClass() == String.class) {
      return TYPE_HEADER;
    } else if (item.getClass() == Attendee.class) {
      return TYPE_SESSION;
    } else {
      return super.getItemViewType(position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // Only the two known view types get a holder; any other type returns null.
    RecyclerView.ViewHolder vh = null;
    View view;

    switch (viewType) {
      case TYPE_HEADER:
        view = inflater.inflate(R.layout.separator, parent, false);
        vh = new HeaderViewHolder(view);
        break;
      case TYPE_SESSION:
        view = inflater.inflate(R.layout.cell_session_dialog_marker, parent, false);
        vh = new SessionViewHolder(view);
        break;
      default:
        break;
    }

    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (holder.getItemViewType()) {
      case TYPE_HEADER:
        String sessionDate = (String) items.get(position);
        ((HeaderViewHolder)holder).headerText.setText(sessionDate);
        break;
      case TYPE_SESSION:
        Attendee attendee = (Attendee)items.get(position);

        SessionViewHolder sessionHolder = (SessionViewHolder)holder;
        // The title is parsed as HTML to strip markup, and the plain text is then passed through
        // DensityUtils.cleanText.
        sessionHolder.titleText.setText(DensityUtils.cleanText(Html.fromHtml(attendee.getTitle()).toString()));

        String timeRange = attendee.getTimeRange();
        if (!StringUtils.isEmpty(timeRange)) {
          // The range is split on "-": "09:00-10:00" gives start "09:00" and end "10:00". An empty
          // range leaves both time views as they were.
          String[] timeSplit = timeRange.split("-");
          String start = timeSplit[0];
          String end = timeSplit[1];
          sessionHolder.startTimeText.setText(start);
          sessionHolder.endTimeText.setText(end);
        }

        // A missing speaker hides the speaker line. Nothing here sets it visible again, so a
        // recycled holder keeps its earlier visibility.
        if (attendee.getSpeakerName() == null) {
          sessionHolder.speakerNameText.setVisibility(View.GONE);
        } else {
          sessionHolder.speakerNameText.setText(DensityUtils.cleanText(Html.fromHtml(attendee.getSpeakerName()).toString()));
        }

        // The tag is set before the listener is attached because SessionClickListener reads the
        // Attendee back from it.
        sessionHolder.itemView.setTag(attendee);
        sessionHolder.itemView.setOnClickListener(new SessionClickListener(this));
        break;
      default:
        break;
    }
  }

  /**
   * This is an inner class so it can reach the adapter's activity. Fonts and colours are applied
   * once when the holder is created, not on every bind.
   */
  public class SessionViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText, startTimeText, endTimeText, speakerNameText, centerText;

    public SessionViewHolder(View itemView) {
      super(itemView);

      titleText = (TextView)itemView.findViewById(R.id.txt_session_name);
      startTimeText = (TextView)itemView.findViewById(R.id.txt_session_start_time);
      endTimeText = (TextView)itemView.findViewById(R.id.txt_session_end_time);
      speakerNameText = (TextView)itemView.findViewById(R.id.txt_speaker_name);
      centerText = (TextView)itemView.findViewById(R.id.txt_center);

      titleText.setTextColor(LocalizedText.getInt("textcolor"));
      speakerNameText.setTextColor(LocalizedText.getInt("textcolor"));

      ViewHelper.applyFont(titleText);
      ViewHelper.applyFont(startTimeText);
      ViewHelper.applyFont(endTimeText);
      ViewHelper.applyFont(speakerNameText);
      ViewHelper.applyFont(centerText);

      startTimeText.setTextColor(LocalizedText.getInt("sessionDateCellTextColor"));
      endTimeText.setTextColor(LocalizedText.getInt("sessionDateCellTextColor"));
      centerText.setTextColor(LocalizedText.getInt("sessionDateCellTextColor"));

      ViewHelper.tintDrawable(activity.getResources().getDrawable(R.drawable.background_session_list_marker), LocalizedText.getInt("sessionDateCellColor"));
    }
  }

  /**
   * The header holder styles the separator text once, with the navbar tint, the separator
   * background colour and the separator text colour.
   */
  class HeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView headerText;

    public HeaderViewHolder(View itemView) {
      super(itemView);

      headerText = (TextView) itemView.findViewById(R.id.text);

      ViewHelper.applyFont(headerText);
      ViewHelper.tintViewById(R.id.text, LocalizedText.getInt("navbarColor"), itemView);

      headerText.setBackgroundColor(LocalizedText.getInt("seperatorBackgroundColor"));
      headerText.setTextColor(LocalizedText.getInt("separatorTextColor"));
    }
  }
}
