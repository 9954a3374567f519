package com.melvovio.app.modules.voting;

import android.view.View;

/** A tap on an option selects it (and only it) and tells the question screen its id. */
class OptionViewClickListener implements View.OnClickListener {

    final OptionAdapter.PollQuestionOptionViewHolder holder;
    final OptionAdapter adapter;

    OptionViewClickListener(OptionAdapter.PollQuestionOptionViewHolder holder, OptionAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Option option = (Option) holder.root.getTag();
        if (adapter.selectedOption != null) {
            adapter.selectedOption.setSelected(false);
        }
        option.setSelected(true);
        adapter.selectedOption = option;
        adapter.notifyDataSetChanged();
        adapter.listener.onItemSelected(option.getId());
    }
}
