package com.melvovio.app.modules.notes;

import android.view.View;

class ReloadOnClickListener implements View.OnClickListener
{
    final BaseListFragment fragment;

    ReloadOnClickListener(BaseListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View paramView)
    {
        if (this.fragment.canReload()) {
            this.fragment.loadNotes();
        }
    }
}
