/*
 * List of strings that starts with the fragment's typeId as its only element.
 */
package com.melvovio.app.modules.groupitems;

import java.util.ArrayList;

class TypeIdList extends ArrayList<String> {
    final GroupListFragment fragment;

    TypeIdList(GroupListFragment fragment) {
        super();
        this.fragment = fragment;
        this.add(fragment.typeId);
    }
}
