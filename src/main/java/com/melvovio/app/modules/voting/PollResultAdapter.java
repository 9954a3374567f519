/*
 * Binds a list of poll options to result rows. Each row shows a percentage label, a tinted
 * progress bar sized from that percentage, and either the option's text or its image. The view
 * holder looks up the row views once and styles the percentage label. onBindViewHolder then fills
 * those views for each position from the Option list passed to the constructor, which the adapter
 * holds directly.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

public class PollResultAdapter extends RecyclerView.Adapter<PollResultAdapter.PollResultOptionViewHolder> {

    private List<Option> options = new ArrayList<>();
    private Context context;

    public PollResultAdapter(List<Option> pollObject, Context context, FragmentActivity activity) {
        this.options = pollObject;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(PollResultOptionViewHolder holder, int position) {
        Option option = options.get(position);
        holder.percentageText.setText(option.getPercentage());
        // Percentages arrive as strings such as "33.5%"; the sign is stripped, a value with a dot
        // is parsed as a float and any other as an int, so "40%" gives 40.
        String value = option.getPercentage().replace("%", "");
        int percentage = 0;
        Float floatValue = 0.0f;
        if (value.contains(".")) {
            floatValue = Float.parseFloat(value);
        } else {
            percentage = Integer.parseInt(value);
        }

        // A float is rounded to the bar's whole-number progress: "33.5%" gives 34, while "0.4%"
        // rounds to 0 and hides the bar.
        if (floatValue > 0) {
            percentage = Math.round(floatValue);
        }

        if (percentage > 0) {
            holder.percentageBar.setVisibility(View.VISIBLE);
            holder.percentageBar.setProgress(percentage);
        } else {
            holder.percentageBar.setVisibility(View.GONE);
        }

        // The bar is tinted with the option's color string via SRC_IN; Color.parseColor throws on
        // a string it cannot parse.
        holder.percentageBar.getProgressDrawable().setColorFilter(Color.parseColor(option.getColor()), PorterDuff.Mode.SRC_IN);
        // Any type other than "text", compared ignoring case, is shown as an image.
        if (option.getType().equalsIgnoreCase("text")) {
            holder.optionText.setVisibility(View.VISIBLE);
            holder.optionImage.setVisibility(View.GONE);
            holder.optionText.setText(option.getText());
        } else {
            holder.optionImage.setVisibility(View.VISIBLE);
            holder.optionText.setVisibility(View.GONE);
            holder.optionImage.setContentDescription("general_label_image");
            // An image is requested only when the option has a non-empty URL.
            if (!StringUtils.isEmpty(option.getImageUrl())) {
                ImageLoader.load(option.getImageUrl(), holder.optionImage);
            }
        }
    }

    @Override
    public PollResultOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here; RecyclerView adds it itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_result_item, parent, false);
        return new PollResultOptionViewHolder(rootView);
    }

    public class PollResultOptionViewHolder extends RecyclerView.ViewHolder {

        private TextView optionText;
        private ImageView optionImage;
        private TextView percentageText;
        private ProgressBar percentageBar;

        public PollResultOptionViewHolder(View itemView) {
            super(itemView);
            optionText = itemView.findViewById(R.id.text_view_option);
            optionImage = itemView.findViewById(R.id.image_view_option);
            percentageText = itemView.findViewById(R.id.text_view_percentage);
            percentageBar = itemView.findViewById(R.id.ProgressBarPercentage);
            // The percentage label gets the shared text style and the theme color read from the
            // "buttonBackgroundColor" key.
            ViewHelper.applyTextStyle(percentageText);
            ViewHelper.setThemeColor(R.id.text_view_percentage, LocalizedText.getInt("buttonBackgroundColor"), itemView);
        }
    }

}
