/*
 * Keeps the comma-separated "selecteditems" preference in step with the checkboxes for group
 * entries. Each click reads and splits the stored string, walks the items given at construction,
 * and adjusts only Attendee keys whose text before the first colon is "group". Entries that are
 * not among those keys are left as stored. The list is then joined and written back.
 */
package com.melvovio.app.modules.groupitems;

import android.text.TextUtils;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ListCheckboxes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GroupCheckboxListener implements ListCheckboxes.onCheckboxClickListener {
    final ArrayList recyclerAdapter_;
    final MultipleChoiceListFragment fragment;

    GroupCheckboxListener(MultipleChoiceListFragment fragment, ArrayList items) {
        super();
        this.fragment = fragment;
        recyclerAdapter_ = items;
    }

    @Override
    public void onCheckboxClick(List<String> selectedIds) {
        ArrayList list = new ArrayList(Arrays.asList(fragment.prefs.getString("selecteditems", "").split(",")));
        for (Object item : recyclerAdapter_) {
            if (item instanceof Attendee) {
                String key = ((Attendee) item).getKey();
                String[] arr = key.split(":");
                // Only groups whose stored and selected states differ are toggled
                if (arr[0].equals("group") && (!(list.contains(key)) || !(selectedIds.contains(key)))) {
                    // A stored key only reaches this point when it is not selected, so it is
                    // dropped; e.g. stored "group:1" with an empty selection removes it.
                    if (list.contains(key)) {
                        list.remove(key);
                        continue;
                    }

                    // The key is not stored here, so it is added only if it is now checked.
                    if (selectedIds.contains(key)) {
                        list.add(key);
                    }
                }
            }
        }

        // commit() writes synchronously, so the preference is saved before the click handler
        // returns.
        fragment.prefs.edit().putString("selecteditems", TextUtils.join(",", list)).commit();
    }
}
