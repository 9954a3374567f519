/*
 * RxJava function that maps a query string to a list of loaded entries by calling ListLoader with
 * the name and imageurl fields and the fragment's current list mode.
 */
package com.melvovio.app.modules.groupitems;

import java.util.ArrayList;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.ListLoader;
import io.reactivex.functions.Function;

class ItemQueryFunction implements Function<String, ArrayList<Object>> {
    final BaseListFragment fragment;

    @Override
    public ArrayList<Object> apply(String query) throws Exception {
        return ListLoader.load(query, new ListLoader.TCListHelperObject("name", null, "imageurl", true), fragment.isListMode(), true);
    }

    ItemQueryFunction(BaseListFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
