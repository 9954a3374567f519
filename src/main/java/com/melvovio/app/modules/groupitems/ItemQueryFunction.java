package com.melvovio.app.modules.groupitems;

import java.util.ArrayList;

import com.melvovio.app.utils.ListLoader;
import wergergesddfbwq.begkelgelgbkewg.wergeegkjgrgern.sviapqwqwpteorp_2;

class ItemQueryFunction implements sviapqwqwpteorp_2<String, ArrayList<Object>> {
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
