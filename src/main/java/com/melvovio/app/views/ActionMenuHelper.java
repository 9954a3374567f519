package com.melvovio.app.views;

/** Provisional (issue 5 owns ActionMenuHelper): the search field's listener. */
public class ActionMenuHelper {

    public interface TextChangedListener {
        void onTextChanged(CharSequence text, int length);

        void onQueryTextSubmit(String query);
    }
}
