/*
 * Shows a list of poll options as RecyclerView rows. Each row has a check or uncheck icon taken
 * from the option's selected flag, and either the option's text or its image. Each holder attaches
 * a click listener built from itself and this adapter, and binding tags the row root and checkbox
 * with the bound option. The list given to the constructor is stored by reference, so later
 * changes to it show up on the next bind or notify.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.PollQuestionOptionViewHolder> {

    private List<Option> options = new ArrayList<>();
    Context context;
    PollCallback listener;
    Option selectedOption;

    public OptionAdapter(List<Option> options,Context context,FragmentActivity fragmentActivity, PollCallback listener) {
        this.options = options;
        this.context = context;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(PollQuestionOptionViewHolder holder, int position) {
        Option pollQuestionOption = options.get(position);
        // The tag lets code holding only the row view get back the option bound to it.
        holder.root.setTag(pollQuestionOption);
        // Selected icons use the tint read from the "actionImageOverlayColor" localized value, and
        // unselected icons use dark_grey.
        if(pollQuestionOption.isSelected()){
            holder.checkBox.setImageDrawable(ViewHelper.getTintedDrawable(context, R.drawable.voting_option_check, LocalizedText.getInt("actionImageOverlayColor")));
        } else {
            holder.checkBox.setImageDrawable(ViewHelper.getTintedDrawable(context, R.drawable.voting_option_uncheck, ContextCompat.getColor(context, R.color.dark_grey)));
        }
        // The check ignores case, and every type other than "text" takes the image branch.
        if (pollQuestionOption.getType().equalsIgnoreCase("text")) {
            holder.optionText.setVisibility(View.VISIBLE);
            holder.optionText.setText(pollQuestionOption.getText());
            holder.optionImage.setVisibility(View.GONE);
        } else {
            holder.optionImage.setVisibility(View.VISIBLE);
            // The text view is hidden in this branch so a recycled row doesn't keep an earlier
            // option's text.
            holder.optionImage.setContentDescription("general_label_image");
            holder.optionText.setVisibility(View.GONE);
            // With an empty URL no load starts, and the image view keeps whatever drawable it
            // already had.
            if (!StringUtils.isEmpty(pollQuestionOption.getImageUrl())) {
                ImageLoader.loadImage(pollQuestionOption.getImageUrl(), holder.optionImage);
            }
        }
        holder.checkBox.setTag(pollQuestionOption);
    }

    @Override
    public PollQuestionOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_question_item, parent, false);
        PollQuestionOptionViewHolder viewHolder = new PollQuestionOptionViewHolder(v);
        return viewHolder;
    }
    /**
     * The class is non-static so it can read the adapter's context for tinting and pass the
     * adapter to the click listener.
     */
    public class PollQuestionOptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkBox;
        private TextView optionText;
        private ImageView optionImage;
        View root;
        public PollQuestionOptionViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            checkBox = itemView.findViewById(R.id.image_view_checkbox);
            optionText = itemView.findViewById(R.id.text_view_option);
            optionImage = itemView.findViewById(R.id.image_view_option);
            // Sets a grey unchecked icon at creation, which onBindViewHolder replaces for each
            // bound option.
            checkBox.setImageDrawable(ViewHelper.getTintedDrawable(context, R.drawable.voting_option_uncheck, ContextCompat.getColor(context, R.color.grey)));
            itemView.setOnClickListener(new OptionViewClickListener(this, OptionAdapter.this));
        }
    }
}
