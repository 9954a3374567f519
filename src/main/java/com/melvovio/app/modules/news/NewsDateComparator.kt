/*
 * Sorts news items by date string, newest first, placing null items before all others.
 */
package com.melvovio.app.modules.news

class NewsDateComparator internal constructor() : Comparator<NewsItem> {

    override fun compare(t: NewsItem?, t1: NewsItem?): Int {
        //        sort on timestring

        if (t == null || t1 == null) return if (t == null && t1 == null) 0 else if (t == null) -1 else 1
        // Compares t1 against t to reverse the order. An undated t counts as "0", so with t1 dated
        // "2020", t sorts after t1.
        return if (t1.date != null) t1.date!!.compareTo(t.date ?: "0") else if (t.date != null) -1 else 0
    }
}
